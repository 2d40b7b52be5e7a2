/*
 * Robolectric tests for favorites: listings are starred on their detail page, then read back
 * through the landing page's Favorites entry, which opens a map of the saved listings and from
 * there a list. Favorites outlast the activity that saved them, so a listing starred on one detail
 * page shows as starred when opened again. Deleting from the list starts a new list activity while
 * the old one finishes. Every star tap is followed by its confirmation dialog being answered
 * before any state is read.
 */
package com.welviro.WelviRoRE;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppCase {

	static final String ASK = "Are you sure, do you want to delete this property?";

	/**
	 * Stars a listing on a fresh detail page and dismisses the confirmation; the listing must not
	 * be a favorite yet, or the dialog reads 'Successfully deleted.' instead.
	 */
	static void addFavorite(String mlsno) {
		tap(detail(mlsno).findViewById(R.id.detail_fav));
		answer("Successfully added.", "OK");
	}

	// The favorites as a list, from the landing's Favorites through the map's List
	static PropertyListing favoriteList() {
		LandingPage landing = landing();
		tap(landing, "Favorites");
		MapView map = next(landing, MapView.class);
		tap(map, "List");
		return next(map, PropertyListing.class);
	}

	// The address on row i, as the list builds the row
	static String address(ListView rows, int i) {
		// Builds row i through the adapter with no view to recycle instead of reading ListView
		// children, so rows outside the visible area can be read too.
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.propaddress)).getText().toString();
	}

	@Test
	public void favoritesAddedOnTheDetailPageShowOnTheMapAndList() {
		DetailPage detail = detail("SF20001");
		ImageView star = (ImageView) detail.findViewById(R.id.detail_fav);
		// A listing not yet saved has its star tagged 'disable'; adding it switches the tag to
		// 'enable' and the picture to favorite_sel.
		assertEquals("disable", star.getTag());
		tap(star);
		answer("Successfully added.", "OK");
		assertEquals("enable", star.getTag());
		assertEquals(R.drawable.favorite_sel, shadowOf(star.getDrawable()).getCreatedFromResId());
		addFavorite("PKT9002");
		LandingPage landing = landing();
		tap(landing, "Favorites");
		MapView map = next(landing, MapView.class);
		// Two favorites give two pins and ' 1 TO 2 of 2 Properties'; with everything on one page
		// the Load More button is GONE.
		assertEquals(2, ((ViewGroup) map.findViewById(R.id.mapview)).getChildCount());
		assertEquals(" 1 TO 2 of 2 Properties", text(map, R.id.pageset));
		assertEquals(View.GONE, map.findViewById(R.id.btnLoadMore).getVisibility());
		tap(map, "List");
		ListView rows = (ListView) next(map, PropertyListing.class).findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("1200 Valencia St", address(rows, 0));
		assertEquals("150 Liberty St", address(rows, 1));
	}

	@Test
	public void favoriteRemovedOnTheDetailPageLeavesNone() {
		addFavorite("SF20001");
		// opened again, the listing shows as a favorite
		DetailPage detail = detail("SF20001");
		ImageView star = (ImageView) detail.findViewById(R.id.detail_fav);
		assertEquals("enable", star.getTag());
		tap(star);
		answer("Successfully deleted.", "OK");
		assertEquals("disable", star.getTag());
		assertEquals(R.drawable.favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		LandingPage landing = landing();
		tap(landing, "Favorites");
		says("No result found for Favorites.");
		// With no favorites left, Favorites shows a message and opens no map.
		assertNull(shadowOf(landing).getNextStartedActivity());
	}

	@Test
	public void deletingFromTheListAsksThenRebuildsIt() {
		addFavorite("SF20001");
		addFavorite("PKT9002");
		PropertyListing list = favoriteList();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// "No" keeps it
		tap(rows.getChildAt(0).findViewById(R.id.propfav));
		// Answering 'No' to the delete question leaves both rows.
		answer(ASK, "No");
		assertEquals(2, rows.getAdapter().getCount());
		tap(rows.getChildAt(0).findViewById(R.id.propfav));
		answer(ASK, "Yes");
		answer("Successfully deleted.", "OK");
		// A confirmed delete starts a new PropertyListing with the rows that remain and finishes
		// this one, so later checks must read the new activity.
		PropertyListing left = next(list, PropertyListing.class);
		assertTrue(list.isFinishing());
		ListView rest = (ListView) left.findViewById(R.id.list);
		assertEquals(1, rest.getAdapter().getCount());
		assertEquals("150 Liberty St", address(rest, 0));
		// the last one gone, the list closes
		tap(rest.getChildAt(0).findViewById(R.id.propfav));
		answer(ASK, "Yes");
		answer("Successfully deleted.", "OK");
		// Deleting the last row finishes the list, polled with waitFor, and starts no other
		// activity.
		waitFor(() -> left.isFinishing());
		assertNull(shadowOf(left).getNextStartedActivity());
	}
}
