package com.welviro.WelviRoRE;

import android.widget.AutoCompleteTextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AdvanceSearchTest extends AppCase {

	@Test
	public void searchByCityShowsItsListingsOnTheMap() {
		LandingPage landing = landing();
		tap(landing, "Advanced Search");
		AdvanceSearch search = next(landing, AdvanceSearch.class);
		((AutoCompleteTextView) search.findViewById(R.id.csz)).setText("Sacramento, CA");
		tap(search, "Search");
		MapView map = next(search, MapView.class);
		assertEquals(" 1 TO 6 of 6 Properties", text(map, R.id.pageset));
	}
}
