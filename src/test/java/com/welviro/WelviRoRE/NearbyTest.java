/*
 * Checks the landing page's searches by location and by MLS number, each ending on the map screen
 * with one pin per listing on the page. Nearby Homes first opens a chooser dialog, and every
 * choice is followed by a location fix before the map is taken. A fix far from all listings gives
 * a message instead of a map. Results are read through the page counter, the pins, and the texts
 * of a pin's info window.
 */
package com.welviro.WelviRoRE;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Nearby homes, open homes and MLS # search from the landing page.
public class NearbyTest extends AppCase {

	// Fresno's centre: four listings within 5 miles, FR40003 6 miles off.
	static final double FRESNO_LAT = 36.7378, FRESNO_LNG = -119.7871, SF_LAT = 37.7749, SF_LNG = -122.4194;

	/**
	 * Chooses kind in the dialog that Nearby Homes opens. Callers follow this with a fix.
	 */
	static void nearby(LandingPage landing, String kind) {
		tap(landing, "Nearby Homes");
		tap(ShadowDialog.getLatestDialog(), kind);
	}

	// Taps pin i and gives the texts of its info window.
	static List<String> pin(MapView map, int i) {
		return texts(window(map, pins(map).get(i)));
	}

	@Test
	public void nearbySaleShowsHomesWithinFiveMilesOfTheFix() {
		LandingPage landing = landing();
		nearby(landing, "Homes for Sale");
		fix(FRESNO_LAT, FRESNO_LNG);
		MapView map = next(landing, MapView.class);
		// The counter reads first to last shown of total, with a leading space. 4 of 4 means every
		// match fits on page one.
		assertEquals(" 1 TO 4 of 4 Properties", text(map, R.id.pageset));
		assertEquals(4, pins(map).size());
		assertTrue(pin(map, 0).contains("3540 N Van Ness Blvd"));
	}

	@Test
	public void nearbyRentGivesRentalsAndOpenGivesOpenHouses() {
		LandingPage landing = landing();
		nearby(landing, "Homes for Rent");
		fix(SF_LAT, SF_LNG);
		MapView map = next(landing, MapView.class);
		assertEquals(" 1 TO 3 of 3 Properties", text(map, R.id.pageset));
		for (int i = 0; i < 3; i++) {
			assertTrue(pin(map, i).contains("Rentals"));
		}
		nearby(landing, "Open Homes");
		fix(SF_LAT, SF_LNG);
		map = next(landing, MapView.class);
		assertEquals(" 1 TO 9 of 9 Properties", text(map, R.id.pageset));
		for (int i = 0; i < 9; i++) {
			// Each open-house pin has one line with the open-on prefix. The date text after it
			// differs per listing.
			assertTrue(pin(map, i).stream().anyMatch(t -> t.startsWith("Open on : ")));
		}
	}

	@Test
	public void nearbyFarFromEveryCityFindsNothing() {
		LandingPage landing = landing();
		nearby(landing, "Homes for Sale");
		// A fix at 0, 0 is far from every listed city, so each kind reports nothing found and
		// names itself in the message.
		fix(0, 0);
		says("No result found for Nearby Homes for Sale.");
		nearby(landing, "Homes for Rent");
		fix(0, 0);
		says("No result found for Nearby Homes for Rent.");
		nearby(landing, "Open Homes");
		fix(0, 0);
		says("No result found for Nearby Open Homes.");
	}

	@Test
	public void openHomesShowsEveryListingWithOpenHouseDates() {
		LandingPage landing = landing();
		tap(landing, "Open Homes");
		MapView map = next(landing, MapView.class);
		// Thirteen matches but only ten pins, because a page holds at most ten.
		assertEquals(" 1 TO 10 of 13 Properties", text(map, R.id.pageset));
		assertEquals(10, pins(map).size());
		// highest price first, its first date only
		List<String> first = pin(map, 0);
		assertTrue(first.contains("1920 Lombard St"));
		assertTrue(first.contains("Open on : Sat|1-4pm"));
	}

	@Test
	public void mlsNumberOpensItsListingOnTheMap() {
		LandingPage landing = landing();
		MapView map = mls(landing, "SF20003");
		// A match closes the MLS popup before the map opens.
		assertFalse(LandingPage.mlsDialog.isShowing());
		assertEquals(" 1 TO 1 of 1 Properties", text(map, R.id.pageset));
		List<String> info = pin(map, 0);
		assertTrue(info.contains("$725,000"));
		assertTrue(info.contains("88 Haight St"));
	}

	@Test
	public void mlsPopupChecksTheNumberAndClears() {
		LandingPage landing = landing();
		tap(landing, "MLS # Search");
		Dialog popup = ShadowDialog.getLatestDialog();
		EditText number = (EditText) popup.findViewById(R.id.mlsnotext);
		View clear = popup.findViewById(R.id.btn_close_info);
		// The clear button follows the box: hidden while it is empty, shown after typing, hidden
		// again once tapped.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		tap(popup.findViewById(R.id.mlsdone));
		says("Please Enter MLS #.");
		number.setText("SF2");
		assertEquals(View.VISIBLE, clear.getVisibility());
		tap(clear);
		assertEquals("", number.getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());
		number.setText("XX99999");
		tap(popup.findViewById(R.id.mlsdone));
		says("No result found for this MLS #.");
		// An unknown number keeps the popup open, so another number can be typed.
		assertTrue(popup.isShowing());
	}
}
