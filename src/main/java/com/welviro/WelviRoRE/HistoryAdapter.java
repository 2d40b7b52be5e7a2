/*
 * Binds saved search history rows to a list view, one map per row, reusing inflated rows through a
 * ViewHolder kept in the view's tag. Each row shows one of three blocks: a "Nearby" label when the
 * "nearby" value is non-empty, otherwise an MLS number when "mlssearch" is non-empty, otherwise
 * the full criteria block. Every map must hold non-null values for the keys compared with equals
 * or matches, or binding throws.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {
	
	LayoutInflater inflater = null;
	Activity activity;
	/**
	 * Reassigned on every getView call to the row being bound; it does not stay tied to one row
	 * between calls.
	 */
	HashMap<String, String> map;
	DatabaseHandler2 db;
	ArrayList<HashMap<String, String>> data = null;
	ImageLoader loader;
	
	public class ViewHolder {
		LinearLayout radius_label;
		LinearLayout mls_label;
		LinearLayout hist_data;
		TextView mlsno_val;
		TextView beds_val;
		TextView nearby_val;
		TextView maxprice_val;
		TextView radius_val;
		TextView openhome_val;
		TextView ptype_val;
		TextView baths_val;
		TextView minprice_val;
		TextView address_val;
		TextView csz_key;
		TextView csz_val;
		TextView search_type_val;
		TextView order_by_val;
	}
	
	public HistoryAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		this.activity = a;
		this.data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = new ImageLoader(this.activity);
		db = new DatabaseHandler2(this.activity);
	}
	
	public int getCount() {
		return data.size();
	}
	
	public Object getItem(int position) {
		return data.get(position);
	}
	
	/**
	 * Positions double as ids, so an id changes whenever rows are inserted or removed before it.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		ViewHolder holder;
		
		map = data.get(position);
		
		// Child views are looked up only for a fresh row; a recycled row reuses its holder, so
		// each branch below has to set every text and visibility it depends on.
		if(vi == null)  {
			vi = inflater.inflate(R.layout.history_row, null);
			holder = new ViewHolder();
			
			holder.radius_label = (LinearLayout) vi.findViewById(R.id.radius_label);
			holder.mls_label = (LinearLayout) vi.findViewById(R.id.mls_label);
			holder.hist_data = (LinearLayout) vi.findViewById(R.id.hist_data);
			
			holder.mlsno_val = (TextView) vi.findViewById(R.id.mlsno_val);
			holder.nearby_val = (TextView) vi.findViewById(R.id.nearby_val);
			holder.beds_val = (TextView) vi.findViewById(R.id.beds_val);
			holder.baths_val = (TextView) vi.findViewById(R.id.baths_val);
			holder.radius_val = (TextView) vi.findViewById(R.id.radius_val);
			holder.openhome_val = (TextView) vi.findViewById(R.id.openhome_val);
			holder.minprice_val = (TextView) vi.findViewById(R.id.minprice_val);
			holder.maxprice_val = (TextView) vi.findViewById(R.id.maxprice_val);
			holder.ptype_val = (TextView) vi.findViewById(R.id.ptype_val);
			holder.address_val = (TextView) vi.findViewById(R.id.address_val);
			holder.csz_key = (TextView) vi.findViewById(R.id.csz_key);
			holder.csz_val = (TextView) vi.findViewById(R.id.csz_val);
			holder.search_type_val = (TextView) vi.findViewById(R.id.search_type_val);
			holder.order_by_val = (TextView) vi.findViewById(R.id.orderby_val);
			
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder) vi.getTag();
		}
		
		holder.search_type_val.setText(map.get("searchtype"));
		
		if (!map.get("nearby").equals("")) {
			// The label depends on searchtype: "rent" and "open" have their own wording, and any
			// other value falls back to the sale label.
			if (map.get("searchtype").equals("rent")) {
				holder.nearby_val.setText("Nearby Homes for Rent");
			} else if (map.get("searchtype").equals("open")) {
				holder.nearby_val.setText("Nearby Open Homes");
			} else {
				holder.nearby_val.setText("Nearby Homes for Sale");
			}
			
			// All three blocks are set so a recycled row shows only one.
			holder.nearby_val.setVisibility(View.VISIBLE);
			holder.mls_label.setVisibility(View.GONE);
			holder.hist_data.setVisibility(View.GONE);
		}
		else if (!map.get("mlssearch").equals("")) {
			holder.mlsno_val.setText(map.get("mlssearch"));
			holder.mls_label.setVisibility(View.VISIBLE);
			holder.nearby_val.setVisibility(View.GONE);
			holder.hist_data.setVisibility(View.GONE);
		}
		else {
			// recycled rows may have hidden the detail block
			holder.hist_data.setVisibility(View.VISIBLE);
			holder.mls_label.setVisibility(View.GONE);
			holder.nearby_val.setVisibility(View.GONE);
			
			holder.beds_val.setText(map.get("beds"));
			holder.baths_val.setText(map.get("baths"));
			holder.openhome_val.setText(map.get("openhome"));
			
			String csz = map.get("csz");
			// Whole-string digit test: "94107" is labelled as a zipcode, while "San Jose, CA" or
			// an empty string is labelled as a location.
			if (csz.matches("\\d+")) {
				holder.csz_key.setText("Zipcode: ");
				holder.csz_val.setText(map.get("csz"));
			} else {
				holder.csz_key.setText("Location: ");
				holder.csz_val.setText(map.get("csz"));
			}
			
			// A street address takes the place of the radius line; a search without one shows its
			// radius instead.
			if (! map.get("address").equals("")) {
				holder.address_val.setText("Street: " + map.get("address"));
				holder.address_val.setVisibility(View.VISIBLE);
				holder.radius_label.setVisibility(View.GONE);
				holder.csz_val.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.radius_val.setText(map.get("radius"));
				holder.radius_label.setVisibility(View.VISIBLE);
				holder.address_val.setVisibility(View.GONE);
				// ShowHistory reads the street even when hidden, so a reused row drops its old one.
				holder.address_val.setText("");
			}
			
			// "Minimum" and "Maximum" are placeholder words shown as they are; any other value
			// gets a dollar sign, so "250000" shows as "$250000".
			if (map.get("minprice").equals("Minimum")) holder.minprice_val.setText(map.get("minprice")); else holder.minprice_val.setText("$" + map.get("minprice"));
			if (map.get("maxprice").equals("Maximum")) holder.maxprice_val.setText(map.get("maxprice")); else holder.maxprice_val.setText("$" + map.get("maxprice"));
			
			holder.ptype_val.setText(map.get("prop_type"));
			holder.order_by_val.setText(map.get("orderby"));
		}

		return vi;
	}
}
