/*
 * Wraps a blocking HTTP GET that returns the response body as a string, plus two helpers that turn
 * a JSON array from such a request into "name-id" strings with "No Preference-0" first.
 */
package com.welviro.WelviRoRE;

import android.util.Log;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Json 
{
	public static String parsejson(String url)
	{
		String result = "";
		try
		{
			// Network I/O, so callers must run this off the main thread, as GetSummaryResult and
			// GetTidDetail do from doInBackground. BasicResponseHandler throws for status codes of
			// 300 and above; that and any other failure yield "".
			DefaultHttpClient hClient = new DefaultHttpClient();
			HttpGet hGet = new HttpGet(url);
			ResponseHandler<String> rHandler = new BasicResponseHandler();
			result = hClient.execute(hGet,rHandler);
			
		}
		catch (Exception exp)
		{}
		return result;
	}	
	
	/**
	 * Static and shared. On a fetch or parse failure null is returned.
	 */
	static String lan_arr[];
	public static String[] fetchAgentlang(String url)
	{
		String langres=Json.parsejson(url);
		
		try
		{
			// An empty body from parsejson fails here and gives null; "[]" gives just {"No
			// Preference-0"}, and [{"language":"Spanish","id":"3"}] gives {"No
			// Preference-0","Spanish-3"}.
			JSONArray jArray=new JSONArray(langres);
			lan_arr=new String[jArray.length()+1];
			lan_arr[0]="No Preference-0";
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject json_data=jArray.getJSONObject(i);
				lan_arr[i+1]=(json_data.getString("language")+"-"+json_data.getString("id"));
			}
		}
		
		catch(Exception exp)
		{
			lan_arr=null;
			Log.e("language_error",exp.getMessage().toString());
		}	
		return lan_arr;
	}
	
	 static String off_arr[];
	 
	
	 public static String[] getAgtOffice(String url) 
	 {
		  String offlist="";
		  Log.i("url=>",url);

		  offlist=Json.parsejson(url);
		  try
		  {

			  JSONArray jArray=new JSONArray(offlist);
			  // Same layout as lan_arr: slot 0 is "No Preference-0", then "officename-officeid".
			  // On failure null is returned.
			  off_arr=new String[jArray.length()+1];
			  off_arr[0]="No Preference-0";
			  for(int o=0;o<jArray.length();o++)
			  {
				  JSONObject je=jArray.getJSONObject(o);
				  off_arr[o+1]=(je.getString("officename")+"-"+je.getString("officeid"));
			  }
		  }
		  catch(Exception exp)
		  {
			  off_arr=null;
			  Log.e("log_tag","Error parsing data "+exp.toString());
		  }
		  return off_arr;
	 }

}
