package com.welviro.WelviRoRE;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExploreMapTest extends AppCase {

	// Landing to the detail page of listing SF20003 (88 Haight St), then its neighbourhood map.
	static ExploreMap explore() {
		DetailPage detail = detail("SF20003");
		tap(detail, "Explore");
		return next(detail, ExploreMap.class);
	}

	static ViewGroup pins(ExploreMap explore) {
		return (ViewGroup) explore.findViewById(R.id.mapview);
	}

	// Taps pin i and gives the texts of the info window it opens.
	static String window(ExploreMap explore, int i) {
		tap(pins(explore).getChildAt(i));
		return texts(pins(explore)).toString();
	}

	@Test
	public void exploreShowsTheListingAndTogglesAmenitiesAroundIt() {
		ExploreMap explore = explore();
		View panel = explore.findViewById(R.id.amenities_val);
		assertEquals(1, pins(explore).getChildCount());
		assertEquals("[$725,000, 88 Haight St, San Francisco,CA 94117]", window(explore, 0));
		assertEquals(View.GONE, explore.findViewById(R.id.widgetimg).getVisibility());

		tap(explore, "Amenities");
		assertEquals(View.VISIBLE, panel.getVisibility());
		tap(explore, "Bank");
		// the listing's pin, its open window, two bank pins
		waitFor(() -> pins(explore).getChildCount() == 4);
		assertEquals(View.VISIBLE, explore.findViewById(R.id.exp2).getVisibility());
		assertEquals("[Mission Community Bank, 2500 Mission St, San Francisco, bank,finance,establishment]", window(explore, 2));
		assertEquals(View.VISIBLE, explore.findViewById(R.id.widgetimg).getVisibility());
		// a second tap takes the bank pins (and their window) away again
		tap(explore, "Bank");
		assertEquals(1, pins(explore).getChildCount());
		assertEquals(View.GONE, explore.findViewById(R.id.exp2).getVisibility());
		tap(explore, "Close");
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void eachAmenityAddsItsOwnPinsAndNoAirportNearSanFrancisco() {
		ExploreMap explore = explore();
		String[][] kinds = {
				{ "Cafe", "[Valencia Corner Cafe, 1026 Valencia St, San Francisco, cafe,food,establishment]" },
				{ "Gas Station", "[Divisadero Fuel, 1400 Divisadero St, San Francisco, gas station,establishment]" },
				{ "Grocery Store", "[Noe Valley Market, 3900 24th St, San Francisco, grocery or supermarket,food,store,establishment]" },
				{ "Health Care", "[Castro Medical Center, 45 Castro St, San Francisco, hospital,health,establishment]" },
				{ "Restaurant", "[Valencia Taqueria, 2100 Valencia St, San Francisco, restaurant,food,establishment]" },
				{ "School", "[Everett Middle School, 450 Church St, San Francisco, school,establishment]" } };
		for (String[] kind : kinds) {
			tap(explore, kind[0]);
			waitFor(() -> pins(explore).getChildCount() == 3);
			assertEquals(kind[0], kind[1], window(explore, 1));
			tap(explore, kind[0]);
			assertEquals(kind[0], 1, pins(explore).getChildCount());
		}
		// two kinds on, one off: the other's pins stay
		tap(explore, "Bank");
		waitFor(() -> pins(explore).getChildCount() == 3);
		tap(explore, "School");
		waitFor(() -> pins(explore).getChildCount() == 5);
		tap(explore, "Bank");
		assertEquals(3, pins(explore).getChildCount());
		assertEquals("[Everett Middle School, 450 Church St, San Francisco, school,establishment]", window(explore, 1));

		tap(explore, "Airport");
		says("No Airport found");
		// no pin added: the three there and the open window
		assertEquals(4, pins(explore).getChildCount());
	}
}
