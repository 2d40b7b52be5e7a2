/*
 * Splash screen that first checks for a network connection. With one, it loads property
 * section/type pairs and broker contact details in the background into static fields, then opens
 * LandingPage after a delay. Without one, it shows an error and a retry button instead.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	ProgressBar progressbar;
	ImageView retry;
	TextView processmessage;
	String data,contactinfo;
	JSONArray propobj;
	static String[] key;
	static String[] value;
	int loading = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		retry = (ImageView) findViewById(R.id.retry);
		processmessage = (TextView) findViewById(R.id.processmessage);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			
			progressbar.setVisibility(View.GONE);
			processmessage.setText(Default.Conn_Error_Message);
			Default.internetError(this);
			retry.setVisibility(View.VISIBLE);
			retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Retry relaunches this activity with its own intent and finishes the current
					// one, so onCreate runs the connection check again.
					Intent intent = getIntent();
				    finish();
				    startActivity(intent);
				}
			});
		}else{
			if (loading != 1) {
				loading = 1;
				new PropertyType().execute();
			}
			
		}
		
		
	}

	// Load property list if device have internet connection
	public class PropertyType extends AsyncTask<String, String, String> {

		// Generate section and type list using json.
		JSONArray proparr = null;

		@Override
		protected String doInBackground(String... val) {
			// If any fetch or parse step throws, the rest of this block is skipped and
			// onPostExecute still runs. LandingPage then opens with whatever values were set by
			// that point, and the broker fields are assigned last.
			try {
				
				// Get section and type list from server
				data = Json.parsejson(Default.AppUrl	+ "Web_mlsSearch.php?fetchST=1&type=json");
				
				//Contact info 
				contactinfo = Json.parsejson(Default.AppUrl	+ "android_mlsSearch.php?value=brokerinfo");
				JSONObject job = new JSONObject(contactinfo);
				
				proparr = new JSONArray(data);
				// key and value are parallel arrays sized to the server list, with index i holding
				// one entry's key and value. The value for key Rentals is also stored, trimmed, in
				// Default.rental_val.
				key = new String[proparr.length()];
				value = new String[proparr.length()];

				for (int i = 0; i < proparr.length(); i++) {
					JSONObject e = proparr.getJSONObject(i);
					key[i] = e.getString("key");
					if(key[i].equals("Rentals")){
						Default.rental_val = e.getString("value").trim();
					}
					value[i] = e.getString("value");
				}

				Default.brokerorgname = job.getString("brkorgname");
				Default.brokerphone = job.getString("brkphone");
				Default.brokeremail = job.getString("brkemail");
				
			} catch (Exception e) {
			}
			return null;
		}

		// After execute open the landing page
		@Override
		public void onPostExecute(String result) {
			
			loading = 0;
			Handler handler  = new Handler();
		    // Waits 3000 ms before opening LandingPage. Finishing this activity means the back
		    // button does not return to the splash screen.
		    handler.postDelayed(new Runnable(){
		        public void run(){
		        	Intent ob = new Intent(MainActivity.this, LandingPage.class);
		            startActivity(ob);
		            finish();
		        }
		    }, 3000);
		}

	}

	
}
