/*
 * Checks one search's results in two views, pins on the map and rows in a list, and the view more
 * control that adds the next page of ten. The counter, the pin count and the row count must agree
 * after each load, and the control is removed once the last page is in. In the list the control is
 * a footer row, so the row count is one above the listings while more remain: 11 for 10, then 21
 * for 20, then 23 for 23. A failed load leaves the results as they were and can be retried. A
 * pin's window or a row opens that listing's detail page.
 */
package com.welviro.WelviRoRE;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResultsTest extends AppCase {

	// The rows of a results list, its footer ("view more") included.
	static ListAdapter rows(PropertyListing list) {
		// With a footer added, ListView returns an adapter that wraps it, so the count and
		// positions include the footer row.
		return ((ListView) list.findViewById(R.id.list)).getAdapter();
	}

	// The row at position as the list shows it when scrolled there.
	static View row(PropertyListing list, int position) {
		// Passing null as the view to reuse makes the adapter build a fresh row.
		return rows(list).getView(position, null, (ListView) list.findViewById(R.id.list));
	}

	static PropertyListing list(MapView map) {
		tap(map, "List");
		return next(map, PropertyListing.class);
	}

	@Test
	public void mapPinShowsItsListingAndOpensItsDetail() {
		MapView map = search(advancedSearch(), "San Francisco, CA");
		assertEquals(" 1 TO 10 of 23 Properties", text(map, R.id.pageset));
		assertEquals(10, pins(map).size());
		View window = window(map, pins(map).get(0));
		// Only the first five texts are compared: price, street, city line, sizes and type.
		assertEquals(Arrays.asList("$4,750,000", "2600 Vallejo St", "San Francisco,CA 94123", "5 Bd | 5 Ba | 4,800 Sqft", "Single Family"), texts(window).subList(0, 5));
		ImageView picture = (ImageView) window.findViewById(R.id.item_image);
		waitFor(() -> drawable(picture) == -1);
		tap(window);
		DetailPage detail = next(map, DetailPage.class);
		// The detail page receives the listing's id in the terabitz_id extra.
		assertEquals("pkt-9001", detail.getIntent().getStringExtra("terabitz_id"));
		assertEquals("$4,750,000", text(detail, R.id.det_price));
		assertEquals("2600 Vallejo St", text(detail, R.id.det_address));
	}

	// 23 listings: pages 1 and 2 offer more, page 3 does not; 20 listings: only page 1 does.
	@Test
	public void viewMoreOnTheMapAddsPinsUntilTheLastPage() {
		MapView map = search(advancedSearch(), "San Francisco, CA");
		ImageView more = (ImageView) map.findViewById(R.id.btnLoadMore);
		tap(more);
		// The next page arrives later, so the pin count is waited for rather than checked at once.
		waitFor(() -> pins(map).size() == 20);
		assertEquals(" 1 TO 20 of 23 Properties", text(map, R.id.pageset));
		// 20 of 23 leaves a third page, so the control stays.
		assertEquals(View.VISIBLE, more.getVisibility());
		View window = window(map, pins(map).get(15));
		assertEquals("1500 Page St", texts(window).get(1));
		assertEquals(R.drawable.no_image_large, drawable((ImageView) window.findViewById(R.id.item_image)));
		tap(more);
		waitFor(() -> pins(map).size() == 23);
		assertEquals(" 1 TO 23 of 23 Properties", text(map, R.id.pageset));
		// The control is GONE, not INVISIBLE, once all 23 are shown.
		assertEquals(View.GONE, more.getVisibility());

		// refine the search: a min price of 50,000 leaves out the 3 rentals
		tap(map, "Refine");
		AdvanceSearch form = next(map, AdvanceSearch.class);
		tap(form.findViewById(R.id.minprice));
		choose("50,000");
		tap(form, "Search");
		MapView twenty = next(form, MapView.class);
		ImageView more20 = (ImageView) twenty.findViewById(R.id.btnLoadMore);
		assertEquals(" 1 TO 10 of 20 Properties", text(twenty, R.id.pageset));
		// With 20 listings the control still shows after page one and goes after page two, since
		// there is no third page.
		assertEquals(View.VISIBLE, more20.getVisibility());
		tap(more20);
		waitFor(() -> pins(twenty).size() == 20);
		assertEquals(" 1 TO 20 of 20 Properties", text(twenty, R.id.pageset));
		assertEquals(View.GONE, more20.getVisibility());
		// opened from the results, the form's Back goes back to them
		tap(form, "Back");
		assertTrue(form.isFinishing());
	}

	// A page that fails is asked again at the next tap, on the map and in the list; a tap while a page loads is let go.
	@Test
	public void viewMoreSkipsNoPage() {
		MapView map = search(advancedSearch(), "San Francisco, CA");
		// Default.AppUrl is static. Here it points at a path where the load fails, and it is set
		// back before the retry below.
		Default.AppUrl = server.base() + "/down/";
		tap(map.findViewById(R.id.btnLoadMore));
		answer(Default.Conn_Error_Message, "OK");
		// The failed load keeps page one: the counter and the pins are unchanged.
		assertEquals(" 1 TO 10 of 23 Properties", text(map, R.id.pageset));
		assertEquals(10, pins(map).size());
		PropertyListing list = list(map);
		// Position 10 is the footer, after the ten listing rows.
		View more = row(list, 10);
		tap(more);
		answer(Default.Conn_Error_Message, "OK");
		assertEquals(" 1 TO 10 of 23 Properties", text(list, R.id.pageset));
		Default.AppUrl = server.base() + "/";
		more.performClick();
		// If the second click had loaded a page too, the counter would read past 20.
		more.performClick();
		waitFor(() -> rows(list).getCount() == 21);
		assertEquals(" 1 TO 20 of 23 Properties", text(list, R.id.pageset));
	}

	@Test
	public void listRowsShowTheListingsAndOpenTheTappedOne() {
		MapView map = search(advancedSearch(), "San Francisco, CA");
		PropertyListing list = list(map);
		// Switching to the list finishes the map screen.
		assertTrue(map.isFinishing());
		assertEquals(" 1 TO 10 of 23 Properties", text(list, R.id.pageset));
		assertEquals(11, rows(list).getCount());
		View first = row(list, 0);
		assertEquals(Arrays.asList("$4,750,000", "2600 Vallejo St", "San Francisco,CA 94123", "5 Bd | 5 Ba | 4,800 Sqft", "Single Family"), texts(first).subList(0, 5));
		ImageView picture = (ImageView) first.findViewById(R.id.item_image);
		waitFor(() -> drawable(picture) == -1);
		tap(list, "2600 Vallejo St");
		DetailPage detail = next(list, DetailPage.class);
		assertEquals("pkt-9001", detail.getIntent().getStringExtra("terabitz_id"));
		assertEquals("$4,750,000", text(detail, R.id.det_price));
	}

	@Test
	public void viewMoreInTheListAppendsRowsUntilTheLastPage() {
		PropertyListing list = list(search(advancedSearch(), "San Francisco, CA"));
		View more = row(list, 10);
		tap(more);
		waitFor(() -> rows(list).getCount() == 21);
		assertEquals(" 1 TO 20 of 23 Properties", text(list, R.id.pageset));
		View noPicture = row(list, 15);
		assertEquals("1500 Page St", texts(noPicture).get(1));
		assertEquals(R.drawable.no_image_large, drawable((ImageView) noPicture.findViewById(R.id.item_image)));
		tap(more);
		waitFor(() -> rows(list).getCount() == 23);
		assertEquals(" 1 TO 23 of 23 Properties", text(list, R.id.pageset));
		// After the last page the footer is removed, so the 23 rows are listings only.
		assertEquals(0, ((ListView) list.findViewById(R.id.list)).getFooterViewsCount());
		// the map takes every row loaded
		tap(list, "Map");
		MapView map = next(list, MapView.class);
		// A map opened from the list shows every row loaded so far, not just the first page.
		assertEquals(23, pins(map).size());
		assertEquals(" 1 TO 23 of 23 Properties", text(map, R.id.pageset));

		// 20 listings (a min price of 50,000 leaves out the rentals): page 2 is the last
		tap(map, "Refine");
		AdvanceSearch form = next(map, AdvanceSearch.class);
		tap(form.findViewById(R.id.minprice));
		choose("50,000");
		tap(form, "Search");
		PropertyListing twenty = list(next(form, MapView.class));
		assertEquals(" 1 TO 10 of 20 Properties", text(twenty, R.id.pageset));
		// Tapping the footer loads page two. With 20 listings that page is the last, so the footer
		// goes and the count is 20.
		tap(row(twenty, 10));
		waitFor(() -> rows(twenty).getCount() == 20);
		assertEquals(" 1 TO 20 of 20 Properties", text(twenty, R.id.pageset));
		assertEquals(0, ((ListView) twenty.findViewById(R.id.list)).getFooterViewsCount());
	}
}
