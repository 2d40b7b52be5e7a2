/*
 * Shows one page of property search results as pins on a Google map and loads further pages onto
 * the same map. The result JSON arrives in the launching intent. MyRunnable parses it into one
 * "^"-joined snippet per property and calls drawMarker, which records each pin's position for
 * camera fitting and its picture URL by marker id. CustomInfoWindowAdapter later splits that
 * snippet back into the info window's fields, and an info-window tap uses fields 22, 25 and 26 to
 * open DetailPage. viewMore fetches the next page through LoadMoreMap, which replaces res_str and
 * reruns MyRunnable, so pins from earlier pages stay on the map. LandingPage.isLoading acts as a
 * shared flag that stops a second request while one is running.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapView extends Activity
{
	private GoogleMap googleMap;
	/**
	 * Gathers the position of every pin drawn, across all loaded pages, so the first camera move
	 * can fit them all.
	 */
	LatLngBounds.Builder builder = new LatLngBounds.Builder();
	/**
	 * Maps a marker's id to its first picture URL, or to "" when the record has none;
	 * getInfoWindow reads it to load the image.
	 */
	Hashtable<String, String> markers;

	/**
	 * Holds the coordinates of the last record parsed, which is the point the camera centres on
	 * when there is a single result.
	 */
	double lat, lng;
	/**
	 * Half the screen size, passed as the map size when fitting the camera to the bounds.
	 */
	int width, height;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * JSON array text of the page being drawn; LoadMoreMap replaces it with each new page before
	 * MyRunnable runs again.
	 */
	String res_str;
	int pageno, tcount;
	TextView pageset;
	/**
	 * Page count rounded up. For example, 45 results at 20 per page gives (45 + 19) / 20 = 3.
	 */
	int totalpage;
	ImageView btnLoadMore;
	Intent map_detail;
	Handler handler;
	/**
	 * The marker whose info window was built last; getInfoContents uses it to redraw that window
	 * once its image arrives.
	 */
	Marker marker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		Display mDisplay = getWindowManager().getDefaultDisplay();
		height = mDisplay.getHeight() / 2;
		width = mDisplay.getWidth() / 2;
		// The "from" extra must be present, because it is compared with equals() here and in
		// several handlers below. Its copy in Default.KEY_from is read by the info-window click
		// handler and by MyRunnable.
		Default.KEY_from = getIntent().getStringExtra("from");
		handler = new Handler();
		btnLoadMore = (ImageView) findViewById(R.id.btnLoadMore);
		footer = (RelativeLayout) findViewById(R.id.footer);
		res_str = getIntent().getStringExtra("response");
		pageno = getIntent().getIntExtra("pageno", 1);
		pageset = (TextView) findViewById(R.id.pageset);
		tcount = getIntent().getIntExtra("tcount", 1);
		totalpage = (tcount + Default.recordDisply - 1) / Default.recordDisply;

		// When opened from a detail page, the map only shows pins and hides the paging footer.
		if (getIntent().getStringExtra("from").equals("detail"))
		{
			footer.setVisibility(View.GONE);
		}

		// When Play services are missing, only the error dialog is shown; googleMap stays null and
		// no pins are drawn.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (status != ConnectionResult.SUCCESS)
		{
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();
		} else
		{
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapview)).getMap();
			googleMap.setMyLocationEnabled(false);

			initImageLoader();

			markers = new Hashtable<String, String>();
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading).showImageForEmptyUri(R.drawable.no_image_large).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

			googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			googleMap.getUiSettings().setZoomControlsEnabled(false);

			// Fires on the first camera change after the map is laid out and fits the view once.
			// The listener then removes itself, so later pans, zooms and newly loaded pages do not
			// move the camera.
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
			{
				@Override
				public void onCameraChange(CameraPosition position)
				{
					// With one result, zoom 10 is centred on that record's coordinates. Otherwise
					// the view fits the collected bounds with 10 px padding inside a map size of
					// half the screen.
					if (tcount == 1)
					{
						googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10.0f));
					} else
					{
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 10));
					}

					googleMap.setOnCameraChangeListener(null);
				}
			});

			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick(Marker marker)
				{
					// Taps are ignored when the map came from a detail page, so the user does not
					// open another detail page from there.
					if (!getIntent().getStringExtra("from").equals("detail"))
					{
						// Snippet layout is the one built in MyRunnable: index 22 is the prefixed
						// id, 25 the raw picture value and 26 the first picture URL.
						String[] info_arr = marker.getSnippet().split("\\^");

						Default.progressDialog(MapView.this, "");

						map_detail = new Intent(MapView.this, DetailPage.class);

						if (Default.KEY_from.equals("favorite"))
						{
							map_detail.putExtra("from", "favorite");
							map_detail.putExtra("favfrom", "favmap");
						} else
						{
							map_detail.putExtra("from", "");
						}

						map_detail.putExtra("terabitz_id", info_arr[22]);
						map_detail.putExtra("allpicurl", info_arr[25]);
						map_detail.putExtra("picurl", info_arr[26]);

						// The request starts only when no other load is marked as running; the
						// flag is set before the task runs, so a second tap is ignored.
						if (LandingPage.isLoading != 1)
						{
							LandingPage.isLoading = 1;
							new GetSummaryResult(MapView.this, map_detail).execute(Default.AppUrl + "Web_mlsSearch.php?tid=" + info_arr[22] + "&searchFrom=summaryDesc&datatype=json");
						}
					}
				}
			});

			handler.post(new MyRunnable());
		}
	}

	/**
	 * Fills one shared view with the tapped marker's data. getInfoWindow always returns a view, so
	 * the map never calls getInfoContents itself; only the image listener calls it.
	 */
	public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{

		/**
		 * Inflated once when the adapter is created and refilled for every marker, so a field that
		 * is only set in some branches keeps the value or visibility from an earlier marker.
		 */
		private View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);

		@Override
		public View getInfoContents(Marker marker)
		{
			// Re-show the open info window so a newly loaded image appears
			if (MapView.this.marker != null && MapView.this.marker.isInfoWindowShown())
			{
				MapView.this.marker.hideInfoWindow();
				MapView.this.marker.showInfoWindow();
			}

			return null;
		}

		@Override
		public View getInfoWindow(final Marker marker)
		{
			String info_detail = marker.getSnippet();
			String[] info_arr = info_detail.split("\\^");
			// Stored so that getInfoContents, run when the image finishes loading, knows which
			// window to refresh.
			MapView.this.marker = marker;
			String url = null;

			if (marker.getId() != null && markers != null && markers.size() > 0)
			{
				if (markers.get(marker.getId()) != null)
				{
					url = markers.get(marker.getId());
				}
			}

			ImageView item_image = ((ImageView) v.findViewById(R.id.item_image));

			// A JSON null read with getString comes through as the text "null", so that value
			// counts as no picture, just like "".
			if (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase(""))
			{
				imageLoader.displayImage(url, item_image, options, new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Triggers the hide/show redraw once the bitmap is ready.
						getInfoContents(marker);
					}
				});
			} else
			{
				item_image.setImageResource(R.drawable.no_image_large);
			}

			TextView propprice = ((TextView) v.findViewById(R.id.propprice));
			TextView propaddress = ((TextView) v.findViewById(R.id.propaddress));
			TextView propcsz = ((TextView) v.findViewById(R.id.propcsz));
			TextView propbbs = ((TextView) v.findViewById(R.id.propbbs));
			TextView proptype = ((TextView) v.findViewById(R.id.proptype));
			TextView propopendate = ((TextView) v.findViewById(R.id.propopendate));
			TextView propcurtesy = ((TextView) v.findViewById(R.id.propcurtesy));
			TextView propcopyright = ((TextView) v.findViewById(R.id.propcopyright));
			TextView prop_status = ((TextView) v.findViewById(R.id.propstatus));
			TextView prop_nhood = ((TextView) v.findViewById(R.id.propnhood));
			TextView prop_mlsno = ((TextView) v.findViewById(R.id.propmlsno));
			TextView office_listing = ((TextView) v.findViewById(R.id.officelisting));
			TextView broker_name = ((TextView) v.findViewById(R.id.brokername));
			TextView broker_Phone = ((TextView) v.findViewById(R.id.brokerphone));
			TextView brokerOffPhoto = ((TextView) v.findViewById(R.id.brokerOffPhoto));
			TextView agent_name = ((TextView) v.findViewById(R.id.agentname));
			TextView agent_off_name = ((TextView) v.findViewById(R.id.agentoffname));
			TextView agent_Phone = ((TextView) v.findViewById(R.id.agentPhone));
			TextView agent_email = ((TextView) v.findViewById(R.id.agentemail));
			TextView agent_photo = ((TextView) v.findViewById(R.id.agentphoto));
			TextView agentDRE = ((TextView) v.findViewById(R.id.agentDRE));
			TextView data_source = ((TextView) v.findViewById(R.id.datasource));
			TextView terabitz_id = ((TextView) v.findViewById(R.id.terabitzid));
			TextView source = ((TextView) v.findViewById(R.id.source));
			TextView sourcelink = ((TextView) v.findViewById(R.id.sourcelink));
			TextView keep_pic_all_url = ((TextView) v.findViewById(R.id.keep_pic_allurl));

			// The indexes match the field order joined in MyRunnable: price first, the prefixed id
			// at 22, the raw picture value at 25.
			propprice.setText(info_arr[0]);
			propaddress.setText(info_arr[1]);
			propcsz.setText(info_arr[2]);
			// An empty bed/bath/size field shows dash placeholders instead.
			if (info_arr[3].equals(""))
			{
				propbbs.setText("- Bd | - Ba | - Sqft");
			} else
			{
				propbbs.setText(info_arr[3]);
			}
			proptype.setText(info_arr[4]);

			if (!info_arr[5].equals(""))
			{
				// Only the text before the first "|==|" is shown, so a value holding several open
				// dates shows just the first.
				if (info_arr[5].indexOf("|==|") != -1)
				{
					info_arr[5] = info_arr[5].substring(0, info_arr[5].indexOf("|==|"));
				}
				propopendate.setText("Open on : " + info_arr[5]);
				propopendate.setVisibility(View.VISIBLE);
			}

			String curtsey = Default.replaceString(info_arr[6]);
			if (curtsey.equals(""))
			{
				propcurtesy.setVisibility(View.GONE);
			} else
			{
				propcurtesy.setText("Courtesy of " + curtsey);
			}

			if (info_arr[7].equals(""))
			{
				propcopyright.setVisibility(View.GONE);
			} else
			{
				propcopyright.setText(Html.fromHtml(Default.replaceString(info_arr[7])));
			}
			prop_status.setText(info_arr[8]);
			prop_nhood.setText(info_arr[9]);
			prop_mlsno.setText(info_arr[10]);
			office_listing.setText(info_arr[11]);
			broker_name.setText(info_arr[12]);
			broker_Phone.setText(info_arr[13]);
			brokerOffPhoto.setText(info_arr[14]);
			agent_name.setText(info_arr[15]);
			agent_off_name.setText(info_arr[16]);
			agent_Phone.setText(info_arr[17]);
			agent_email.setText(info_arr[18]);
			agent_photo.setText(info_arr[19]);
			agentDRE.setText(info_arr[20]);
			data_source.setText(info_arr[21]);
			terabitz_id.setText(info_arr[22]);
			source.setText(info_arr[23]);
			sourcelink.setText(info_arr[24]);
			keep_pic_all_url.setText(info_arr[25]);

			return v;
		}
	}

	public void btnBack(View v)
	{
		finish();
	}

	public void btnHome(View v)
	{
		Default.homeClick(this);
	}

	RelativeLayout footer;

	/**
	 * Adds a pin carrying the snippet, extends the camera bounds with its position, and stores its
	 * picture URL under the new marker's id for getInfoWindow.
	 */
	private void drawMarker(LatLng point, String snippet, String picurl)
	{
		Marker draw_marker = googleMap.addMarker(new MarkerOptions().position(point).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin)));
		builder.include(draw_marker.getPosition());
		markers.put(draw_marker.getId(), picurl);
	}

	public void getAdvanceView(View v)
	{
		Intent advance = new Intent(this, AdvanceSearch.class);
		// The "maplist" flag of "1" is passed to AdvanceSearch.
		advance.putExtra("maplist", "1");
		startActivity(advance);
	}

	public void getListView(View v)
	{
		// On page 1 the current response is handed to the list screen unchanged, and this screen
		// closes.
		if (pageno == 1)
		{
			Intent listing = new Intent(MapView.this, PropertyListing.class);
			listing.putExtra("response", res_str);
			listing.putExtra("tcount", tcount);
			listing.putExtra("pageno", pageno);
			listing.putExtra("from", getIntent().getStringExtra("from"));
			startActivity(listing);
			finish();
		} else
		{
			// After more pages have loaded, the list is built from one request for page 1 whose
			// limit covers every page seen so far. For example, pageno 3 at 20 per page asks for
			// limit=60.
			Default.progressDialog(this, "");
			String rest;
			if (getIntent().getStringExtra("from").equals("openhouse"))
			{
				rest = Default.Solrurl + "limit=" + pageno * Default.recordDisply + "&page=1&searchSortType=ph&openHome=openHome&listpage=1";
			} else if (getIntent().getStringExtra("from").equals("near"))
			{
				rest = Default.AppUrl + "Web_mlsSearch.php?page=1&limit=" + pageno * Default.recordDisply + "&propLatitude=" + Default.curr_lat + "&propLongitude=" + Default.curr_lng
						+ "&radius=5&searchSortType=ph&datatype=json";
			} else
			{
				String search;
				String openhm;
				if (Default.openhouse.equals("ON"))
				{
					search = "openHome";
					openhm = "openHome";
				} else
				{
					search = "mls";
					openhm = "";
				}
				// A typed address overrides the radius. Clearing it changes the shared
				// Default.radius value, and later searches see that change too.
				if (!Default.address.equals(""))
				{
					Default.radius = "";
				}
				if (getIntent().getStringExtra("from").equals("nearadvance"))
				{
					rest = Default.AppUrl + "Web_mlsSearch.php?page=1&limit=" + pageno * Default.recordDisply + "&propLatitude=" + Default.curr_lat + "&propLongitude=" + Default.curr_lng + "&radius="
							+ Default.radius + "&maxprice=" + Default.maxprice.replaceAll(",", "") + "&minprice=" + Default.minprice.replaceAll(",", "") + "&beds=" + Default.beds + "&baths="
							+ Default.baths + "&search=" + search + "&searchSortType=" + Default.orderby + "&searchCriteria=" + openhm + "&datatype=json&searchType="
							+ Default.ptype.replaceAll(" ", "+");
				} else
				{
					rest = Default.AppUrl + "Web_mlsSearch.php?page=1&limit=" + pageno * Default.recordDisply + "&address=" + Default.address + "&city=" + Default.city + "&state=" + Default.state
							+ "&zip=" + Default.zip + "&radius=" + Default.radius + "&maxprice=" + Default.maxprice.replaceAll(",", "") + "&minprice=" + Default.minprice.replaceAll(",", "") + "&beds="
							+ Default.beds + "&baths=" + Default.baths + "&search=" + search + "&searchSortType=" + Default.orderby + "&searchCriteria=" + openhm + "&datatype=json&searchType="
							+ Default.ptype.replaceAll(" ", "+");
				}
			}
			Log.i("res", rest);
			if (LandingPage.isLoading != 1)
			{
				LandingPage.isLoading = 1;
				// The "" and 1 arguments go to GetPropertyResult together with the URL and the
				// origin string.
				new GetPropertyResult(this, "", pageno, 1).execute(rest, getIntent().getStringExtra("from"));
			}
		}
	}

	public void viewMore(View v)
	{
		// A tap while a load runs is let go, so no page is skipped.
		if (LandingPage.isLoading == 1)
		{
			return;
		}
		// pageno is raised before the request so the URL asks for the next page; LoadMoreMap
		// lowers it again if nothing comes back.
		Default.progressDialog(this, "");
		pageno += 1;
		String res;
		// The URL depends on the origin. Open-house results use the Solr endpoint, "near" uses the
		// current location with a fixed radius of 5, and every other origin uses the saved search
		// filters.
		if (getIntent().getStringExtra("from").equals("openhouse"))
		{
			res = Default.Solrurl + "limit=" + Default.recordDisply + "&page=" + pageno + "&searchSortType=ph&openHome=openHome&listpage=1";
		} else if (getIntent().getStringExtra("from").equals("near"))
		{
			res = Default.AppUrl + "Web_mlsSearch.php?page=" + pageno + "&limit=" + Default.recordDisply + "&propLatitude=" + Default.curr_lat + "&propLongitude=" + Default.curr_lng
					+ "&radius=5&searchSortType=ph&datatype=json";
		} else
		{
			String search;
			String openhm;
			if (Default.openhouse.equals("ON"))
			{
				search = "openHome";
				openhm = "openHome";
			} else
			{
				search = "mls";
				openhm = "";
			}
			if (!Default.address.equals(""))
			{
				Default.radius = "";
			}
			if (getIntent().getStringExtra("from").equals("nearadvance"))
			{
				res = Default.AppUrl + "Web_mlsSearch.php?page=" + pageno + "&limit=" + Default.recordDisply + "&propLatitude=" + Default.curr_lat + "&propLongitude=" + Default.curr_lng + "&radius="
						+ Default.radius + "&maxprice=" + Default.maxprice.replaceAll(",", "") + "&minprice=" + Default.minprice.replaceAll(",", "") + "&beds=" + Default.beds + "&baths=" + Default.baths
						+ "&search=" + search + "&searchSortType=" + Default.orderby + "&searchCriteria=" + openhm + "&datatype=json&searchType=" + Default.ptype.replaceAll(" ", "+");
			} else
			{
				res = Default.AppUrl + "Web_mlsSearch.php?page=" + pageno + "&limit=" + Default.recordDisply + "&address=" + Default.address + "&city=" + Default.city + "&state=" + Default.state
						+ "&zip=" + Default.zip + "&radius=" + Default.radius + "&maxprice=" + Default.maxprice.replaceAll(",", "") + "&minprice=" + Default.minprice.replaceAll(",", "") + "&beds="
						+ Default.beds + "&baths=" + Default.baths + "&search=" + search + "&searchSortType=" + Default.orderby + "&searchCriteria=" + openhm + "&datatype=json&searchType="
						+ Default.ptype.replaceAll(" ", "+");
			}
		}

		if (LandingPage.isLoading != 1)
		{
			LandingPage.isLoading = 1;
			new LoadMoreMap().execute(res);
		}
	}

	/**
	 * Draws the pins for the page in res_str and updates the range label. It is posted through the
	 * handler so it runs on the UI thread after onCreate, or after LoadMoreMap's result, has
	 * returned.
	 */
	public class MyRunnable implements Runnable
	{

		public void run()
		{
			// Favorites and single-page results show the full count and hide "load more".
			// Otherwise the count shows pageno * recordDisply, for example "1 TO 20" on page 2.
			if (pageno == totalpage || tcount <= Default.recordDisply || Default.KEY_from.equals("favorite"))
			{
				pageset.setText(" 1 TO " + tcount + " of " + tcount + " Properties");
				btnLoadMore.setVisibility(View.GONE);
			} else
			{
				pageset.setText(" 1 TO " + (pageno * Default.recordDisply) + " of " + tcount + " Properties");
			}

			try
			{
				// Any JSONException outside the inner try, such as a missing latitude key or a
				// picture value that is not an array, ends the whole loop, so the records after it
				// get no pin.
				JSONArray j_arr = new JSONArray(res_str);
				String info = "";
				String picture = "";
				for (int d = 0; d < j_arr.length(); d++)
				{
					JSONObject obj = j_arr.getJSONObject(d);
					// Reset for each record so a record without pictures does not inherit the
					// previous record's URL.
					picture = "";

					// These fields are overwritten on every pass, so after the loop they hold the
					// last record's position, which the single-result camera move uses.
					lat = Double.parseDouble(obj.getString("latitude"));
					lng = Double.parseDouble(obj.getString("longitude"));
					// A picture value of "" or "NA" means no picture; any other value is read as
					// an array, and its first entry's url becomes the pin's image.
					if (!obj.getString("picture").equals("") && !obj.getString("picture").equals("NA"))
					{
						JSONArray pic_arr = obj.getJSONArray("picture");
						if (pic_arr.length() > 0)
						{
							picture = pic_arr.getJSONObject(0).getString("url");
						}
					}
					String tid;
					// The id gets a "pkt-" prefix when the MLS number contains "PKT" and "mls-"
					// otherwise; DetailPage's request sends this prefixed id.
					if (obj.getString("mlsno").contains("PKT"))
					{
						tid = "pkt-" + obj.getString("mls_terabitzid");
					} else
					{
						tid = "mls-" + obj.getString("mls_terabitzid");
					}

					try
					{
						// Each field is joined with "^" in a fixed order of 29 fields, indexes 0
						// to 28. Because the last two are the parsed coordinates and are never
						// empty, split("\\^") does not drop trailing fields, and the indexes read
						// in getInfoWindow stay valid.
						info = obj.getString("price") + "^" + obj.getString("address") + "^" + obj.getString("dispCSZ") + "^" + obj.getString("dispDetails") + "^" + obj.getString("ptype") + "^"
								+ obj.getString("detailopendate") + "^" + Default.replaceString(obj.getString("broker")) + "^" + obj.getString("copyright") + "^" + obj.getString("status") + "^"
								+ obj.getString("nhood_name") + "^" + obj.getString("mlsno") + "^" + obj.getString("officelisting") + "^" + obj.getString("brokerOfficeName") + "^"
								+ obj.getString("brokerOfficePhone") + "^" + obj.getString("brokerOfficePhoto") + "^" + obj.getString("agentname") + "^" + obj.getString("agentofficename") + "^"
								+ obj.getString("agentphone") + "^" + obj.getString("agentemail") + "^" + obj.getString("agentphoto") + "^" + obj.getString("agentDRE") + "^"
								+ obj.getString("datasource") + "^" + tid + "^" + obj.getString("Source") + "^" + obj.getString("link") + "^" + obj.getString("picture") + "^" + picture + "^"
								+ obj.getString("latitude") + "^" + obj.getString("longitude");
					} catch (Exception ex)
					{
						// A record without one of the fields gets no pin.
						Log.i("error", ex.getMessage().toString());
						continue;
					}
					drawMarker(new LatLng(lat, lng), info, picture);
				}
			} catch (JSONException ex)
			{
			}
		}
	}

	/**
	 * Fetches the next page off the UI thread and hands the reply to MyRunnable, which adds its
	 * pins next to the ones already drawn.
	 */
	public class LoadMoreMap extends AsyncTask<String, String, String>
	{
		public LoadMoreMap()
		{
		}

		@Override
		public String doInBackground(String... param)
		{
			try
			{
				// On failure the reply is "".
				return Json.parsejson(param[0]);
			} catch (Exception ex)
			{
				Log.i("error", ex.getMessage().toString());
			}
			return null;
		}

		@Override
		public void onPostExecute(String result)
		{
			// The flag is cleared and the progress dialog closed before the result is checked, so
			// both happen on success and on failure.
			LandingPage.isLoading = 0;
			Default.progressDialog(MapView.this, "dismiss");
			// A page that did not come is asked again at the next tap; the pins shown stay.
			if (result == null || result.equals(""))
			{
				pageno -= 1;
				Default.internetError(MapView.this);
				return;
			}
			// Only the new page is kept in res_str, so MyRunnable draws just the new records, and
			// builder keeps growing with their positions.
			res_str = result;
			handler.post(new MyRunnable());

		}
	}

	/**
	 * Sets up the shared image loader once the map is ready, before any info window asks it for a
	 * picture.
	 */
	public void initImageLoader()
	{

		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// The memory class is in megabytes, and integer division rounds it down. A class of 48
			// gives 6 MB, which is 6291456 bytes.
			int memClass = activityManager.getMemoryClass();
			memoryCacheSize = (memClass / 8) * 1024 * 1024; // 1/8 of app memory limit
		} else
		{
			memoryCacheSize = 2 * 1024 * 1024;
		}
		// The FIFO cache gets the budget minus 1000000 bytes. For 8 MB that is 8388608 - 1000000 =
		// 7388608 bytes. With LIFO order, the image asked for last loads first, and five threads
		// run below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(memoryCacheSize)
				.memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000)).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		// Initialize ImageLoader with configuration.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

}
