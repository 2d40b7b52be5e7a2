/*
 * Downloads the raw listing detail for the given URL and attaches it to the intent as
 * "detail_result", then on the main thread starts that intent, closes the calling activity when
 * Default.KEY_from is "favorite", and dismisses the progress dialog.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

public class GetTidDetail extends AsyncTask<String , String , String>
{
	String content;
	
	Activity activity;
	Intent _intent;
	
	public GetTidDetail(Activity act, Intent intent)
	{
		activity = act;
		_intent = intent;
	}
	
	@Override
	protected String doInBackground(String... param) 
	{
		content=Json.parsejson(param[0]);
		_intent.putExtra("detail_result",content);
		return null;
	}
	
	protected void onPostExecute(String tabDetail) 
	{
		LandingPage.isLoading = 0;
		activity.startActivity(_intent);
		
		if(Default.KEY_from.equals("favorite"))
			activity.finish();
		
		Default.progressDialog(activity,"dismiss");
	}
}
