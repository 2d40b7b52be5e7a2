/*
 * Robolectric tests for the search history screen: each test runs searches of three kinds (nearby
 * by category with a location fix, by MLS number, and the advanced form), then opens Search
 * History from the landing page. Each helper drives one search to its result map, so every call
 * should leave one entry. The tests check that repeated searches are not saved twice, that rows
 * list newest first with the fields of their search, and that tapping a row runs that search
 * again, waiting for a location fix where it needs one.
 */
package com.welviro.WelviRoRE;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppCase {

	/**
	 * Starts a nearby search of this kind, supplies the location fix it waits for, and consumes
	 * the map it opens.
	 */
	static void nearby(LandingPage landing, String kind, double lat, double lng) {
		NearbyTest.nearby(landing, kind);
		fix(lat, lng);
		next(landing, MapView.class);
	}

	/**
	 * Fills only the location and street, leaving price, beds, baths, type and sort at their
	 * defaults, which the history row shows as Minimum, Maximum, Any, All and Price - High to Low;
	 * the form is returned so a test can search again with the same values.
	 */
	static AdvanceSearch advanced(LandingPage landing, String csz, String street) {
		tap(landing, "Advanced Search");
		AdvanceSearch search = next(landing, AdvanceSearch.class);
		((AutoCompleteTextView) search.findViewById(R.id.csz)).setText(csz);
		((EditText) search.findViewById(R.id.address)).setText(street);
		tap(search, "Search");
		next(search, MapView.class);
		return search;
	}

	static ShowHistory history(LandingPage landing) {
		tap(landing, "Search History");
		return next(landing, ShowHistory.class);
	}

	static ListView rows(ShowHistory history) {
		return (ListView) history.findViewById(R.id.history_list);
	}

	// Row i of the list, scrolled into view.
	static View row(ListView list, int i) {
		// setSelection and idling the main looper lay the list out around position i; children are
		// indexed from the first visible position, so row i is child i minus that position.
		list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	@Test
	public void searchesAreSavedOnceAndListedNewestFirst() {
		LandingPage landing = landing();
		nearby(landing, "Homes for Rent", NearbyTest.SF_LAT, NearbyTest.SF_LNG);
		mls(landing, "SF20003");
		AdvanceSearch search = advanced(landing, "Sacramento, CA", "Capitol Ave");
		// the same three again
		tap(search, "Search");
		next(search, MapView.class);
		mls(landing, "SF20003");
		nearby(landing, "Homes for Rent", NearbyTest.SF_LAT, NearbyTest.SF_LNG);
		ListView list = rows(history(landing));
		assertEquals(3, list.getCount());
		assertEquals(Arrays.asList("Location: ", "Sacramento, CA", "Street: Capitol Ave", "Price: ", "Minimum", " - ", "Maximum", "Beds: ", "Any",
				"   Baths: ", "Any", "Type: ", "All", "Open House: ", "OFF", "   Sort: ", "Price - High to Low"), texts(row(list, 0)));
		assertEquals(Arrays.asList("MLS #: ", "SF20003"), texts(row(list, 1)));
		assertEquals(Arrays.asList("Nearby Homes for Rent"), texts(row(list, 2)));
	}

	@Test
	public void tappingARowRunsItsSearchAgain() {
		LandingPage landing = landing();
		nearby(landing, "Homes for Sale", NearbyTest.FRESNO_LAT, NearbyTest.FRESNO_LNG);
		mls(landing, "SF20003");
		AdvanceSearch search = advanced(landing, "Sacramento, CA", "");
		// near me, 1 mile, from $500,000: SF20003 alone
		tap(search, "Minimum");
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 5, 5);
		tap(search, "Use Current Location");
		fix(NearbyTest.SF_LAT, NearbyTest.SF_LNG);
		assertEquals(" 1 TO 1 of 1 Properties", text(next(search, MapView.class), R.id.pageset));
		ShowHistory history = history(landing);
		ListView list = rows(history);
		List<String> near = texts(row(list, 0));
		assertEquals(Arrays.asList("Location: ", "Near By Search", "Radius: ", "1 mile", "Price: ", "$500,000"), near.subList(0, 6));
		// newest first: near me, Sacramento, SF20003, nearby sale at Fresno
		String[] shown = { " 1 TO 1 of 1 Properties", " 1 TO 6 of 6 Properties", " 1 TO 1 of 1 Properties", " 1 TO 4 of 4 Properties" };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(row(list, i), i, i);
			// Rows 0 and 3 are location searches: nothing starts until a fix arrives, so peek
			// (which does not consume) confirms that before fix supplies SF or Fresno.
			if (i == 0 || i == 3) {
				// near me and nearby wait for a fix: SF, then Fresno
				assertNull(shadowOf(history).peekNextStartedActivity());
				fix(i == 0 ? NearbyTest.SF_LAT : NearbyTest.FRESNO_LAT, i == 0 ? NearbyTest.SF_LNG : NearbyTest.FRESNO_LNG);
			}
			assertEquals(shown[i], text(next(history, MapView.class), R.id.pageset));
		}
		// a row reused from one with a street runs its own search, without that street
		advanced(landing, "Sacramento, CA", "Capitol Ave");
		history = history(landing);
		list = rows(history);
		// getView is handed row 0's view to recycle; row 2 must overwrite every field, the street
		// included, so its search runs without the street and finds six.
		View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		list.performItemClick(reused, 2, 2);
		assertEquals(" 1 TO 6 of 6 Properties", text(next(history, MapView.class), R.id.pageset));
	}

	@Test
	public void noHistorySaysNoResultFound() {
		LandingPage landing = landing();
		tap(landing, "Search History");
		says("No result found.");
		assertNull(shadowOf(landing).getNextStartedActivity());
	}
}
