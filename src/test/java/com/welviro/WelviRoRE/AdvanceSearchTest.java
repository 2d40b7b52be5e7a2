/*
 * Drives the advanced search form through taps against the test server and checks the results map:
 * city suggestions, refusal of empty, unknown or failed lookups, the limits of each control,
 * criteria kept into each refine, and a search around a location fix. Each test begins from the
 * search state AppCase resets.
 */
package com.welviro.WelviRoRE;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvanceSearchTest extends AppCase {

	// The suggestions the city field holds.
	static List<String> suggestions(AutoCompleteTextView csz) {
		List<String> all = new ArrayList<String>();
		ListAdapter adapter = csz.getAdapter();
		// A field with no adapter yet yields an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			all.add(adapter.getItem(i).toString());
		}
		return all;
	}

	// Taps the control showing text in the row of the form's view id (beds, baths, radius).
	static String step(AdvanceSearch form, int id, String text, int times) {
		for (int i = 0; i < times; i++) {
			// The id marks a view in the control's row; the tap goes to whatever in that row shows
			// text, so + and - reach the row's buttons.
			tap(form.findViewById(id).getParent(), text);
		}
		return text(form, id);
	}

	@Test
	public void searchByCityShowsItsListingsOnTheMap() {
		AdvanceSearch form = advancedSearch();
		AutoCompleteTextView csz = (AutoCompleteTextView) form.findViewById(R.id.csz);
		csz.requestFocus();
		csz.setText("Sa");
		// Suggestions arrive from background work, so the test waits until both places for Sa are
		// listed, in this order.
		waitFor(() -> suggestions(csz).equals(Arrays.asList("San Francisco, CA", "Sacramento, CA")));
		csz.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		csz.setListSelection(1);
		// the field has the focus (the host keeps no focus of its own)
		shadowOf(form).setCurrentFocus(csz);
		// Completion takes the selected row, index 1, which the next line checks.
		csz.performCompletion();
		assertEquals("Sacramento, CA", csz.getText().toString());
		tap(form, "Search");
		MapView map = next(form, MapView.class);
		assertEquals(" 1 TO 6 of 6 Properties", text(map, R.id.pageset));
		assertEquals(6, pins(map).size());
		// the refine form suggests again after the pick
		tap(map, "Refine");
		// The refine form is a new screen; its field must still suggest after the pick made on the
		// last one.
		AutoCompleteTextView again = (AutoCompleteTextView) next(map, AdvanceSearch.class).findViewById(R.id.csz);
		again.setText("Fr");
		waitFor(() -> suggestions(again).equals(Arrays.asList("Fresno, CA")));
	}

	@Test
	public void emptyOrUnknownCityStartsNoSearch() {
		AdvanceSearch form = advancedSearch();
		tap(form, "Search");
		// With nothing typed the form asks for a place; with a place it cannot match it asks for a
		// proper one.
		says("Please Enter City,State or Zip.");
		((AutoCompleteTextView) form.findViewById(R.id.csz)).setText("Springfield, ZZ");
		tap(form, "Search");
		says("Enter Proper City,State or Zip.");
		// Neither refusal may leave the progress dialog up or start the map.
		assertFalse(Default.pDialog.isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
		// a zip and a street on the same form then search
		((TextView) form.findViewById(R.id.address)).setText("Haight St");
		MapView map = search(form, "94117");
		assertEquals(" 1 TO 1 of 1 Properties", text(map, R.id.pageset));
		assertEquals("88 Haight St", texts(window(map, pins(map).get(0))).get(1));
		// a lookup that fails says so and runs no earlier search
		Default.AppUrl = server.base() + "/down/";
		tap(form, "Search");
		says(Default.Conn_Error_Message);
		assertFalse(Default.pDialog.isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void formControlsStayWithinTheirRanges() {
		AdvanceSearch form = advancedSearch();
		TextView min = (TextView) form.findViewById(R.id.minprice), max = (TextView) form.findViewById(R.id.maxprice);
		assertEquals("Minimum to Maximum", min.getText() + " to " + max.getText());
		// Worked ranges: max 200,000 then min 500,000 pushes max up to 750,000; max 100,000 then
		// pulls min down to 50,000.
		tap(max);
		choose("200,000");
		tap(min);
		choose("500,000");
		assertEquals("500,000 to 750,000", min.getText() + " to " + max.getText());
		tap(max);
		choose("100,000");
		assertEquals("50,000 to 100,000", min.getText() + " to " + max.getText());

		// Beds start at Any and stop there going down; nine steps up stop at 7+.
		assertEquals("Any", step(form, R.id.bed, "-", 1));
		assertEquals("7+", step(form, R.id.bed, "+", 9));
		assertEquals("6+", step(form, R.id.bed, "-", 1));
		assertEquals("1+", step(form, R.id.bath, "+", 1));
		assertEquals("Any", step(form, R.id.bath, "-", 2));
		// Radius stops at 1 mile going down and at 15 miles going up.
		assertEquals("1 mile", step(form, R.id.radius, "-", 1));
		assertEquals("2 miles", step(form, R.id.radius, "+", 1));
		assertEquals("15 miles", step(form, R.id.radius, "+", 20));
		assertEquals("1 mile", step(form, R.id.radius, "-", 20));

		View sort = (View) form.findViewById(R.id.sort_by_val).getParent();
		ImageView arrow = (ImageView) form.findViewById(R.id.sort_by_val_img);
		assertEquals("Price", text(form, R.id.sort_by_val));
		// The default sort, price high to low, shows the down arrow; a low-to-high choice shows
		// the up arrow.
		assertEquals(R.drawable.arrow_down, drawable(arrow));
		tap(sort);
		choose("Bedrooms - Low to High");
		assertEquals("Bedroom", text(form, R.id.sort_by_val));
		assertEquals(R.drawable.arrow_up, drawable(arrow));
		tap(sort);
		choose("Bathrooms - High to Low");
		assertEquals("Bathroom", text(form, R.id.sort_by_val));
		assertEquals(R.drawable.arrow_down, drawable(arrow));
	}

	// Each refine starts from the criteria the last search used, and the criteria shown are the ones sent.
	@Test
	public void criteriaShownAreTheCriteriaSearched() {
		AdvanceSearch form = advancedSearch();
		step(form, R.id.bed, "+", 3);
		MapView map = search(form, "San Francisco, CA");
		// Three steps up give 3+; fourteen matches fill a first page of ten.
		assertEquals(" 1 TO 10 of 14 Properties", text(map, R.id.pageset));
		for (View pin : pins(map)) {
			String beds = texts(window(map, pin)).get(3);
			// Row 3 of the info window reads like 2 Bd | 2 Ba | 1,200 Sqft; the number before the
			// first space is the bed count.
			assertTrue(beds, Integer.parseInt(beds.substring(0, beds.indexOf(' '))) >= 3);
		}

		tap(map, "Refine");
		form = next(map, AdvanceSearch.class);
		assertEquals("San Francisco, CA", ((TextView) form.findViewById(R.id.csz)).getText().toString());
		// The refine form keeps 3+, so one step down gives 2+.
		assertEquals("2+", step(form, R.id.bed, "-", 1));
		tap(form.findViewById(R.id.ptype));
		choose("Condo");
		tap(form, "Search");
		map = next(form, MapView.class);
		assertEquals(" 1 TO 3 of 3 Properties", text(map, R.id.pageset));
		assertEquals(Arrays.asList("$1,350,000", "3050 Fillmore St", "San Francisco,CA 94123", "2 Bd | 2 Ba | 1,200 Sqft", "Condo"), texts(window(map, pins(map).get(0))).subList(0, 5));

		// open house, sort and a max price on top of the kept type
		tap(map, "Refine");
		form = next(map, AdvanceSearch.class);
		assertEquals("Condo", text(form, R.id.ptype));
		// Two steps down from the kept 2+ reach Any.
		assertEquals("Any", step(form, R.id.bed, "-", 2));
		form.findViewById(R.id.openhouse).performClick();
		assertEquals("ON", text(form, R.id.openhouse));
		tap((View) form.findViewById(R.id.sort_by_val).getParent());
		choose("Price - Low to High");
		tap(form.findViewById(R.id.maxprice));
		choose("2,000,000");
		tap(form, "Search");
		map = next(form, MapView.class);
		assertEquals(" 1 TO 3 of 3 Properties", text(map, R.id.pageset));
		assertEquals("88 Haight St", texts(window(map, pins(map).get(0))).get(1));

		// a min above the kept max moves the max
		tap(map, "Refine");
		form = next(map, AdvanceSearch.class);
		assertEquals("ON", text(form, R.id.openhouse));
		tap(form.findViewById(R.id.minprice));
		choose("3,000,000");
		// A min of 3,000,000 above the kept max of 2,000,000 moves the max to 4,000,000.
		assertEquals("3,000,000 to 4,000,000", text(form, R.id.minprice) + " to " + text(form, R.id.maxprice));
		tap(form.findViewById(R.id.minprice));
		choose("1,000,000");
		tap(form, "Search");
		map = next(form, MapView.class);
		assertEquals(" 1 TO 2 of 2 Properties", text(map, R.id.pageset));
		assertEquals("1100 Church St", texts(window(map, pins(map).get(0))).get(1));
	}

	@Test
	public void currentLocationSearchesAroundTheFix() {
		AdvanceSearch form = advancedSearch();
		assertEquals("2 miles", step(form, R.id.radius, "+", 1));
		tap(form.findViewById(R.id.minprice));
		choose("50,000");
		tap(form, "Use Current Location");
		// Delivering a fix lets the pending location request run the search around it.
		fix(37.7749, -122.4194);
		MapView map = next(form, MapView.class);
		assertEquals(" 1 TO 10 of 18 Properties", text(map, R.id.pageset));
		// Ten of eighteen show first; loading more must add the other eight pins.
		tap(map.findViewById(R.id.btnLoadMore));
		waitFor(() -> pins(map).size() == 18);
		assertEquals(" 1 TO 18 of 18 Properties", text(map, R.id.pageset));
	}
}
