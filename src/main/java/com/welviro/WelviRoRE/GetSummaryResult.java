/*
 * Fetches a property's summary JSON in the background, turns its first object into a description
 * and a flat "Label:value" summary string, and stores both as extras on the caller's intent. Once
 * that finishes, onPostExecute chains a GetTidDetail task on the same intent, so the detail screen
 * starts only after both requests have run. Results pass from the background phase to the
 * main-thread phase through instance fields, not through the task's return value.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSummaryResult extends AsyncTask<String , String , String>
{
	String content;
	JSONObject j_obj;
	JSONArray summary_desc_js_arr = null;
	String description;
	
	Activity activity;
	Intent _intent;
	
	public GetSummaryResult(Activity act, Intent intent)
	{
		activity = act;
		_intent = intent;
	}
	
	/**
	 * Raw JSON keys to look for. key_arr_val holds the display label at the same index, so both
	 * arrays must be edited together in matching order, and key_arr_val must be at least as long
	 * as key_arr, whose length bounds the loop.
	 */
	String key_arr[] = new String[]{"appliance"	,
			  "architecturestyle",
			  "attic",
			  "barbecuearea",
			  "basement",
			  "buildingunitcount",
			  "cableready"	,
			  "cellingfan",
			  "condofloornumber",
			  "coolingsystem",
			  "deck",
			  "disabledaccess",
			  "dock",
			  "doorman",
			  "doublepanelwindows" ,
			  "elevator",
			  "exteriortype"	,
			  "fencing",
			  "fireplace",
			  "floorcovering",
			  "garden",
			  "gatedentry",
			  "greenhouse",
			  "heatingfuel"	,
			  "heatingsystem"  ,
			  "horseproperty",
			  "hottubspa",
			  "intercom",
			  "interior",
			  "jettedbathtub" ,
			  "lawn" ,
			  "laundary",
			  "legaldescription",
			  "LOT DESCRIPTION" ,
			  "LOT SIZE",
			  "newcontruction",
			  "numfloors"	,
			  "numparkingspaces",
			  "parkingtype",
			  "patio",
			  "pond" ,
			  "pool",
			  "porch",
			  "rooftype",
			  "roomcount"	,
			  "rvparking" ,
			  "sauna",
			  "securitysystem",
			  "skylight"   ,
			  "sprinklersystem",
			  "SQFT FINISHED AND HEATED",
			  "taxyear",
			  "taxamount",
			  "vaultedcelling",
			  "viewtype",
			  "water",
			  "waterfront",
			  "wetbar",
			  "wired",
			  "yearremodeled",
			  "zoning"};
	
	
	String key_arr_val[] = new String[]{"Appliance",
			  "Architecture Style",
			  "Attic",
			  "Barbecue Area",
			  "Basement",
			  "Building Unit Count",
			  "Cable Ready"	,
			  "Celling Fan",
			  "Condo Floor No.",
			  "Cooling System",
			  "Deck",
			  "Disabled Access",
			  "Dock",
			  "Doorman",
			  "Double Panel Windows" ,
			  "Elevator",
			  "Exterior Type"	,
			  "Fencing",
			  "Fire Place",
			  "Floor Covering",
			  "Garden",
			  "Gated Entry",
			  "Green House",
			  "Heating Fuel"	,
			  "Heating System"  ,
			  "Horse Property",
			  "Hot Tub Spa",
			  "Intercom",
			  "Interior",
			  "Jetted Bathtub" ,
			  "Lawn" ,
			  "Laundary",
			  "Legal Description",
			  "Lot Description" ,
			  "Lot Size",
			  "New Contruction",
			  "Num Floors"	,
			  "Num Parking Spaces",
			  "Parking Type",
			  "Patio",
			  "Pond" ,
			  "Pool",
			  "Porch",
			  "Roof Type",
			  "Room Count"	,
			  "RV Parking" ,
			  "Sauna",
			  "Security System",
			  "Sky Light"   ,
			  "Sprinkler System",
			  "Square Feet",
			  "Tax Year",
			  "Tax Amount",
			  "Vaulted Celling",
			  "View Type",
			  "Water",
			  "Water Front",
			  "Wetbar",
			  "Wired",
			  "Year Remodeled",
			  "Zoning"};
	
	/**
	 * Accumulates "_Label:value" pieces; stays "" when nothing qualifies or the parse fails before
	 * the loop.
	 */
	String sum_value ="" ;
	
	@Override
	protected String doInBackground(String... param) 
	{
		try
		{
			content=Json.parsejson(param[0]);
			
			summary_desc_js_arr =new JSONArray(content);
			
			j_obj =summary_desc_js_arr.getJSONObject(0);
			
			// A missing "description" key throws here, so the loop is skipped and sum_value stays
			// empty.
			description =j_obj.getString("description");
			
			// Keys that are absent, or whose value is "" or "0", are skipped. For example
			// {"attic":"Yes","deck":"0","pool":"Yes"} builds "_Attic:Yes_Pool:Yes".
			for(int h=0;h<key_arr.length;h++)
				if((j_obj.has(key_arr[h]))&&(!j_obj.getString(key_arr[h]).equals(""))&&(!j_obj.getString(key_arr[h]).equals("0")))
					sum_value +="_"+(key_arr_val[h]+":"+j_obj.getString(key_arr[h]));
			
			// Drops the leading separator, giving "Attic:Yes_Pool:Yes" for the example above; on
			// an empty string it changes nothing.
			sum_value = sum_value.replaceFirst("_", "");
		}
		catch(Exception exp)
		{}
		
		// The real results live in description and sum_value; any exception above, including the
		// one from an empty body returned by Json.parsejson, is swallowed and leaves them as they
		// were at that point.
		return null;
	}
	
	protected void onPostExecute(String tabDetail) 
	{
		LandingPage.isLoading = 0;
		_intent.putExtra("description", description);
		_intent.putExtra("summary", sum_value);
		
			if (LandingPage.isLoading != 1) 
			{
				LandingPage.isLoading = 1;

				GetTidDetail tid_result = new GetTidDetail(activity, _intent);
				// The loading flag stays at 1 while GetTidDetail runs, and that task resets it to
				// 0. The intent must carry a "terabitz_id" extra, which is trimmed into the tid
				// query parameter.
				tid_result.execute(Default.AppUrl+"Web_mlsSearch.php?tid="+_intent.getStringExtra("terabitz_id").trim()+"&datatype=json");
			}
	}
}
