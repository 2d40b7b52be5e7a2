/*
 * Fetches the agent list URL built by AgentSearch.showAgent off the UI thread. Then, on the UI
 * thread, it clears LandingPage.isLoading and does one of two things: it reports "No Agents
 * Found." when the response contains "error" anywhere, or it opens AgentList with the raw response
 * and the office label.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class Agtlistasync extends AsyncTask<String, String, String> {
	Activity act;
	String list_str,office_str;

	public Agtlistasync(Activity cc,String off_str)
	{
		act=cc;
		office_str = off_str;
	}


	protected String doInBackground(String... param) {
       
		Log.i("here",param[0]);
		
		try {
			list_str = Json.parsejson(param[0]);
		} catch (Exception e) {
		}

		return null;
	}


	public void onPostExecute(String result) {

		LandingPage.isLoading=0;
		if(list_str.indexOf("error")!=-1)
		{
			Default.progressDialog(act, "dismiss");
			Default.error("No Agents Found.", act);

		}
		else
		{

			Intent agtlistintent = new Intent(act, AgentList.class);
			agtlistintent.putExtra("list_str",list_str);
			agtlistintent.putExtra("office_str",office_str);
			act.startActivity(agtlistintent);
			Default.progressDialog(act, "dismiss");
		}
	}
}
