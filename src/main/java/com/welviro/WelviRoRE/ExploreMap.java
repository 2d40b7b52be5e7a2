/*
 * Shows a map centred on one property, whose coordinates, price, address and city line arrive as
 * intent extras, and lets the user switch eight amenity categories on and off around it. Each
 * category handler flips its icon's tag: turning a category off removes the markers kept in that
 * category's list, and turning it on shows a progress dialog and starts a LoadExplore fetch for
 * that place type. LoadExplore downloads in the background, then on the UI thread turns each
 * result into a marker through drawMarker, packing the place details into the marker snippet as
 * caret-separated fields. CustomInfoWindowAdapter splits that snippet apart again to fill the
 * popup. LandingPage.isLoading is shared state: a fetch starts only while it is not 1, and it
 * stays 1 until that fetch's onPostExecute sets it back to 0.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Class to draw explore view map
public class ExploreMap extends Activity {

	/**
	 * Obtained in onCreate; it must exist before drawMarker or any category handler runs.
	 */
	private GoogleMap googleMap;
	LinearLayout amenities_val;
	/**
	 * One MarkerOptions object is reused for every marker, so drawMarker sets position, snippet
	 * and icon on each call before addMarker.
	 */
	MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * Category icons in widget order 0 to 7 (airport, bank, cafe, gas, grocery, health,
	 * restaurant, school); a tag of "no" marks that category as off.
	 */
	ImageView exp1, exp2, exp3, exp4, exp5, exp6, exp7, exp8;
	/**
	 * widget holds the category display name, written by LoadExplore.doInBackground and read in
	 * onPostExecute for the empty-result message.
	 */
	String res_str, result, widget;
	Intent map_detail;
	/**
	 * Category index 0 to 7 taken from the task's second parameter; it picks the pushpin and
	 * marker list and becomes field 3 of each snippet.
	 */
	int widget_val;
	Handler handler;

	// Array of marker images
	int[] imgMarkers = { R.drawable.airport, R.drawable.bank, R.drawable.fastfood, R.drawable.gasstation,
			R.drawable.grocerystores, R.drawable.healthcare, R.drawable.restaurant, R.drawable.school };

	// Markers list
	List<Marker> airoprtmarker = new ArrayList<Marker>();
	List<Marker> bankmarker = new ArrayList<Marker>();
	List<Marker> cafemarker = new ArrayList<Marker>();
	List<Marker> gasmarker = new ArrayList<Marker>();
	List<Marker> grocerymarker = new ArrayList<Marker>();
	List<Marker> helthmarker = new ArrayList<Marker>();
	List<Marker> restmarker = new ArrayList<Marker>();
	List<Marker> schoolmarker = new ArrayList<Marker>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.exploremap);

		Log.i("here", "0");
		handler = new Handler();
		amenities_val = (LinearLayout) findViewById(R.id.amenities_val);
		res_str = getIntent().getStringExtra("response");
		exp1 = (ImageView) findViewById(R.id.exp1);
		exp2 = (ImageView) findViewById(R.id.exp2);
		exp3 = (ImageView) findViewById(R.id.exp3);
		exp4 = (ImageView) findViewById(R.id.exp4);
		exp5 = (ImageView) findViewById(R.id.exp5);
		exp6 = (ImageView) findViewById(R.id.exp6);
		exp7 = (ImageView) findViewById(R.id.exp7);
		exp8 = (ImageView) findViewById(R.id.exp8);

		Log.i("here", "1");
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapview)).getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		// The custom adapter replaces the popup for every marker, the property pin included.
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		// Uses the same caret format as the amenity snippets, with widget 8 in field 3. split
		// drops trailing empty strings, so "P^A^C^8^^" becomes the four items P, A, C, 8, which is
		// all the info window reads.
		String snippet = getIntent().getStringExtra("price") + "^" + getIntent().getStringExtra("address") + "^"
				+ getIntent().getStringExtra("csz") + "^8^^";
		Log.i("latitude", getIntent().getStringExtra("latitude"));
		Log.i("latitude", getIntent().getStringExtra("longitude"));
		// Latitude and longitude arrive as strings and must parse as doubles, or onCreate throws
		// here.
		drawMarker(new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
				Double.parseDouble(getIntent().getStringExtra("longitude"))), snippet, 8);
		Log.i("here", "3");
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(getIntent().getStringExtra(
				"latitude")), Double.parseDouble(getIntent().getStringExtra("longitude")))));
		// Moves to the property instantly, then animates the zoom to level 15 over 2000 ms; null
		// means no completion callback.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		Log.i("here", "4");
	}

	// Click event to go back to last page
	public void btnBack(View v) {
		finish();
	}

	// Click event to go back to home page
	public void btnHome(View v) {
		Default.homeClick(this);
	}

	// Click event to view amenities
	public void viewAmenties(View v) {
		amenities_val.setVisibility(View.VISIBLE);
	}

	// Click event to close amenities
	public void closeAmenities(View v) {
		amenities_val.setVisibility(View.GONE);
	}

	// Method to draw marker on map with preferred marker type
	public void drawMarker(LatLng point, String result, int widget) {
		// These calls overwrite whatever the previous marker left in the shared options.
		markerOptions.position(point);
		markerOptions.snippet(result);
		// Widgets 0 to 7 add the marker and record it in that category's list so its handler can
		// remove it later. Widget 8 is the property pin, drawn with the plain pushpin and kept in
		// no list, so no category handler removes it. Any other value adds nothing.
		switch (widget) {
		case 0:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.airport_pushpin));
			Marker temp_marker = googleMap.addMarker(markerOptions);
			airoprtmarker.add(temp_marker);
			break;
		case 1:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bank_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			bankmarker.add(temp_marker);
			break;
		case 2:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fastfood_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			cafemarker.add(temp_marker);
			break;
		case 3:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gasstation_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			gasmarker.add(temp_marker);
			break;
		case 4:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.grocerystores_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			grocerymarker.add(temp_marker);
			break;
		case 5:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.healthcare_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			helthmarker.add(temp_marker);
			break;
		case 6:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.restaurant_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			restmarker.add(temp_marker);
			break;
		case 7:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.school_pushpin));
			temp_marker = googleMap.addMarker(markerOptions);
			schoolmarker.add(temp_marker);
			break;
		case 8:
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin));
			googleMap.addMarker(markerOptions);
			break;
		}
	}

	// Click event of airport marker
	public void viewAirport(View v) {
		// Any tag other than "no" means the category is showing, so this click removes each
		// airport marker and hides the icon; otherwise it marks the category "yes" and loads.
		if (!exp1.getTag().equals("no")) {
			exp1.setTag("no");
			Marker marker;
			for (int d = 0; d < airoprtmarker.size(); d++) {
				marker = airoprtmarker.get(d);
				marker.remove();
			}
			exp1.setVisibility(View.GONE);
		} else {
			exp1.setTag("yes");
			exp1.setVisibility(View.VISIBLE);

			// The dialog is shown before the busy check, and LoadExplore.onPostExecute dismisses
			// it.
			Default.progressDialog(ExploreMap.this, "");
			// Starts a fetch only when no other load holds the shared flag.
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				// Parameters are the nearby query around the property, the category index "0", the
				// display name for the empty-result message, and the current tag. Airports use a
				// wider radius (16090) than the other categories (8046).
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=16090&key=YOUR_API_KEY&sensor=false&types=airport",
								"0", "Airport", exp1.getTag().toString());
			}
		}
	}

	// Click event of bank marker
	public void viewBank(View v) {
		// Same toggle as viewAirport, for index 1 and bankmarker.
		if (!exp2.getTag().equals("no")) {
			exp2.setTag("no");
			Marker marker;
			for (int d = 0; d < bankmarker.size(); d++) {
				marker = bankmarker.get(d);
				marker.remove();
			}
			exp2.setVisibility(View.GONE);
		} else {
			exp2.setTag("yes");
			exp2.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=bank",
								"1", "Bank", exp2.getTag().toString());
			}
		}
	}

	// Click event of cafe marker
	public void viewCafe(View v) {
		// Same toggle for the cafe query; index 2 draws with the fastfood pushpin and fills
		// cafemarker.
		if (!exp3.getTag().equals("no")) {
			exp3.setTag("no");
			Marker marker;
			for (int d = 0; d < cafemarker.size(); d++) {
				marker = cafemarker.get(d);
				marker.remove();
			}
			exp3.setVisibility(View.GONE);
		} else {
			exp3.setTag("yes");
			exp3.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=cafe",
								"2", "Cafe", exp3.getTag().toString());
			}
		}
	}

	// Click event of gas station marker
	public void viewGas(View v) {
		// Same toggle for gas stations, index 3.
		if (!exp4.getTag().equals("no")) {
			exp4.setTag("no");
			Marker marker;
			for (int d = 0; d < gasmarker.size(); d++) {
				marker = gasmarker.get(d);
				marker.remove();
			}
			exp4.setVisibility(View.GONE);

		} else {
			exp4.setTag("yes");
			exp4.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=gas_station",
								"3", "Gas Station", exp4.getTag().toString());
			}
		}
	}

	// Click event of grocery store marker
	public void viewGrocery(View v) {
		// Same toggle for grocery stores, index 4, querying grocery_or_supermarket.
		if (!exp5.getTag().equals("no")) {
			exp5.setTag("no");
			Marker marker;
			for (int d = 0; d < grocerymarker.size(); d++) {
				marker = grocerymarker.get(d);
				marker.remove();
			}
			exp5.setVisibility(View.GONE);
		} else {
			exp5.setTag("yes");
			exp5.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=grocery_or_supermarket",
								"4", "Grocery Store", exp5.getTag().toString());
			}
		}
	}

	// Click event of health care marker
	public void viewHealth(View v) {

		// Same toggle for health care, index 5.
		if (!exp6.getTag().equals("no")) {
			exp6.setTag("no");
			Marker marker;
			for (int d = 0; d < helthmarker.size(); d++) {
				marker = helthmarker.get(d);
				marker.remove();
			}
			exp6.setVisibility(View.GONE);

		} else {
			exp6.setTag("yes");
			exp6.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=health",
								"5", "Health Care", exp6.getTag().toString());

			}
		}
	}

	// Click event of restaurant marker
	public void viewRest(View v) {

		// Same toggle for restaurants, index 6.
		if (!exp7.getTag().equals("no")) {
			exp7.setTag("no");
			Marker marker;
			for (int d = 0; d < restmarker.size(); d++) {
				marker = restmarker.get(d);
				marker.remove();
			}
			exp7.setVisibility(View.GONE);
		} else {
			exp7.setTag("yes");
			exp7.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=restaurant",
								"6", "Restaurant", exp7.getTag().toString());
			}
		}
	}

	// Click event of school marker
	public void viewSchool(View v) {

		// Same toggle for schools, index 7.
		if (!exp8.getTag().equals("no")) {
			exp8.setTag("no");
			Marker marker;
			for (int d = 0; d < schoolmarker.size(); d++) {
				marker = schoolmarker.get(d);
				marker.remove();
			}
			exp8.setVisibility(View.GONE);
		} else {
			exp8.setTag("yes");
			exp8.setVisibility(View.VISIBLE);

			Default.progressDialog(ExploreMap.this, "");
			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new LoadExplore()
						.execute(
								Default.Placesurl + "location="
										+ getIntent().getStringExtra("latitude")
										+ ","
										+ getIntent().getStringExtra("longitude")
										+ "&radius=8046&key=YOUR_API_KEY&sensor=false&types=school",
								"7", "School", exp8.getTag().toString());
			}
		}
	}

	// Class to draw place details of markers
	public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Inflated once and returned for every marker, so each call must reset every field,
		 * including the icon's visibility.
		 */
		private View v = getLayoutInflater().inflate(R.layout.explore_row, null);

		public CustomInfoWindowAdapter() {

		}

		/**
		 * The map only uses this when getInfoWindow returns null, and getInfoWindow always returns
		 * the view, so the whole window is custom.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Fields: 0 is the name or price, 1 the vicinity or address, 2 the types or city line,
			// 3 the widget index; amenity snippets also carry lat and lng in 4 and 5, which are
			// not read here.
			String[] info_arr = marker.getSnippet().split("\\^");
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView vicinity = (TextView) v.findViewById(R.id.vicinity);
			TextView types = (TextView) v.findViewById(R.id.types);
			ImageView widgetimg = (ImageView) v.findViewById(R.id.widgetimg);
			name.setText(info_arr[0]);
			vicinity.setText(info_arr[1]);
			// Turns the JSON types text into readable words, e.g.
			// ["gas_station","point_of_interest"] becomes gas station,point of interest.
			info_arr[2] = info_arr[2].replace("\"", "");
			info_arr[2] = info_arr[2].replace("[", "");
			info_arr[2] = info_arr[2].replace("]", "");
			info_arr[2] = info_arr[2].replace("_", " ");
			types.setText(info_arr[2]);
			// "8" marks the property pin; values 0 to 7 index imgMarkers, which follows the same
			// category order as drawMarker.
			if (info_arr[3].equals("8")) {
				widgetimg.setVisibility(View.GONE);
			} else {
				// The info view is reused, so show the icon again after the property marker hid it
				widgetimg.setVisibility(View.VISIBLE);
				widgetimg.setImageResource(imgMarkers[Integer.parseInt(info_arr[3])]);
			}
			return v;
		}

	}

	// Class to fetch data of explore amenities
	public class LoadExplore extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... param) {
			try {
				Log.i("url", param[0]);
				content = Json.parsejson(param[0]);
				results_str = new JSONObject(content).getString("results");
				widget_val = Integer.parseInt(param[1]);
				widget = param[2];
				tag_text = param[3];
			} catch (Exception e) {

			}
			return null;
		}

		// After completing background task
		@Override
		public void onPostExecute(String result) {
			// The flag is cleared and the dialog dismissed before parsing, so a failed fetch or
			// parse still closes the dialog and lets the next category load.
			LandingPage.isLoading = 0;
			Default.progressDialog(ExploreMap.this, "dismiss");
			try {
				results = new JSONArray(results_str);
				if (results.length() == 0) {
					Default.error("No " + widget + " found", ExploreMap.this);
				} else {
					// Each place's geometry.location gives lat and lng, which position the marker
					// and are appended to the snippet as fields 4 and 5.
					for (int k = 0; k < results.length(); k++) {
						place = results.getJSONObject(k);
						geometry_str = place.getString("geometry");
						geometry = new JSONObject(geometry_str);
						location_str = geometry.getString("location");
						location = new JSONObject(location_str);

						// For example: Corner Cafe^12 High St^["cafe","food"]^2^40.1^-75.2.
						String snippet = place.getString("name") + "^" + place.getString("vicinity") + "^"
								+ place.getString("types") + "^" + widget_val + "^" + location.getString("lat") + "^"
								+ location.getString("lng");
						drawMarker(
								new LatLng(Double.parseDouble(location.getString("lat")), Double.parseDouble(location
										.getString("lng"))), snippet, widget_val);
					}
				}
			} catch (Exception e) {

			}
		}

		JSONArray results;
		JSONObject place, geometry, location;
		String content, results_str, geometry_str, location_str, tag_text;
	}

}
