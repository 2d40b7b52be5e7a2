/*
 * Shows a paged list of property search results and lets the user load more pages, open a
 * listing's detail, or switch to the map. The first page arrives as a JSON string in the starting
 * intent. MyRunnable parses res_str into rows, appends them to the static arr_list and rebuilds
 * the adapter. The footer button fetches the next page through LoadMoreList, which replaces
 * res_str and posts MyRunnable again. Each request URL is rebuilt from the intent's from value and
 * the search values held in Default, and each request is gated by the shared LandingPage.isLoading
 * flag.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyListing extends Activity {
	ListView list;
	String res_str = "";

	/**
	 * Holds every row shown so far; each MyRunnable run appends to it, and it is reset only in
	 * onCreate, being static and so shared by every instance of this screen.
	 */
	static ArrayList<HashMap<String, String>> arr_list;
	static HashMap<String, String> hashmap;
	/**
	 * Highest page loaded so far; the footer tap raises it before the request and a failed load
	 * lowers it back.
	 */
	int pageno;
	TextView pageset;
	int tcount;
	int totalpage;
	Handler handler;
	ImageView btnLoadMore;
	Intent list_detail;
	
	
	/**
	 * Map keys under which MyRunnable stores each JSON field of a row.
	 */
	static final String KEY_propprice = "propprice";
	static final String KEY_propaddr = "propaddr";
	static final String KEY_propcsz = "propcsz";
	static final String KEY_propbbs = "propbbs";
	static final String KEY_propcurtesy = "propcurtesy";
	static final String KEY_proptype = "proptype";
	static final String KEY_propstatus = "propstatus";
	static final String KEY_propcopyright = "propcopyright";
	static final String KEY_propnhood = "propnhood";
	static final String KEY_propmlsno = "propmlsno";
	static final String KEY_terabitzid = "terabitzid";
	static final String KEY_source = "source";
	static final String KEY_sourcelink = "sourcelink";
	static final String KEY_latitude = "latitude";
	static final String KEY_longitude = "longitude";
	static final String KEY_agentname = "agentname";
	static final String KEY_agentoffname = "agentoffname";
	static final String KEY_agentPhone = "agentPhone";
	static final String KEY_agentemail = "agentemail";
	static final String KEY_agentphoto = "agentphoto";
	static final String KEY_agentDRE = "agentDRE";
	static final String KEY_brokername = "brokername";
	static final String KEY_brokerPhone = "brokerPhone";
	static final String KEY_brokerOffPhoto = "brokerOffPhoto";
	static final String KEY_datasource = "datasource";
	static final String KEY_propImage = "propImage";
	static final String KEY_propopendate = "propopendate";
	static final String KEY_officelisting = "officelisting";
	static final String KEY_all_propImage = "allpropImage";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.listing);

		handler = new Handler();

		// Kept in Default.KEY_from, which the item click and MyRunnable read to treat a favorites
		// list differently.
		Default.KEY_from = getIntent().getStringExtra("from");

		
		list = (ListView) findViewById(R.id.list);

		// Starts a fresh row list, dropping rows left by an earlier listing screen, since the list
		// is static.
		arr_list = new ArrayList<HashMap<String, String>>();

		res_str = getIntent().getStringExtra("response");
		pageno = getIntent().getIntExtra("pageno", 1);
		pageset = (TextView) findViewById(R.id.pageset);
		tcount = getIntent().getIntExtra("tcount", 1);

		// For example, tcount 25 with recordDisply 10 gives 3, and tcount 20 gives 2.
		totalpage = (tcount + Default.recordDisply - 1) / Default.recordDisply;

		btnLoadMore = new ImageView(this);
		btnLoadMore.setImageResource(R.drawable.viewmorelist);
		// The load-more image sits as a list footer; MyRunnable removes it once the last page is
		// shown.
		list.addFooterView(btnLoadMore);

		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				// A tap while a load runs is let go, so no page is skipped.
				if (LandingPage.isLoading == 1) {
					return;
				}
				Default.progressDialog(PropertyListing.this, "");
				// The page number rises before the URL is built, so the request asks for the next
				// page.
				pageno++;

				String res = "";
				// The from value chooses the query: openhouse uses the Solr URL, near uses the
				// saved location with radius 5, and any other value uses the advanced-search
				// values in Default.
				if (getIntent().getStringExtra("from").equals("openhouse")) {
					res = Default.Solrurl + "limit=" + Default.recordDisply
							+ "&page=" + pageno + "&searchSortType=ph&openHome=openHome&listpage=1";
				}

				else if (getIntent().getStringExtra("from").equals("near")) {
					res = Default.AppUrl + "Web_mlsSearch.php?page=" + pageno
							+ "&limit=" + Default.recordDisply + "&propLatitude="
							+ Default.curr_lat + "&propLongitude="
							+ Default.curr_lng + "&radius=5"
							+ "&searchSortType=ph&datatype=json";
				}

				else {

					String search;
					String openhm;
					
					if(Default.openhouse.equals("ON"))
					{
						search = "openHome";
						openhm = "openHome";
					}
					else
					{
						search = "mls";
						openhm = "";
					}
					
					// An address search sends an empty radius; this also clears Default.radius for
					// later requests.
					if (!Default.address.equals(""))
						Default.radius = "";

					// nearadvance searches around the current location with the filters, other
					// sources by address, city, state and zip; commas are stripped from prices, so
					// "250,000" is sent as 250000, and spaces in the type become +.
					if (getIntent().getStringExtra("from").equals("nearadvance")) {
						res = Default.AppUrl + "Web_mlsSearch.php?page="
								+ pageno + "&limit=" + Default.recordDisply
								+ "&propLatitude=" + Default.curr_lat
								+ "&propLongitude=" + Default.curr_lng
								+ "&radius=" + Default.radius + "&maxprice="
								+ Default.maxprice.replaceAll(",", "")
								+ "&minprice="
								+ Default.minprice.replaceAll(",", "")
								+ "&beds=" + Default.beds + "&baths="
								+ Default.baths 
								+ "&search=" + search
								+ "&searchSortType="+Default.orderby 
								+"&searchCriteria="+openhm 
								+"&datatype=json"
								+ "&searchType="
								+ Default.ptype.replaceAll(" ", "+");
					} else {
						res = Default.AppUrl + "Web_mlsSearch.php?page="
								+ pageno + "&limit=" + Default.recordDisply
								+ "&address=" + Default.address + "&city="
								+ Default.city + "&state=" + Default.state
								+ "&zip=" + Default.zip + "&radius="
								+ Default.radius + "&maxprice="
								+ Default.maxprice.replaceAll(",", "")
								+ "&minprice="
								+ Default.minprice.replaceAll(",", "")
								+ "&beds=" + Default.beds + "&baths="
								+ Default.baths + "&search=" + search
								+ "&searchSortType="+Default.orderby 
								+"&searchCriteria="+openhm 
								+"&datatype=json" 
								+ "&searchType="
								+ Default.ptype.replaceAll(" ", "+");
					}
				}

				Log.i("res", res);
				// Shares the single-load flag with the other screens.
				if (LandingPage.isLoading != 1) {
					LandingPage.isLoading = 1;
					new LoadMoreList().execute(res);
				}
			}
		});

		//list_click
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Default.progressDialog(PropertyListing.this, "");
				
				// Each row view carries the picture URLs and the listing id in these text views,
				// and they are passed on to the detail page.
				TextView keep_pic_url = (TextView) view.findViewById(R.id.keep_picurl);
				
				TextView keep_pic_all_url = (TextView) view.findViewById(R.id.keep_pic_allurl);
				TextView terabitz_id = (TextView) view
						.findViewById(R.id.terabitzid);

				list_detail = new Intent(PropertyListing.this,
						DetailPage.class);

				// Favorites open the detail page with from set to favorite and favfrom to favlist;
				// any other list sends an empty from.
				if (Default.KEY_from.equals("favorite")) {
					list_detail.putExtra("from", "favorite");
					list_detail.putExtra("favfrom", "favlist");
				}

				else

				{
					list_detail.putExtra("from", "");
				}		
				
				list_detail.putExtra("picurl", keep_pic_url.getText().toString());
				list_detail.putExtra("allpicurl", keep_pic_all_url.getText().toString());
				list_detail.putExtra("terabitz_id", terabitz_id.getText()
						.toString().trim());

				// GetSummaryResult fetches the summary for the trimmed id and is handed the
				// prepared intent; nothing is fetched while another load holds the flag.
				if (LandingPage.isLoading != 1) {
					LandingPage.isLoading = 1;
					new GetSummaryResult(PropertyListing.this, list_detail)
							.execute(Default.AppUrl
									+ "Web_mlsSearch.php?tid="
									+ terabitz_id.getText().toString().trim()
									+ "&searchFrom=summaryDesc&datatype=json");

				}
			}
		});

		// Renders the page from the intent's response on the main thread once onCreate has
		// returned.
		handler.post(new MyRunnable());

	}

	public void btnHome(View v) {
		Default.homeClick(PropertyListing.this);
	}

	public void getAdvanceView(View v) {

		Intent advance = new Intent(PropertyListing.this, AdvanceSearch.class);
		advance.putExtra("maplist", "1");
		startActivity(advance);
	}

	public void getMapView(View v) {

		// On the first page the map reuses the response already held, and this screen closes.
		if (pageno == 1) {

			Intent listing = new Intent(PropertyListing.this, MapView.class);
			listing.putExtra("response", res_str);
			listing.putExtra("tcount", tcount);
			listing.putExtra("pageno", pageno);
			listing.putExtra("from", getIntent().getStringExtra("from"));
			startActivity(listing);
			finish();
		} else {

			Default.progressDialog(PropertyListing.this, "");

			// Past the first page, all rows loaded so far are asked for again as one page: for
			// pageno 3 and recordDisply 10 the request is page=1&limit=30, so the map gets the
			// same 30 rows.
			String rest = "";
			if (getIntent().getStringExtra("from").equals("openhouse")) {
				rest = Default.Solrurl + "limit=" + pageno
						* Default.recordDisply + "&page=1&searchSortType=ph&openHome=openHome&listpage=1";
			}

			else if (getIntent().getStringExtra("from").equals("near")) {
				rest = Default.AppUrl + "Web_mlsSearch.php?page=1&limit="
						+ pageno * Default.recordDisply + "&propLatitude="
						+ Default.curr_lat + "&propLongitude="
						+ Default.curr_lng + "&radius=5"
						+ "&searchSortType=ph"
						+"&datatype=json";
			} else {
				
				String search;
				String openhm;
				
				if(Default.openhouse.equals("ON"))
				{
					search = "openHome";
					openhm = "openHome";
				}
				else
				{
					search = "mls";
					openhm = "";
				}
				
				if (!Default.address.equals(""))
					Default.radius = "";

				if (getIntent().getStringExtra("from").equals("nearadvance")) {

					rest = Default.AppUrl + "Web_mlsSearch.php?page=1&limit="
							+ pageno * Default.recordDisply + "&propLatitude="
							+ Default.curr_lat + "&propLongitude="
							+ Default.curr_lng + "&radius=" + Default.radius
							+ "&maxprice="
							+ Default.maxprice.replaceAll(",", "")
							+ "&minprice="
							+ Default.minprice.replaceAll(",", "") + "&beds="
							+ Default.beds + "&baths=" + Default.baths 
							+ "&search=" + search
							+ "&searchSortType="+Default.orderby
							+"&searchCriteria="+openhm
							+"&datatype=json"
							+ "&searchType="
							+ Default.ptype.replaceAll(" ", "+");
				} else {
					rest = Default.AppUrl + "Web_mlsSearch.php?page=1&limit="
							+ pageno * Default.recordDisply + "&address="
							+ Default.address + "&city=" + Default.city
							+ "&state=" + Default.state + "&zip=" + Default.zip
							+ "&radius=" + Default.radius + "&maxprice="
							+ Default.maxprice.replaceAll(",", "")
							+ "&minprice=" + Default.minprice.replaceAll(",", "")
							+ "&beds=" + Default.beds + "&baths=" + Default.baths
							+ "&search=" + search
							+ "&searchSortType="+Default.orderby
							+"&searchCriteria="+openhm
							+"&datatype=json"
							+ "&searchType="
							+ Default.ptype.replaceAll(" ", "+");
				}
			}

			if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				new GetPropertyResult(PropertyListing.this, "", pageno, 0)
						.execute(rest, getIntent().getStringExtra("from"));

			}

		}

	}

	/**
	 * Fetches one page in the background. onPostExecute stores its raw JSON in res_str and appends
	 * it through MyRunnable.
	 */
	public class LoadMoreList extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... param) {

			try {
				// On failure the reply is "".
				return Json.parsejson(param[0]);

			} catch (Exception ex) {
				Log.i("error", ex.getMessage().toString());
			}

			return null;
		}

		@Override
		public void onPostExecute(final String result) {

			// The flag is cleared and the dialog dismissed before the result is checked, so a
			// failed load also frees the next tap.
			LandingPage.isLoading = 0;
			Default.progressDialog(PropertyListing.this,"dismiss");
			// A page that did not come is asked again at the next tap; the rows shown stay.
			if (result == null || result.equals("")) {
				pageno--;
				Default.internetError(PropertyListing.this);
				return;
			}
			// res_str now holds only the new page; the rows already in arr_list keep the earlier
			// ones.
			res_str = result;
			handler.post(new MyRunnable());

		}

	}

	/**
	 * Refreshes the range text, then parses res_str and appends its rows to arr_list before
	 * rebuilding the adapter; it runs on the main thread through handler.
	 */
	public class MyRunnable implements Runnable {
		public void run() {

			// The footer goes once the last page is reached, when all results fit in one page, or
			// for favorites, and the text then shows the full count, for example " 1 TO 45 of 45
			// Properties".
			if (pageno == totalpage
					|| tcount <= Default.recordDisply
					|| Default.KEY_from.equals("favorite")) {

				pageset.setText(" 1 TO " + tcount + " of " + tcount
						+ " Properties");
				list.removeFooterView(btnLoadMore);
			} else {
				// The end of the range is pageno * recordDisply. For example, page 2 reads " 1 TO 20
				// of 45 Properties".
				pageset.setText(" 1 TO " + pageno * Default.recordDisply + " of " + tcount
						+ " Properties");
			}

			JSONArray j_arr;
			try {
				j_arr = new JSONArray(res_str);

				for (int d = 0; d < j_arr.length(); d++) {
					// Each JSON object becomes one map that is added only after every field is
					// read; an object missing a key is dropped, and since the exception ends the
					// loop, so are all objects after it.
					hashmap = new HashMap<String, String>();

					JSONObject obj = j_arr.getJSONObject(d);
					hashmap.put(KEY_propprice, obj.getString("price"));
					hashmap.put(KEY_propaddr, obj.getString("address"));
					hashmap.put(KEY_propcsz, obj.getString("dispCSZ"));
					hashmap.put(KEY_propbbs, obj.getString("dispDetails"));
					hashmap.put(KEY_propcurtesy,Default.replaceString(obj.getString("broker")));
					hashmap.put(KEY_propcopyright, obj.getString("copyright"));
					hashmap.put(KEY_proptype, obj.getString("ptype"));
					hashmap.put(KEY_propstatus, obj.getString("status"));
					hashmap.put(KEY_propnhood, obj.getString("nhood_name"));
					hashmap.put(KEY_propmlsno, obj.getString("mlsno"));
					hashmap.put(KEY_officelisting,
							obj.getString("officelisting"));
					hashmap.put(KEY_brokername,
							obj.getString("brokerOfficeName"));
					hashmap.put(KEY_brokerPhone,
							obj.getString("brokerOfficePhone"));
					hashmap.put(KEY_brokerOffPhoto,
							obj.getString("brokerOfficePhoto"));
					hashmap.put(KEY_agentname, obj.getString("agentname"));
					hashmap.put(KEY_agentoffname,
							obj.getString("agentofficename"));
					hashmap.put(KEY_agentPhone, obj.getString("agentphone"));
					hashmap.put(KEY_agentemail, obj.getString("agentemail"));
					hashmap.put(KEY_agentphoto, obj.getString("agentphoto"));
					hashmap.put(KEY_agentDRE, obj.getString("agentDRE"));
					hashmap.put(KEY_datasource, obj.getString("datasource"));
					String tid = "";

					// The id gets the prefix pkt- when the MLS number contains PKT, else mls-; for
					// example mls_terabitzid 123 with mlsno PKT9 gives pkt-123.
					if (obj.getString("mlsno").contains("PKT")) {
						tid = ("pkt-") + obj.getString("mls_terabitzid");
					}

					else {
						tid = ("mls-") + obj.getString("mls_terabitzid");
					}

					hashmap.put(KEY_terabitzid, tid);
					hashmap.put(KEY_source, obj.getString("Source"));
					hashmap.put(KEY_sourcelink, obj.getString("link"));
					hashmap.put(KEY_latitude, obj.getString("latitude"));
					hashmap.put(KEY_longitude, obj.getString("longitude"));
					hashmap.put(KEY_propopendate,obj.getString("detailopendate"));
					
					// The raw picture value is kept as text; only its first entry's url becomes
					// the row image.
					hashmap.put(KEY_all_propImage, obj.getString("picture"));

					JSONArray pic_arr;
					// An empty or NA picture value gives no image; otherwise it is read as an
					// array, and the first entry's url is used, or empty if the array has no
					// entries.
					if (!obj.getString("picture").equals("")
							&& !obj.getString("picture").equals("NA")) {
						pic_arr = obj.getJSONArray("picture");
						if (pic_arr.length() > 0) {
							{
								JSONObject jdata = pic_arr.getJSONObject(0);
								hashmap.put(KEY_propImage, jdata.getString("url"));
							}
						}

						else {
							hashmap.put(KEY_propImage, "");
						}
					}

					else {
						hashmap.put(KEY_propImage, "");
					}

					arr_list.add(hashmap);
				}

			} catch (Exception ex) {
				Log.i("error", ex.getMessage().toString());
			}

			// Setting a new adapter resets the scroll position, so the list state is saved first
			// and restored after, keeping the user's place when rows are appended.
			Parcelable state = list.onSaveInstanceState();
			ItemsAdapter adapter = new ItemsAdapter(PropertyListing.this, arr_list);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			list.onRestoreInstanceState(state);

		}
	}

}
