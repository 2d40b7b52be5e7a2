package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Loads the language and office lists, splits them into parallel key/value arrays, then opens
 * AgentSearch with those arrays as extras.
 */
public class Agentasync extends AsyncTask<String, String, String> {
	
	Activity act;
	String[] lang_arr,lang_key,lang_val,office_arr,office_key,office_val;
	String lang_str,office_str;
	
	public Agentasync(Activity cc)
	{
		act=cc;
	}
	
	protected String doInBackground(String... param) {

		try {
			// Get Agent Language
				lang_arr =Json.fetchAgentlang(Default.AppUrl+"android_mlsSearch.php?value=agentlang");
				lang_key= new String[lang_arr.length];  lang_val= new String[lang_arr.length];
				for(int l=0;l<lang_arr.length;l++)
				{
					// Each entry is "key-value", e.g. "English - 3" gives "English" and "3". It is
					// split at its last dash, so a name may hold dashes of its own.
					String[] lang_key_val=lang_arr[l].split("-(?=[^-]*$)");
				
					    lang_key[l]=lang_key_val[0].trim();
					    lang_val[l]=lang_key_val[1].trim();
				 }
				
				office_arr =Json.getAgtOffice(Default.AppUrl+"android_mlsSearch.php?value=agentoffice");
				office_key= new String[office_arr.length];  office_val= new String[office_arr.length];
				for(int m=0;m<office_arr.length;m++)
				{
					String[] off_key_val=office_arr[m].split("-(?=[^-]*$)");
				
					    office_key[m]=off_key_val[0].trim();
					    office_val[m]=off_key_val[1].trim();
				 }
				
			
		} catch (Exception e) {
			// The lists did not come whole: AgentSearch is not opened without them.
			return "failed";
		}
		 
        return null;
    }

    
    public void onPostExecute(String result) {
		LandingPage.isLoading=0;
		if(result!=null){
			Default.progressDialog(act, "dismiss");
			Default.internetError(act);
			return;
		}
		Intent agtintent = new Intent(act, AgentSearch.class);

		agtintent.putExtra("lang_key",lang_key);
		agtintent.putExtra("lang_val",lang_val);
		agtintent.putExtra("office_key",office_key);
		agtintent.putExtra("office_val",office_val);
		
		act.startActivity(agtintent);
		
		Default.progressDialog(act, "dismiss");
     }
}
