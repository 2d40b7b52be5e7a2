/*
 * Waits for a location fix, saves it in Default as the current coordinates, stops further updates
 * and starts one property search around that point through GetPropertyResult. When from is empty,
 * the search uses a fixed radius of 5 and is shaped by the near text. Otherwise the
 * comma-separated content string supplies the advanced filters. The search is sent only when
 * LandingPage.isLoading is not already 1, and the listener then sets that flag itself. Provider on
 * and off changes only show a toast.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

class MyLocationListener implements LocationListener {

    Activity	mContext;
    
    String	content;
    String	search;
    String mfrom;
    String openhm;
    String ptype = "";
    String _neartext;
    
    public MyLocationListener(Activity context,String data,String from,String neartext) {
        
        mContext = context;
        content = data;
        mfrom = from;
        _neartext = neartext;
    }

    public void onLocationChanged(Location location) {

    	if (location != null) {
    		
    		
    		Log.i("LOCATION CHANGED", location.getLatitude() + "");
            Log.i("LOCATION CHANGED", location.getLongitude() + "");
            
            Default.curr_lat = String.valueOf(location.getLatitude());
			Default.curr_lng = String.valueOf(location.getLongitude());
    		
            
            // Updates are removed and the shared manager cleared, so later fixes do not start more
            // searches.
            Default.lm.removeUpdates(this);
            Default.lm = null;
            
            // If another load holds the flag, the coordinates are still saved but no search is
            // sent.
            if (LandingPage.isLoading != 1) {
				LandingPage.isLoading = 1;
				
				
				if(mfrom.equals(""))
				{
					
					// Only "rent" sets a search type; for any other text ptype keeps its initial
					// empty value, so searchType is sent blank.
					if(_neartext.equals("rent"))
						ptype = Default.rental_val.replaceAll(" ", "+");
					
					if(_neartext.equals("open"))
					{
						search = "openHome";
						openhm = "openHome";
					}
					else
					{
						search = "mls";
						openhm = "";
					}
					new GetPropertyResult(mContext, "",1,0).execute(
							Default.AppUrl + "Web_mlsSearch.php?page=1&limit="
							+ Default.recordDisply
							+ "&propLatitude=" + Default.curr_lat
							+ "&propLongitude=" + Default.curr_lng
							+ "&radius=5"
							+ "&searchSortType=ph"
							+"&datatype=json&searchCriteria="+openhm 
							+"&search="+search
							+ "&searchType="
							+ ptype,_neartext);
					
				}
				else
				{
						// content must hold at least eight comma-separated fields: 0 max price, 1
						// radius, 2 open-house flag, 3 property type, 4 baths, 5 min price, 6
						// beds, 7 sort order.
						final String[] content_arr = content.split(",");
						
						if(content_arr[2].equals("ON"))
						{
							search = "openHome";
							openhm = "openHome";
						}
						else
						{
							search = "mls";
							openhm = "";
						}
						new GetPropertyResult(mContext, "",1,0).execute(
								Default.AppUrl + "Web_mlsSearch.php?page=1&limit="
								+ Default.recordDisply
								+ "&propLatitude=" + Default.curr_lat
								+ "&propLongitude=" + Default.curr_lng
								+ "&radius=" + content_arr[1]
								+ "&maxprice=" + content_arr[0]						
								+ "&minprice=" + content_arr[5]
								+ "&beds=" + content_arr[6]
								+ "&baths=" + content_arr[4]
								+ "&search=" + search
								+ "&searchSortType="+content_arr[7]
								+"&searchCriteria="+openhm 
								+"&datatype=json"
								+ "&searchType="
								+ content_arr[3].replaceAll(" ", "+") ,"nearadvance");
					
			}
				
    		}
    	}

    	
    }
    
    

    public void onProviderDisabled(String provider) {
    	Toast.makeText(mContext, "Gps Disabled", Toast.LENGTH_LONG).show();
    }

    public void onProviderEnabled(String provider) {
    	Toast.makeText(mContext, "Gps Enabled", Toast.LENGTH_LONG).show();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

	
}
