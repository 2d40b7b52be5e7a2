/*
 * Lists the saved searches in LandingPage.history, newest first, and reruns one when it is tapped.
 * onCreate copies each History item into a map under the KEY_ constants for HistoryAdapter to
 * render. The click handler reads the values back from the tapped row's TextViews, not from the
 * maps. Depending on the row's search type, it starts a location search through
 * Default.getCurLocation, starts an MLS lookup, or rebuilds the advanced search into Default's
 * static fields and starts a GetPropertyResult query.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ShowHistory extends Activity {
	ListView history_list;
	/**
	 * Map keys for each row's values; every map handed to HistoryAdapter uses exactly these keys.
	 */
	static final String KEY_Addrees = "address";
	static final String KEY_Csz = "csz";
	static final String KEY_mlssearch = "mlssearch";
	static final String KEY_Beds = "beds";
	static final String KEY_Baths = "baths";
	static final String KEY_Min_Price = "minprice";
	static final String KEY_Max_Price = "maxprice";
	static final String KEY_Radius = "radius";
	static final String KEY_OpenHome= "openhome";
	static final String KEY_Ptype = "prop_type";
	static final String KEY_NearBy = "nearby";
	static final String KEY_Searchtype = "searchtype";
	static final String KEY_Orderby = "orderby";
	/**
	 * One map per saved search, in reverse order of LandingPage.history.
	 */
	ArrayList<HashMap<String, String>> hi_arr_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		history_list = (ListView) findViewById(R.id.history_list);
		history_list.setDividerHeight(0);
		
		hi_arr_list = new ArrayList<HashMap<String, String>>();
		// Walks backwards so the most recently added search appears at the top; an empty history
		// gives an empty list.
		for(int i=LandingPage.history.size()-1; i>=0; i--)
		{
			HashMap<String, String> hmap = new HashMap<String, String>();
			History item = LandingPage.history.get(i);
			
			// Turns stored '+' separators back into spaces for display; the '+' is escaped because
			// replaceAll takes a regular expression.
			hmap.put(KEY_Addrees, item.getAddress().replaceAll("\\+", " "));
			hmap.put(KEY_Csz, item.getCsz().replaceAll("\\+", " "));
			hmap.put(KEY_mlssearch, item.getMls());
			hmap.put(KEY_Beds, item.getBeds());
			hmap.put(KEY_Baths, item.getBaths());
			hmap.put(KEY_Min_Price, item.getMinPrice());
			hmap.put(KEY_Max_Price, item.getMaxPrice());
			hmap.put(KEY_Radius, item.getRadius());
			hmap.put(KEY_OpenHome, item.getOpenhome());
			hmap.put(KEY_Ptype, item.getPtype());
			hmap.put(KEY_NearBy, item.getNearby());
			hmap.put(KEY_Searchtype, item.getSearchtype());
			hmap.put(KEY_Orderby, item.getOrderby());
			hi_arr_list.add(hmap);
		}
		
		HistoryAdapter adapter = new HistoryAdapter(this, hi_arr_list);
		adapter.notifyDataSetChanged();
		history_list.setAdapter(adapter);
		
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Default.progressDialog(ShowHistory.this, "");
				TextView searchtypeval = (TextView) view.findViewById(R.id.search_type_val);
				// The row's search type text picks the action: "sell", "rent" and "open" start a
				// location search in that mode, "mlsnosearch" looks up one listing number, and
				// anything else reruns an advanced search.
				if(searchtypeval.getText().toString().equals("sell"))
				{
					Default.getCurLocation(ShowHistory.this, "", "", "sell");
				}
				else if(searchtypeval.getText().toString().equals("rent"))
				{
					Default.getCurLocation(ShowHistory.this, "", "", "rent");
				}
				else if(searchtypeval.getText().toString().equals("open"))
				{
					Default.getCurLocation(ShowHistory.this, "", "", "open");
				}
				else if(searchtypeval.getText().toString().equals("mlsnosearch"))
				{
					
					TextView mls_no = (TextView) view.findViewById(R.id.mlsno_val);
					 
					// A request starts only when isLoading is not already 1, and the flag is set
					// first, so repeat taps start nothing while it stays 1.
					if (LandingPage.isLoading != 1) {
						LandingPage.isLoading = 1;
						String hist_res = Default.AppUrl + "Web_mlsSearch.php?mlsno="+mls_no.getText().toString()+"&datatype=json";
						new GetPropertyResult(ShowHistory.this,"",1,0).execute(hist_res,"historymls");
						}
					
				}
				else{

					String cityval = "", stateval = "", zipval = "",maxprice = null,minprice = null,beds = null,baths = null,ptype = "";
					
					TextView address_val = (TextView) view.findViewById(R.id.address_val); 
					 
					TextView csz_key = (TextView) view.findViewById(R.id.csz_key); 
					 
					TextView csz_val = (TextView) view.findViewById(R.id.csz_val); 
					TextView beds_val = (TextView) view.findViewById(R.id.beds_val);
					TextView baths_val = (TextView) view.findViewById(R.id.baths_val);
					
					TextView minprice_val = (TextView) view.findViewById(R.id.minprice_val);
					TextView maxprice_val = (TextView) view.findViewById(R.id.maxprice_val);
					TextView radius_val = (TextView) view.findViewById(R.id.radius_val);
					TextView openhome_val = (TextView) view.findViewById(R.id.openhome_val);
					TextView ptype_val = (TextView) view.findViewById(R.id.ptype_val);
					TextView orderby_val = (TextView) view.findViewById(R.id.orderby_val);
					// The displayed sort label must appear in Default.sort_key, because an index
					// of -1 would throw when Default.sort_val is read below.
					int order_pos = (Arrays.asList(Default.sort_key).indexOf(orderby_val.getText().toString()));
					
					
					String address = address_val.getText().toString().trim();
					
					if(!address.equals("")){
						// Drops the first eight characters of the displayed address, so any
						// non-empty address text must be at least that long.
						address = address.substring(8);
					}
					Default.address = Uri.encode(address);
					
					String cszval = csz_val.getText().toString().trim();
					// Defaults used when a row shows a placeholder: no maximum price, and zero for
					// minimum price, beds and baths.
					maxprice = "";
					minprice = "0";
					beds = "0";
					baths = "0";

					String radius = radius_val.getText().toString();
					if(!radius.equals("")){
						// Keeps the first word only, so "5 miles" becomes "5".
						radius = radius.split(" ")[0];
					}
					Default.radius = radius;
					
					// A key label containing "Zipcode" means the whole value is a zip. Otherwise
					// "Austin, TX" splits into city "Austin" and state "TX", and text without a
					// comma is taken as the city alone.
					if (csz_key.getText().toString().contains("Zipcode")) {
						zipval = cszval;
					} else {
						if (cszval.contains(",")) {
							String[] csz_arr = cszval.trim().split(",");
							cityval = csz_arr[0].trim();
							stateval = csz_arr[1].trim();
						} else {
							cityval = cszval;
						}
					}
					Default.city = cityval.replace(" ", "+");
					Default.state = stateval;
					Default.zip = zipval;
 					String search = "";
					String openhm = "" ;
					// With open homes "ON", both search and searchCriteria become "openHome";
					// otherwise search is "mls" and the criteria are empty.
					if(openhome_val.getText().toString().equals("ON"))
					{
						search = "openHome";
						openhm ="openHome";
					}
					else
					{
						search = "mls";
						openhm ="";
					}
					// The type label must be found in MainActivity.key unless it is "All"; "All"
					// leaves ptype empty, and the value at pos is never read.
					int pos = Arrays.asList(MainActivity.key).indexOf(ptype_val.getText().toString()); 
					if(!ptype_val.getText().toString().equals("All")) {
						
					ptype = MainActivity.value[pos];
					
					}
					 Default.ptype = ptype;
					 
					// "Maximum", "Minimum" and "Any" are placeholders meaning unset. A '$' is
					// stripped here, and commas are stripped where the query is built, so
					// "$250,000" is sent as "250000".
					if(!maxprice_val.getText().toString().equals("Maximum"))
					{
						maxprice = maxprice_val.getText().toString();
					}
					Default.maxprice = maxprice.replace("$", "");
					
					if(!minprice_val.getText().toString().equals("Minimum"))
					{
						minprice = minprice_val.getText().toString();
					}
					Default.minprice = minprice.replace("$", "");
					
					if(!beds_val.getText().toString().equals("Any"))
					{
						beds = beds_val.getText().toString();
					}
					Default.beds = beds;
					
					if(!baths_val.getText().toString().equals("Any"))
					{
						baths = baths_val.getText().toString();
					}
					Default.baths = baths;
					
 
					Default.orderby = Default.sort_val[order_pos];
					// A city of "Near By Search" sends the criteria as one comma-joined string.
					// The fields are max price, radius, open home, type, baths, min price, beds
					// and sort, and the commas are removed from prices first so they do not split
					// into extra fields.
					if (cityval.equals("Near By Search")) {
	 
						String data = Default.maxprice.replaceAll(",", "") + "," + radius
							+ "," + openhome_val.getText().toString() + ","
							+ ptype + "," + baths
							+ "," + Default.minprice.replaceAll(",", "") + "," + beds+","+Default.sort_val[order_pos];
						Default.getCurLocation(ShowHistory.this, data,
							"advance_nearby", "");
					} else {
							if (LandingPage.isLoading != 1) {
								LandingPage.isLoading = 1;
								// Page 1 of an advanced search, limited to Default.recordDisply
								// results, built from the Default fields set just above.
								String hist_res = Default.AppUrl + "Web_mlsSearch.php?page=1&limit="+Default.recordDisply+"&address="+Default.address.replaceAll(" ", "+")+"&city="+Default.city.replace(" ","+")+"&state="+Default.state+"&zip="+Default.zip+"&radius="+Default.radius
										+"&maxprice="+Default.maxprice.replaceAll(",", "")+"&minprice="+Default.minprice.replaceAll(",", "")+"&beds="+Default.beds+"&baths="+Default.baths+"&search="+search+"&searchSortType="+Default.orderby+"&searchCriteria="+openhm+"&datatype=json&searchType="+Default.ptype.replaceAll(" ", "+");
								new GetPropertyResult(ShowHistory.this,"",1,0).execute(hist_res,"advanced");
								}
						}
				}
			}
		});
		
	}
	public void btnBack(View v) {
		finish();
	}
	public void btnHome(View v) {
		Default.homeClick(this);
	}
}
