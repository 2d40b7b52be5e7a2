/*
 * Lets the user search agents by name, language and office. onCreate reads parallel label and
 * value arrays for languages and offices from the intent, and opendiolog stores the picked
 * position in lang_pos or off_pos. Each edit of the name box starts a GetAgentName lookup, whose
 * results fill the dropdown while the static watchflag is true. showAgent turns the stored
 * positions and the typed name into a list URL and hands it to Agtlistasync, guarded by
 * LandingPage.isLoading.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentSearch extends Activity{

	AutoCompleteTextView agentname;
	RelativeLayout agtlanglay,agtofficelay;
	TextView agtlangtxt,agtoffice;
	ImageView agent_name_close;

	/**
	 * Parallel arrays: the dialogs list the key labels, and showAgent sends the value at the same
	 * index, e.g. picking position 2 of lang_key sends lang_val[2].
	 */
	String[] lang_key,lang_val,office_key,office_val;
	
	ArrayAdapter<String> aAdapter;
	/**
	 * When false, lookup results no longer replace the dropdown adapter. It is cleared after a
	 * suggestion is picked and set again by cleartext, the delete key or a new screen. Because it
	 * is static, all instances share it.
	 */
	public static boolean watchflag = true;

	List<String> suggest;

	AlertDialog alertdialog;

	/**
	 * Positions of the picked language and office; both start at 0, so without a pick showAgent
	 * sends the first entry of each value array.
	 */
	int lang_pos = 0,off_pos=0;

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.agentsearch);

		agent_name_close = (ImageView)findViewById(R.id.agent_name_close);
		lang_key = this.getIntent().getStringArrayExtra("lang_key");
		lang_val = this.getIntent().getStringArrayExtra("lang_val");

		office_key = this.getIntent().getStringArrayExtra("office_key");
		office_val = this.getIntent().getStringArrayExtra("office_val");

		

		agentname = (AutoCompleteTextView)findViewById(R.id.agentname);
		agtlanglay = (RelativeLayout)findViewById(R.id.agtlanglay);
		agtofficelay = (RelativeLayout)findViewById(R.id.agtofficelay);

		agtlangtxt = (TextView)findViewById(R.id.agtlangtxt);
		agtlanglay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opendiolog(lang_key,1);
			}
		});


		agtoffice = (TextView)findViewById(R.id.agtofficetxt);

		agtofficelay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opendiolog(office_key,2);
			}
		});

		suggest = new ArrayList<String>();	
		watchflag = true;

		// Android treats a threshold of 0 as 1, so suggestions can drop down from the first typed
		// character.
		agentname.setThreshold(0);	

		agentname.addTextChangedListener(mTextWatcher);

		agentname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Picking a suggestion sets the box text, which fires the watcher and a new
				// lookup; clearing watchflag keeps that lookup's results from replacing the
				// dropdown.
				InputMethodManager im = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);	
				watchflag = false;
			}	
		});	
	}

	/**
	 * Index 1 means language and 2 means office; any other index gives an untitled list whose
	 * clicks only close it. The click handler closes the dialog through the alertdialog field,
	 * which is set just before show.
	 */
	public void opendiolog(String[] arrkey,final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (index) {
		case 1:  builder.setTitle("Select Language Preference"); break;
		case 2:  builder.setTitle("Select Agent Office"); break;
		default:   break;
		}

		ListView modeList = new ListView(this);
		// The list shows arrkey, but the click handler reads lang_key or office_key by position,
		// so callers pass those same arrays to keep labels and positions aligned.
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.sorttext, R.id.text1, arrkey);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				switch (index) {
				case 1:  
					lang_pos = position;
					agtlangtxt.setText(lang_key[position]);
					break;
				case 2:   
					off_pos = position;
					agtoffice.setText(office_key[position]);
					break;
				default:   break;
				}

				alertdialog.dismiss();
				
			}

		});

		builder.setView(modeList);

		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}
				);

		alertdialog = builder.create();
		alertdialog.show();

	}


	public void btnBack(View v)
	{
		finish();
	}
	public void btnHome(View v)
	{
		Default.homeClick(this);
	}

	public void showAgent(View v){

		Default.progressDialog(this, "");
		Default.agtlang = lang_val[lang_pos];
		Default.agtname = agentname.getText().toString();
		Default.agtoffval = office_val[off_pos];
		
		// Any office other than "0" overrides the other filters: e.g. office value "12" sends
		// language=0, an empty agentname and office=12.
		if(!Default.agtoffval.equals("0"))
		{
			Default.agtlang ="0";
			Default.agtname = "";

		}
		// The name is encoded, e.g. "Ann Lee" becomes "Ann%20Lee".
		String urlstr = Default.AppUrl+"android_mlsSearch.php?value=agentlist&page=0&limit="+Default.agtRecord+"&language="+Default.agtlang+"&agentname="+Uri.encode(Default.agtname)+"&office="+Default.agtoffval;

		Log.i("urlstr",urlstr);

		// While isLoading is 1 a repeat tap starts no second request; Agtlistasync resets it to 0
		// when it finishes.
		if(LandingPage.isLoading!=1){

			LandingPage.isLoading=1;
			new Agtlistasync(this,office_key[off_pos]).execute(urlstr);

		}
	}


	public void cleartext(View v){
		// Set before clearing so the lookup that the empty text triggers may update the dropdown
		// again.
		watchflag = true;
		agentname.setText("");
	}

	public TextWatcher mTextWatcher = new TextWatcher() {

		// Each change starts its own task and earlier ones are not cancelled, so whichever
		// finishes last decides the list shown.
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String newText=s.toString();// Refer this as autocomplete string
			new GetAgentName().execute(newText);

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if(s.length()>0){
				agent_name_close.setVisibility(View.VISIBLE);
			}
			else
				agent_name_close.setVisibility(View.INVISIBLE);
		}
	}; 

	/**
	 * Does all its work in doInBackground and returns null; the adapter change is posted with
	 * runOnUiThread because views may only be touched on the UI thread.
	 */
	public class GetAgentName extends AsyncTask<String, String, String> {
		String newText;
		public GetAgentName() {
			super();
		}
		@Override
		protected String doInBackground(String... key) {
			// Trims and encodes the text, e.g. " Ann Lee " becomes "Ann%20Lee".
			newText=key[0];
			newText = newText.trim();
			newText = Uri.encode(newText);
			String url = Default.Domainurl + "/getAgents.php?limit=10&page=agent&showAgents=mobile&agtName="+newText;

			String results=null;
			try {

				results	= Json.parsejson(url);
				// An empty response leaves the dropdown as it is. If fetching or parsing throws,
				// the error is dropped and the code below shows whatever suggest then holds: the
				// earlier list, or a new one filled up to the failing entry.
				if(results.equals("")){
					return null;
				}
				JSONArray jarrauto = new JSONArray(results);
				// Earlier suggestions are replaced, not merged, by a new list: the one the shown
				// adapter holds is not changed off the UI thread.
				suggest = new ArrayList<String>();
				for(int i=0;i<jarrauto.length();i++){
					JSONObject job_auto = jarrauto.getJSONObject(i);
					suggest.add(Default.replaceString(job_auto.getString("agtname")));

				}

			} catch (Exception e3) { }
			// Captured so the runnable shows this task's list even if another task reassigns
			// suggest before it runs.
			final List<String> shown = suggest;
			if(watchflag)
				runOnUiThread(new Runnable() {

					public void run() {
						// this action have to be in UIThread
						aAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.sorttext, R.id.text1, shown);
						agentname.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();

					}
				});							
			return null;
		}

	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent msg) {

		// Backspace turns suggestion refresh back on after a pick.
		if (keyCode==KeyEvent.KEYCODE_DEL)
		{
			watchflag = true;
		}
		else if (keyCode==KeyEvent.KEYCODE_BACK) {
			Default.homeClick(this);
		}
		return false;
	} 
}
