/*
 * Fetches a property search in the background, then either reports an empty result or opens the
 * next screen with the raw response. The constructor records the calling activity, its origin tag,
 * the page number and whether the search came from the map. execute takes the URL first and the
 * search source second. On the UI thread, onPostExecute clears LandingPage.isLoading and dismisses
 * the progress dialog on each path.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

// Class to fetch properties and open the listing or map page
public class GetPropertyResult extends AsyncTask<String, String, String> {

	public GetPropertyResult(Activity act, String activityfrom, int pageno, int frommapval) {
		this.activity = act;
		this.activityfrom = activityfrom;
		this.pageno = pageno;
		this.isfrommap = frommapval;
		Log.i("getProperty", "in");
	}

	@Override
	public String doInBackground(String... param) {
		try {
			Log.i("urlstring", param[0]);
			from = param[1];
			content = Json.parsejson(param[0]);

			proparr = new JSONArray(content);
			JSONObject jobj = proparr.getJSONObject(0);
			totalcount = Integer.parseInt(jobj.getString("totalcount"));
		}

		catch (Exception e) {
			Log.i("error", e.getMessage().toString());

		}
		return null;

	}

	@Override
	public void onPostExecute(String result) {

		LandingPage.isLoading = 0;
		// From the favorite detail screen, the caller is always closed first. With no results, it
		// returns without the error message that other sources get.
		if (activityfrom.equals("favdetail")) {
			activity.finish();// to go back to the previous page
			if (totalcount == 0) {
				Default.progressDialog(activity, "dismiss");
				return;
			}
		}

		if (totalcount == 0) {
			Default.progressDialog(activity, "dismiss");
			// The message depends on the search source; MLS lookups from search and from history
			// share one message.
			if (from.equals("mlssearch") || from.equals("historymls")) {
				Default.error("No result found for this MLS #.", activity);
			} else if (from.equals("sell")) {
				Default.error("No result found for Nearby Homes for Sale.", activity);
			} else if (from.equals("rent")) {
				Default.error("No result found for Nearby Homes for Rent.", activity);
			} else if (from.equals("open")) {
				Default.error("No result found for Nearby Open Homes.", activity);
			} else if (from.equals("openhouse")) {
				Default.error("No result found for Open Home.", activity);
			} else if (from.equals("favorite")) {
				Default.error("No result found for Favorites.", activity);
			} else {
				Default.error("No result found.", activity);
			}
		} else {
			// Only an MLS search closes LandingPage.mlsDialog, and only once results exist.
			if (from.equals("mlssearch"))
				LandingPage.mlsDialog.dismiss();

			// Nearby sale, rent and open searches are passed on as the single source "near".
			if (from.equals("sell") || from.equals("rent") || from.equals("open"))
				from = "near";

			Intent result_intent = null;
			// A value of 1, meaning the search came from the map, opens PropertyListing; any other
			// value opens MapView, so each screen hands off to the other.
			if (isfrommap == 1) {
				result_intent = new Intent(activity, PropertyListing.class);
			} else {
				result_intent = new Intent(activity, MapView.class);
			}
			result_intent.putExtra("response", content);
			result_intent.putExtra("tcount", totalcount);
			result_intent.putExtra("pageno", pageno);
			result_intent.putExtra("from", from);
			activity.startActivity(result_intent);
			Default.progressDialog(activity, "dismiss");
		}
	}

	String activityfrom;
	Activity activity;
	String content;
	JSONArray proparr = null;
	String from;
	int pageno, totalcount, isfrommap;
}
