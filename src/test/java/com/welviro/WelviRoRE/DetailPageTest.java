/*
 * Robolectric tests for the listing detail screen: each opens a listing by its number through the
 * detail helper, reads the texts and visibility of its views, taps labelled controls, and checks
 * the intents the screen starts or the screen it opens next. The shown and sent helpers read the
 * screen's views and its started-activity queue, and sent unwraps a chooser so the mail checks see
 * the send intent itself. Section toggles are checked by view tag as well as visibility. The
 * business-review tabs and the slideshow picture are polled with waitFor because they fill in
 * after a fetch from the test server.
 */
package com.welviro.WelviRoRE;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailPageTest extends AppCase {

	/**
	 * Gives VISIBLE, INVISIBLE or GONE for the view with this id; an id missing from the layout
	 * makes findViewById return null and this line throw.
	 */
	static int shown(DetailPage detail, int id) {
		return detail.findViewById(id).getVisibility();
	}

	// The intent the screen sent last, taken out of its chooser
	static Intent sent(DetailPage detail) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call consumes
		// one started activity; with nothing started it returns null and getAction below throws.
		Intent started = shadowOf(detail).getNextStartedActivity();
		// A chooser carries the real intent as EXTRA_INTENT; any other intent comes back as is, so
		// the call and directions checks work whether or not the screen wraps them.
		return Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void detailShowsTheListingFoundByMlsNumber() {
		// SF20001 is the fully filled listing used by most tests here; the expected strings fix
		// the formatting: the price with thousands separators, city and state joined by a comma
		// with no space, and beds, baths and square feet joined by ' | '.
		DetailPage detail = detail("SF20001");
		assertEquals("$1,250,000", text(detail, R.id.det_price));
		assertEquals("1200 Valencia St", text(detail, R.id.det_address));
		assertEquals("San Francisco,CA 94110", text(detail, R.id.det_csz));
		assertEquals("3 Bd | 2 Ba | 1,650 Sqft", text(detail, R.id.det_bbs));
		assertEquals("Single Family", text(detail, R.id.det_type));
		assertEquals("Active", text(detail, R.id.det_status));
		assertEquals("MLS # SF20001", text(detail, R.id.det_mlsno));
		assertEquals("Mission", text(detail, R.id.det_nhood));
		// Three pictures give the plural 'Photos', against '1 Photo' for SF20003 in a later test.
		assertEquals("3 Photos", text(detail, R.id.photo_cnt));
		// the features the summary answer has, "", "0" and "NA" left out
		assertEquals(Arrays.asList("Appliance", ":", "Dishwasher, Range", "Fire Place", ":", "Yes", "Lot Size", ":", "2,500 sqft", "Square Feet", ":", "1,650",
				"Year Remodeled", ":", "2012"), texts(detail.findViewById(R.id.summary_lay)));
		assertEquals("Sunny Victorian with a garden and a new kitchen.", text(detail, R.id.description));
		// texts flattens the open-house table row by row: the heading, the two column titles, then
		// date and time for each day.
		assertEquals(Arrays.asList("Open House", "Date", "Time", "Sat", "1-4pm", "Sun", "2-5pm"), texts(detail.findViewById(R.id.open_detail)));
		assertEquals(Arrays.asList("Alice Chen", "Market Street Office", "415-555-0111", "BRE # : 01823456", "Email: ", "alice.chen@bayside.example.com"),
				texts(detail.findViewById(R.id.agent_detail)));
		assertEquals(Arrays.asList("Market Street Office", "Office : 415-555-0100", "Email: ", "market@bayside.example.com"), texts(detail.findViewById(R.id.broker_detail)));
		// The courtesy line joins the office name and the agent name with a comma and no space.
		assertEquals("Courtesy of : Bayside Realty Group,Alice Chen", text(detail, R.id.curtsey_detail));
		assertEquals("San Francisco business reviews", text(detail, R.id.yelpheading));
		assertEquals(Default.AppUrl + "copyrightsIpad.php?datasource=BAYMLS", shadowOf((WebView) detail.findViewById(R.id.copyrights)).getLastLoadedUrl());
	}

	// A value holding a colon or an underscore, and a date without a time, show as the listing has them.
	@Test
	public void summaryValuesAndOpenHouseDatesShowWhole() {
		DetailPage detail = detail("SF20019");
		// 'Natural_Gas' and 'Tract 4521: Lot 7' keep their underscore and colon, so building the
		// label, ':' and value triples must not split or replace on either character.
		assertEquals(Arrays.asList("Appliance", ":", "Dishwasher, Range", "Heating Fuel", ":", "Natural_Gas", "Legal Description", ":", "Tract 4521: Lot 7",
				"Square Feet", ":", "1,350"), texts(detail.findViewById(R.id.summary_lay)));
		// Sunday's entry has no time part, so its time cell is an empty string but the row is
		// still there.
		assertEquals(Arrays.asList("Open House", "Date", "Time", "Sat", "1-3pm", "Sun", ""), texts(detail.findViewById(R.id.open_detail)));
	}

	@Test
	public void sectionHeadingsCloseAndOpenTheirSections() {
		DetailPage detail = detail("SF20001");
		// The three arrays are parallel: heading i, its plus/minus icon and the body it hides
		// share index i, so a new section has to be added to all three at the same place.
		String[] heads = { "Summary", "Description", "Listing Agent", "Listing Broker", "San Francisco business reviews" };
		int[] icons = { R.id.summ_plus_minus, R.id.desc_plus_minus, R.id.agt_minus_plus, R.id.brk_minus_plus, R.id.yelp_plus_minus };
		int[] bodies = { R.id.summary_lay, R.id.description, R.id.agent_detail, R.id.broker_detail, R.id.yelp_lay };
		for (int i = 0; i < heads.length; i++) {
			// Each section starts open; the first tap must close it and tag its icon 'popclose',
			// the second reopen it with 'popopen'. The heading is the assertion message, so a
			// failure names its section.
			tap(detail, heads[i]);
			assertEquals(heads[i], "popclose", detail.findViewById(icons[i]).getTag());
			assertEquals(heads[i], View.GONE, shown(detail, bodies[i]));
			tap(detail, heads[i]);
			assertEquals(heads[i], "popopen", detail.findViewById(icons[i]).getTag());
			assertEquals(heads[i], View.VISIBLE, shown(detail, bodies[i]));
		}
	}

	@Test
	public void detailControlsSendTheListingsIntents() {
		DetailPage detail = detail("SF20001");
		// Each tap is followed by sent, which consumes that tap's intent, so taps and reads must
		// stay paired one to one.
		tap(detail, "Email");
		Intent mail = sent(detail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("I suggest you this property.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the end of the body is checked; the closing link is built from the test server's
		// base and listing id 5001, not from the MLS number.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Home Search android application:\n\nAddress : 1200 Valencia St\nLocation : San Francisco,CA 94110"
				+ "\n\nPrice : $1,250,000\nDetails : 3 Bd | 2 Ba | 1,650 Sqft\n\n" + server.base() + "/listing/5001"));
		// Tapping the agent's phone text dials it with ACTION_CALL and a tel: URI of the same
		// digits.
		tap(detail, "415-555-0111");
		Intent call = sent(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:415-555-0111", call.getDataString());
		tap(detail, "alice.chen@bayside.example.com");
		assertArrayEquals(new String[] { "alice.chen@bayside.example.com" }, sent(detail).getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The row reads 'Office : ' before the number, but the tel: URI holds the number alone, so
		// the label is not part of what is dialled.
		tap(detail, "Office : 415-555-0100");
		assertEquals("tel:415-555-0100", sent(detail).getDataString());
		tap(detail, "market@bayside.example.com");
		Intent broker = sent(detail);
		assertEquals(Intent.ACTION_SEND, broker.getAction());
		assertArrayEquals(new String[] { "market@bayside.example.com" }, broker.getStringArrayExtra(Intent.EXTRA_EMAIL));
		tap(detail, "Directions");
		Intent way = sent(detail);
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		// saddr is left empty and daddr carries the listing's latitude and longitude.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=37.7545,-122.421", way.getDataString());
	}

	@Test
	public void mapShowsTheListingAloneWithoutPaging() {
		DetailPage detail = detail("SF20001");
		// From the detail page the map holds only this listing: the paging footer is GONE and the
		// map view has one child, the pin.
		tap(detail, "Map");
		MapView map = next(detail, MapView.class);
		assertEquals(View.GONE, map.findViewById(R.id.footer).getVisibility());
		ViewGroup pins = (ViewGroup) map.findViewById(R.id.mapview);
		assertEquals(1, pins.getChildCount());
		// Tapping the pin adds its info window as a second child of the map view, which is why
		// child 1 is read next.
		tap(pins.getChildAt(0));
		assertTrue(texts(pins.getChildAt(1)).contains("1200 Valencia St"));
		// from the detail page its info window leads nowhere
		tap(pins.getChildAt(1));
		assertEquals(0, LandingPage.isLoading);
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void pocketAndOtherListingsShowTheirNumberAndAgent() {
		// a pocket listing of the broker: TID # and no agent block
		DetailPage detail = detail("PKT9001");
		// Pocket listings show 'TID # ' and a number instead of 'MLS # ' and the listing number.
		assertEquals("TID # 9001", text(detail, R.id.det_mlsno));
		assertEquals(View.GONE, shown(detail, R.id.agent_header));
		assertEquals(View.GONE, shown(detail, R.id.agent_detail));
		// a pocket listing of an agent shows the agent
		detail = detail("PKT9002");
		assertEquals("TID # 9002", text(detail, R.id.det_mlsno));
		assertEquals(View.VISIBLE, shown(detail, R.id.agent_header));
		assertEquals("Alice Chen", text(detail, R.id.agent_name));
		// not an office listing: no agent block; one photo, another broker
		detail = detail("SF20003");
		assertEquals("MLS # SF20003", text(detail, R.id.det_mlsno));
		assertEquals(View.GONE, shown(detail, R.id.agent_header));
		// One picture gives the singular 'Photo'.
		assertEquals("1 Photo", text(detail, R.id.photo_cnt));
		assertEquals("Courtesy of : Golden Gate Homes,Carmen Lopez", text(detail, R.id.curtsey_detail));
	}

	@Test
	public void emptyValuesHideTheirRows() {
		DetailPage detail = detail("SF20015");
		// SF20015 has no description and no open house, so the label and the table are GONE rather
		// than shown empty.
		assertEquals(View.GONE, shown(detail, R.id.description_label));
		assertEquals(View.GONE, shown(detail, R.id.open_detail));
		detail = detail("SF20018");
		// SF20018 has no bed, bath or size values: that line's text is empty rather than hidden,
		// while the photo count and the neighbourhood label are hidden.
		assertEquals("", text(detail, R.id.det_bbs));
		assertEquals(View.GONE, shown(detail, R.id.photo_cnt));
		assertEquals(View.GONE, shown(detail, R.id.nhood_label));
	}

	@Test
	public void photoOpensTheSlideshowOfEveryPicture() {
		DetailPage detail = detail("SF20001");
		tap(detail.findViewById(R.id.pics));
		Slideshow show = next(detail, Slideshow.class);
		// Photo URLs are the server base, '/photo/', listing id 5001, an underscore and a
		// zero-based index, so three pictures give indices 0 to 2, matching '3 Photos' above.
		String photos = server.base() + "/photo/5001_";
		assertArrayEquals(new String[] { photos + "0.png", photos + "1.png", photos + "2.png" }, show.getIntent().getStringArrayExtra("pic_url_list"));
		Gallery gallery = (Gallery) show.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// the first picture arrives from the server in place of the placeholder
		ImageView first = (ImageView) gallery.getSelectedView();
		// waitFor polls until the drawable is no longer the no_image_large placeholder, which the
		// gallery shows until the download ends.
		waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.no_image_large);
	}

	@Test
	public void listingsWithoutPicturesSayNoMorePhotos() {
		// picture ""
		DetailPage detail = detail("SF20018");
		tap(detail.findViewById(R.id.pics));
		// An empty picture value and 'NA' below both end in the 'No more photos.' message, checked
		// with answer and says, and neither starts the slideshow.
		answer("No more photos.", "OK");
		assertNull(shadowOf(detail).getNextStartedActivity());
		// picture "NA"
		detail = detail("SF20007");
		tap(detail.findViewById(R.id.pics));
		says("No more photos.");
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void businessTabsShowShoppingThenHomeServices() {
		DetailPage detail = detail("SF20001");
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.yelpcontent);
		// texts gives three lines per business (name, category, review count) and then the 'More
		// Reviews' bar, so three shopping results make ten entries.
		assertEquals(Arrays.asList("Mission Thrift Shop", "Category : Thrift Stores", "88 Reviews", "Valencia Street Books", "Category : Bookstores", "212 Reviews",
				"Castro Gift Corner", "Category : Gift Shops", "57 Reviews", "More Reviews"), texts(rows));
		tap(detail, "Mission Thrift Shop");
		// A business name opens a URL under the test server base, while 'More Reviews' below goes
		// to the Yelp search for the city and state with a shopping category fragment.
		assertEquals(server.base() + "/yelp/biz/mission-thrift-shop", sent(detail).getDataString());
		tap(detail, "More Reviews");
		assertEquals("http://www.yelp.com/search?find_desc=&ns=1&find_loc=San+Francisco,CA#cflt=shopping", sent(detail).getDataString());
		tap(detail, "Home Services");
		// Tab state is held in the 'enable' and 'disable' tags of the two tab labels. It switches
		// at once, but the rows arrive later, hence waitFor on 7 entries (two businesses times
		// three, plus the bar).
		assertEquals("enable", detail.findViewById(R.id.homeservicetext).getTag());
		assertEquals("disable", detail.findViewById(R.id.shoppingtext).getTag());
		waitFor(() -> texts(rows).size() == 7);
		assertEquals(Arrays.asList("Mission Plumbing Co", "Category : Plumbing", "45 Reviews", "Castro Locksmiths", "Category : Keys and Locksmiths", "31 Reviews",
				"More Reviews"), texts(rows));
		// the open tab does not fetch again; the other one does
		tap(detail, "Home Services");
		// Tapping the tab that is already open leaves the rows as they are, so they are read
		// without waiting.
		assertEquals(7, texts(rows).size());
		tap(detail, "Shopping");
		assertEquals("enable", detail.findViewById(R.id.shoppingtext).getTag());
		waitFor(() -> texts(rows).size() == 10);
		assertEquals("Mission Thrift Shop", texts(rows).get(0));
	}

	@Test
	public void businessesFarAwayAreFoundWithinTenMiles() {
		// Going by the test's name, the rows for SA30001 come from the ten-mile search: two
		// businesses plus the bar give seven entries.
		DetailPage detail = detail("SA30001");
		assertEquals(Arrays.asList("Natomas Books", "Category : Bookstores", "40 Reviews", "Arden Mall Outlet", "Category : Outlet Stores", "96 Reviews", "More Reviews"),
				texts(detail.findViewById(R.id.yelpcontent)));
		// none even there: only the bar
		detail = detail("FR40002");
		// With nothing found even then, the list holds only the 'More Reviews' bar.
		assertEquals(Arrays.asList("More Reviews"), texts(detail.findViewById(R.id.yelpcontent)));
	}
}
