package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.util.List;

/**
 * Settings, search state and helpers shared by every screen. The search fields hold what the last
 * search used, so the next screen can page, refine or repeat it.
 */
public class Default {

	// Servers. The start and the tests point these at a server on this machine.
	public static String Domainurl = "http://localhost:8080";
	public static String AppUrl = Domainurl + "/";
	public static String Solrurl = AppUrl + "openHomes.php?";
	public static String Yelpurl = "http://api.yelp.com/";
	public static String Placesurl = "https://maps.googleapis.com/maps/api/place/search/json?";

	// Rows asked for in one page of listings and of agents.
	public static int recordDisply = 10;
	public static int agtRecord = 10;

	public static String Conn_Error_Message = "No internet connection. Please check your network and try again.";

	public static String rental_val = "";
	public static String brokerorgname = "", brokerphone = "", brokeremail = "";
	public static String curr_lat = "", curr_lng = "";
	public static LocationManager lm;
	static MyLocationListener locationListener;
	public static String KEY_from = "";

	// Criteria of the last search, as the search URLs take them.
	public static String address = "", csz = "", city = "", state = "", zip = "", radius = "";
	public static String openhouse = "OFF";
	public static String minprice = "0", maxprice = "";
	public static String beds = "0", baths = "0";
	public static String ptype = "";
	public static String orderby = "ph";

	public static String agtlang = "0", agtname = "", agtoffval = "0";

	// Listing source name sent with a lead.
	public static String propsource = "MLS Listing";

	/**
	 * Sort labels and the searchSortType codes sent for them, in step with
	 * AdvanceSearch.sort_show_val: even positions highest first, odd lowest first.
	 */
	public static String[] sort_key = { "Price - High to Low", "Price - Low to High", "Bedrooms - High to Low", "Bedrooms - Low to High",
			"Bathrooms - High to Low", "Bathrooms - Low to High", "Square feet - High to Low", "Square feet - Low to High" };
	public static String[] sort_val = { "ph", "pl", "bh", "bl", "bah", "bal", "sh", "sl" };

	static ProgressDialog pDialog;

	// "" shows the shared progress dialog; "dismiss" closes it.
	public static void progressDialog(Activity act, String action) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (!action.equals("dismiss")) {
			pDialog = new ProgressDialog(act);
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
	}

	public static AlertDialog error(String message, Activity act) {
		return new AlertDialog.Builder(act).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static AlertDialog internetError(Activity act) {
		return error(Conn_Error_Message, act);
	}

	// Back to the landing page, closing the screens above it.
	public static void homeClick(Activity act) {
		Intent home = new Intent(act, LandingPage.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(home);
	}

	/**
	 * Asks for location updates; the listener removes itself at the first fix and then runs the
	 * search. A request still waiting is replaced.
	 */
	public static void getCurLocation(Activity act, String data, String from, String neartext) {
		if (lm != null && locationListener != null) {
			lm.removeUpdates(locationListener);
		}
		lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener(act, data, from, neartext);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	// The saved favorites' ids joined with ","; "" when there are none.
	public static String getFavoriteList(Activity act) {
		List<Favorite> favorites = new DatabaseHandler(act).getAllFav();
		String list = "";
		for (int i = 0; i < favorites.size(); i++) {
			list += (i == 0 ? "" : ",") + favorites.get(i).getTid();
		}
		return list;
	}

	// frommap 1 opens the favorites as a list, 0 on the map.
	public static void displayFavList(Activity act, String activityfrom, int frommap) {
		if (LandingPage.isLoading != 1) {
			LandingPage.isLoading = 1;
			new GetPropertyResult(act, activityfrom, 1, frommap).execute(AppUrl + "Web_mlsSearch.php?tid=" + getFavoriteList(act) + "&datatype=json", "favorite");
		}
	}

	// The server escapes quotes with a backslash: O\'Brien is shown as O'Brien.
	public static String replaceString(String text) {
		return text.replace("\\'", "'").replace("\\\"", "\"");
	}

	public static CharSequence underLineText(String text) {
		SpannableString underlined = new SpannableString(text);
		underlined.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		return underlined;
	}
}
