/*
 * Collects the filters for a property search: price range, beds, baths, property type, radius,
 * open house, sort order, street address and city/state/zip. These are read from the shared
 * Default fields on start and written back when a search runs. Each change in the city field
 * starts a GetAutocomplete task, which fetches suggestions and puts a new adapter on the UI
 * thread. getProperty saves a history entry, copies the filters into Default, then GetProperty
 * resolves the city through getCSZ.php and builds the listing URL passed to GetPropertyResult. The
 * current-location link instead packs the filters into one comma-separated string for
 * Default.getCurLocation.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvanceSearch extends Activity{
	
	/**
	 * data holds the latest raw autocomplete reply; res holds the listing URL built by
	 * GetProperty, or null when the city lookup did not return status "0".
	 */
	String data,res;
	ToggleButton openhouse;
	EditText address;
	AlertDialog  alertdialog;
	/**
	 * isLoading is 1 while a GetProperty task runs. sortpos indexes Default.sort_val,
	 * Default.sort_key and sort_show_val together. pageno is sent as the page number and stays 1
	 * in this class.
	 */
	int isLoading=0,sortpos=0,pageno=1;
	/**
	 * Both arrays have 12 entries, with maxval shifted one step up: maxval[i] equals minval[i+1],
	 * so "Minimum" is minval[0] and "Maximum" is maxval[11].
	 */
	String[] minval = { "Minimum", "50,000", "100,000", "200,000","300,000", "500,000","750,000", "1,000,000","2,000,000", "3,000,000","4,000,000", "5,000,000"};
	String[] maxval = { "50,000", "100,000", "200,000","300,000", "500,000","750,000", "1,000,000","2,000,000", "3,000,000","4,000,000", "5,000,000", "Maximum"};
	/**
	 * Labels come in pairs, one entry per direction; an odd position shows the up arrow and an
	 * even one the down arrow.
	 */
	String[] sort_show_val={"Price","Price","Bedroom","Bedroom","Bathroom","Bathroom","Square feet","Square feet"};
	/**
	 * The steppers keep radiusval in 1..15 and bedval and bathval in 0..7, where 0 is shown as
	 * "Any". ptypepos indexes the parallel MainActivity.key and MainActivity.value arrays, with 0
	 * meaning all types.
	 */
	int radiusval,bedval=0,bathval=0,ptypepos=0,minpos=0,maxpos=11;
	TextView bed,bath,ptype,maxprice,minprice,curr_location,sort_by_val,radius;
	ImageView sort_by_val_img,btn_close_autocsz;
	/**
	 * watch is static and shared. It is false after a suggestion is picked, so later lookups leave
	 * the list alone. cleartext, the delete key and a new screen set it back to true.
	 */
	public static boolean watch = true;
	List<String> suggest;
	ArrayAdapter<String> aAdapter;
	public AutoCompleteTextView autoComplete;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancesearch);
		this.getWindow().setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btn_close_autocsz=(ImageView)findViewById(R.id.btn_close_autocsz);
		
		// An empty or "0" radius is raised to 1, the lowest value the radius stepper allows.
		if(Default.radius.equals("")||Default.radius.equals("0")){radiusval = 1;}else{radiusval = Integer.parseInt(Default.radius);}
		
		openhouse = (ToggleButton) findViewById(R.id.openhouse);
		// The toggle's text is set from Default.openhouse, and that same text is copied back into
		// Default.openhouse when a search runs.
		if(Default.openhouse.equals("ON")){openhouse.setChecked(true);}else{openhouse.setChecked(false);}
		openhouse.setText(Default.openhouse);
		
		address = (EditText)findViewById(R.id.address);
		// Default.address is kept encoded for the search URLs.
		address.setText(Uri.decode(Default.address));
		
		minprice = (TextView) findViewById(R.id.minprice);
		// Default stores "0" for no minimum and "" for no maximum; the labels "Minimum" and
		// "Maximum" stand in for them and are converted back before searching.
		if(Default.minprice.equals("0")){minprice.setText("Minimum");}else{minprice.setText(Default.minprice);}
		
		maxprice = (TextView) findViewById(R.id.maxprice);
		if(Default.maxprice.equals("")){maxprice.setText("Maximum");}else{maxprice.setText(Default.maxprice);}
		// The dialogs, steppers and lists go on from the values shown.
		minpos = Arrays.asList(minval).indexOf(minprice.getText().toString());
		maxpos = Arrays.asList(maxval).indexOf(maxprice.getText().toString());
		
		bed=(TextView)findViewById(R.id.bed);
		if(Default.beds.equals("0")){bed.setText("Any");}else{bed.setText(Default.beds);}
		// A stored value such as "3+" parses as 3 once the plus is dropped; "0" gives 0, which the
		// bed label shows as "Any".
		bedval = Integer.parseInt(Default.beds.replace("+", ""));
		
		bath=(TextView)findViewById(R.id.bath);
		if(Default.baths.equals("0")){bath.setText("Any");}else{bath.setText(Default.baths);}
		bathval = Integer.parseInt(Default.baths.replace("+", ""));
		
		ptype=(TextView)findViewById(R.id.ptype);
		if(!Default.ptype.equals("")){
		// Default.ptype holds an entry of MainActivity.value; its index picks the label from
		// MainActivity.key.
		ptypepos = Arrays.asList(MainActivity.value).indexOf(Default.ptype);
		ptype.setText(MainActivity.key[ptypepos]);}
		else{
			ptype.setText("All");
		}
		
		radius = (TextView) findViewById(R.id.radius);
		// "mile" is singular only at exactly 1.
		if(radiusval>1){radius.setText(radiusval+" miles");}else{radius.setText(radiusval+" mile");}
		
		sort_by_val = (TextView) findViewById(R.id.sort_by_val);
		// Default.orderby holds an entry of Default.sort_val; its index chooses both the label and
		// the arrow.
		sortpos = Arrays.asList(Default.sort_val).indexOf(Default.orderby);
		sort_by_val.setText(sort_show_val[sortpos]);
		
		sort_by_val_img = (ImageView) findViewById(R.id.sort_by_val_img);
		if(sortpos%2==1){sort_by_val_img.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));}else{sort_by_val_img.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));}

		curr_location = (TextView) findViewById(R.id.curr_location);
		curr_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the filters to Default the same way getProperty does, but without an
				// address or city; the history entry uses "Near By Search" in place of the city.
				Default.progressDialog(AdvanceSearch.this,"");
				Default.radius=radiusval+"";
				Default.openhouse=openhouse.getText().toString();
				Default.orderby = Default.sort_val[sortpos].trim();
				if (maxprice.getText().toString().equals("Maximum")) {Default.maxprice = "";} else {Default.maxprice = maxprice.getText().toString();}
				if (minprice.getText().toString().equals("Minimum")) {Default.minprice = "0";} else {Default.minprice = minprice.getText().toString();}
				if (bed.getText().toString().equals("Any")) {Default.beds = "0";} else {Default.beds = bed.getText().toString();}
				if (bath.getText().toString().equals("Any")) {Default.baths = "0";} else {Default.baths = bath.getText().toString();}
				if (ptypepos == 0) {Default.ptype = "";} else {Default.ptype = MainActivity.value[ptypepos];}
				// A history entry is added only when getAdvancedByType returns true. The entry
				// holds the shown labels, such as "Minimum" or "Any", plus the sort key, not the
				// converted Default values.
				if(LandingPage.history_db.getAdvancedByType(maxprice.getText()
						.toString(), radius.getText().toString(), openhouse.getText().toString(), ptype
						.getText().toString(), bath.getText().toString(), minprice
						.getText().toString(), bed.getText().toString(), ""	,"Near By Search", Default.sort_key[sortpos].trim())){
				LandingPage.history_db.addHistory(new History("",
						maxprice.getText().toString(), radius.getText()
								.toString(), openhouse.getText()
								.toString(), ptype.getText().toString(),
						 bath.getText().toString(),
						 minprice.getText().toString(),
						 bed.getText().toString(), 
						 "","Near By Search","", "advancesearch", Default.sort_key[sortpos].trim()));}
				// Field order is maxprice, radius, openhouse, ptype, baths, minprice, beds,
				// orderby. Commas are stripped from prices so they cannot break the fields apart,
				// e.g. "1,000,000" becomes "1000000"; spaces in ptype become "+".
				String data = Default.maxprice.replaceAll(",", "")+","+Default.radius+","+Default.openhouse+","+Default.ptype.replaceAll(" ", "+")+","+Default.baths+","+Default.minprice.replaceAll(",", "")+","+Default.beds+","+Default.orderby;
				Default.getCurLocation(AdvanceSearch.this,data,"advance_nearby","");
				
			}
		});
		suggest=new ArrayList<String>();
		// A new screen starts with suggestions enabled again.
		watch=true;
		autoComplete=(AutoCompleteTextView) findViewById(R.id.csz);
		autoComplete.setText(Default.csz);
		autoComplete.setThreshold(0);
		autoComplete.addTextChangedListener(mTextWatcher);
		autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    	InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    	// Picking a suggestion sets the field's text, which fires onTextChanged and
		    	// another lookup; with watch false that lookup does not replace the list.
		    	watch=false;
		    	
		    }
		});		

	}

	//btn home click
	public void btnHome(View v){
		// When the launching intent's maplist extra is "1" the screen just closes; otherwise
		// Default.homeClick runs.
		if(getIntent().getStringExtra("maplist").equals("1")){
			finish();
		}else{
			Default.homeClick(this);
		}
	}
	public void btnLogo(View v){
		Default.homeClick(this);
	}
	public TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		// Every change starts its own task, so replies can finish in any order, and the last one
		// to reach the UI thread sets the list.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			 String  newText=s.toString();
			 new GetAutocomplete().execute(newText);
			 
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is shown only while the field has text.
			if (s.length() > 0) {
				btn_close_autocsz.setVisibility(View.VISIBLE);
			} else {
				btn_close_autocsz.setVisibility(View.INVISIBLE);
			}
		}
	};
	//for search in edittext
		public class GetAutocomplete extends AsyncTask<String,String,String>
		{
			protected String doInBackground(String... key) 
			{
				String newText=key[0];
				 newText=newText.trim();
				 // The query is trimmed and URL-encoded before it goes into the city parameter.
				 newText=Uri.encode(newText);
				 try {
						data=Json.parsejson(Default.AppUrl+"ipadAutocomplete.php?limit=10&city="+newText);
						// A new list, so the one the shown adapter holds is not changed off the UI
						// thread. An empty reply returns and leaves the current adapter in place.
						suggest=new ArrayList<String>();
						if(data.equals("")){
							return null;
						}
						
						// The reply is read by hand as an array of strings: brackets are removed,
						// the text is split on "," between quotes, and the leftover quotes are
						// stripped. For example ["Austin, TX","Austin, MN"] gives "Austin, TX" and
						// "Austin, MN"; the comma inside a name survives because the split needs
						// quotes around it.
						data=data.replace("[", "");
						data=data.replace("]", "");
						String[] propobj = data.split("\",\"");
						
						for (int i = 0; i < propobj.length; i++) {
							
							suggest.add(propobj[i].replaceAll("\"",""));
						}
						
					} catch (Exception e) {}
				 
				 // If the request throws before a new list is made, suggest still holds the
				 // previous list, and that list is shown again.
				 final List<String> shown=suggest;
				 // watch is read on the worker thread, but the adapter is created and attached on
				 // the UI thread.
				 if(watch){
						AdvanceSearch.this.runOnUiThread(new Runnable() {

						@Override
						public void run() 
						{
							aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.sorttext, R.id.text1,shown);
							autoComplete.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
						}
					});
					}
				return null;
			}
			
		}
	/**
	 * Suggestions are re-enabled before clearing, so the empty text's lookup can replace the list.
	 */
	public void cleartext(View v) {
		watch=true;
		autoComplete.setText("");
	}
	public boolean onKeyUp(int keyCode,KeyEvent msg) {
		// Deleting a character after a pick turns suggestions back on for the edited text.
		if(keyCode==KeyEvent.KEYCODE_DEL){
			watch=true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			if(getIntent().getStringExtra("maplist").equals("1")){
				finish();
			}else{
				Default.homeClick(this);
			}
		}
		// Returns false, so the key event still gets its default handling.
		return false;
	}
	//Decrease bedroom
	public void bedmin(View v){
	// Stepping down from 1 gives 0, shown as "Any"; at 0 the value stays put.
	if(bedval>1){bedval=bedval-1;bed.setText(bedval+"+");}else if(bedval>0){bedval=bedval-1;bed.setText("Any");}else{bed.setText("Any");}
	}
	//increase bedroom value
	public void bedplus(View v){
		// Capped at 7; from 0 the first press shows "1+".
		if(bedval<7){bedval=bedval+1;}
		bed.setText(bedval+"+");
	}
	//decrease bathroom click
	public void bathmin(View v){
		if(bathval>1){bathval=bathval-1;bath.setText(bathval+"+");}else if(bathval>0){bathval=bathval-1;bath.setText("Any");}else{bath.setText("Any");}
	}
	//increase bathroom click
	public void bathplus(View v){
		if(bathval<7){bathval=bathval+1;}
		bath.setText(bathval+"+");
	}
	//radius decrease
	public void radiusmin(View v){
		// The floor is 1, and the label uses "mile" only at 1.
		if(radiusval>2){radiusval=radiusval-1;radius.setText(radiusval+" miles");}
		else if(radiusval>1){radiusval=radiusval-1;radius.setText(radiusval+" mile");}else{radius.setText(radiusval+" mile");}
	}
	//radius increase
	public void radiusplus(View v){
		// Capped at 15; after any press the value is at least 2, so the label is always plural.
		if(radiusval<15){radiusval=radiusval+1;}
		radius.setText(radiusval+" miles");
	}
	public void getMinPrice(View v){
		// The numbers 6 to 9 passed to opendiolog pick the dialog title and the field that the
		// chosen row updates.
		opendiolog(minval,6);
	}
	public void getMaxPrice(View v){
		opendiolog(maxval,7);
	}
	public void getPtype(View v){
		opendiolog(MainActivity.key,8);
	}
	public void getSortData(View v){
		opendiolog(Default.sort_key,9);
	}
	/**
	 * Lists arrkey in a dialog. The dialog is kept in alertdialog so the row listener can dismiss
	 * it after a pick.
	 */
	public void opendiolog(final String[] arrkey,final int index){AlertDialog.Builder builder = new AlertDialog.Builder(AdvanceSearch.this);
	switch (index) {
	case 6:
		builder.setTitle("Select Minimum Price");
		break;
	case 7:
		builder.setTitle("Select Maximum Price");
		break;
	case 8:
		builder.setTitle("Select Property type");
		break;
	case 9:
		builder.setTitle("Select Order By");
		break;
	}
	ListView modeList = new ListView(this);
	ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
			R.layout.sorttext, R.id.text1, arrkey);
	modeList.setAdapter(modeAdapter);
	modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			switch (index) {
			case 6:
				minpos=position;
				// Picking a minimum above the current maximum also moves the shown maximum to
				// maxval at the same position, one step above the minimum. For example, with max
				// "100,000" (maxpos 1), picking "200,000" (position 3) shows max "300,000".
				if(minpos>maxpos){
					maxprice.setText(maxval[position]);
				}
				minprice.setText(minval[position]);
				break;
			case 7:
				maxpos=position;
				// A maximum below the current minimum pulls the shown minimum to minval at the
				// same position, one step below the maximum.
				if(maxpos<minpos){
					minprice.setText(minval[position]);
				}
				maxprice.setText(maxval[position]);
				break;
			case 9:
				//orderby
				sort_by_val.setText(sort_show_val[position]);
				sortpos=position;
				 // The arrow follows the same odd/even rule used in onCreate.
				 if(position%2==1){sort_by_val_img.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));}else{sort_by_val_img.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));}
				break;
			case 8:
				// On search, ptypepos is mapped through MainActivity.value to get the stored type.
				ptypepos=position;
				
				Log.i(position+"-",MainActivity.value[position]);
				ptype.setText(arrkey[position]);
				break;
			
			}
			alertdialog.dismiss();
			return;
		}
	});
	builder.setView(modeList);

	builder.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();return;

				}
			});

	alertdialog = builder.create();
	alertdialog.show();
	}
	public void getProperty(View v){
		// The address is stored URL-encoded because it goes straight into the search URL; onCreate
		// decodes it for display.
		Default.address = Uri.encode(address.getText().toString().trim());
		Default.radius = radiusval+"";
		Default.openhouse = openhouse.getText().toString();
		Default.orderby = Default.sort_val[sortpos].trim();
		
		Default.csz = autoComplete.getText().toString().trim();
		// With no city, state or zip, nothing is saved and no request is made.
		if (Default.csz.equals("")) {
			Default.error("Please Enter City,State or Zip.", this);
		} else {
			if(LandingPage.history_db.getAdvancedByType(maxprice.getText()
					.toString(), radius.getText().toString(), openhouse.getText().toString(), ptype
					.getText().toString(), bath.getText().toString(), minprice
					.getText().toString(), bed.getText().toString(), address.getText()
					.toString().trim(),autoComplete.getText()
					.toString().trim(), Default.sort_key[sortpos].trim())){
			LandingPage.history_db.addHistory(new History("",
					maxprice.getText().toString(), radius.getText()
							.toString(), openhouse.getText()
							.toString(), ptype.getText().toString(),
					 bath.getText().toString(),
					 minprice.getText().toString(),
					 bed.getText().toString(), 
					 address.getText().toString().trim(),autoComplete.getText()
					 .toString().trim(),"", "advancesearch", Default.sort_key[sortpos].trim()));}
			if (maxprice.getText().toString().equals("Maximum")) {
				Default.maxprice = "";
			} else {
				Default.maxprice = maxprice.getText().toString();
			}
			if (minprice.getText().toString().equals("Minimum")) {
				Default.minprice = "0";
			} else {
				Default.minprice = minprice.getText().toString();
			}
			if (bed.getText().toString().equals("Any")) {
				Default.beds = "0";
			} else {
				Default.beds = bed.getText().toString();
			}
			if (bath.getText().toString().equals("Any")) {
				
				Default.baths = "0";
			} else {
				Default.baths = bath.getText().toString();
			}
			if (ptypepos == 0) {
				Default.ptype = "";
			} else {
				Default.ptype = MainActivity.value[ptypepos];
			}
			// The progress dialog is shown every time, but a new lookup starts only when none is
			// running.
			Default.progressDialog(AdvanceSearch.this,"");
			if (isLoading != 1) {
				isLoading = 1;
				new GetProperty()
						.execute(Default.AppUrl + "getCSZ.php?csz="
								+ Uri.encode(Default.csz));
			}
		}
	}
	/**
	 * Resolves the entered city/state/zip and builds the listing search URL in res; onPostExecute
	 * chooses between the error paths and starting GetPropertyResult.
	 */
	public class GetProperty extends AsyncTask<String, String, String> {

		JSONArray proparr = null;

		@Override
		protected String doInBackground(String... param) {

			try {

				String content = Json.parsejson(param[0]);
				proparr = new JSONArray(content);
				// Only the first object of the reply array is read.
				JSONObject j_obj = proparr.getJSONObject(0);
				// Only status "0" fills city, state and zip and builds res; any other status leaves
				// res null, and onPostExecute shows an error instead.
				if (!j_obj.getString("status").equals("0")) {
					res = null;
				} else {
					// Spaces in the city become "+", and the city, state and zip go into the URL
					// as received.
					Default.city = j_obj.getString("city").replaceAll(" ", "+");
					Default.state = j_obj.getString("state");
					Default.zip = j_obj.getString("zip");
					String search = "mls";
					String openhm = "";
					// Open house switches both the search mode and searchCriteria to "openHome".
					if (Default.openhouse.equals("ON")) {
						search = "openHome";
						openhm = "openHome";
					}
					// When a street address is given, the radius is cleared and sent empty.
					if(!Default.address.equals("")){
						Default.radius="";
					}
					// Prices lose their commas and ptype spaces become "+"; page is pageno and
					// limit is Default.recordDisply.
					res=Default.AppUrl+"Web_mlsSearch.php?"
							+"page="+pageno+"&limit="
							+Default.recordDisply
							+"&address="+Default.address
							+"&city="+Default.city
							+"&state="+Default.state
							+"&zip="+Default.zip
							+"&radius="+Default.radius
							+"&maxprice="+Default.maxprice.replaceAll(",","")
							+"&minprice="+Default.minprice.replaceAll(",","")
							+"&beds="+Default.beds+"&baths="+Default.baths
							+"&search="+search+"&searchSortType="+Default.orderby
							+"&searchCriteria="+openhm+"&datatype=json"
							+"&searchType="+Default.ptype.replaceAll(" ", "+");
				}

			} catch (Exception e) {
				// No reply, or one that cannot be read: the lookup failed, not the city, and
				// res may still hold an earlier search.
				return "failed";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first, so a new search can start whatever the outcome.
			isLoading = 0;
			// A non-null result comes only from the catch block, i.e. the request or its parsing
			// failed.
			if (result != null) {
				Default.progressDialog(AdvanceSearch.this,"dismiss");
				Default.internetError(AdvanceSearch.this);
			} else if (res == null) {
				Default.progressDialog(AdvanceSearch.this,"dismiss");
				Default.error("Enter Proper City,State or Zip.",AdvanceSearch.this);
			} else if(LandingPage.isLoading!=1){
				LandingPage.isLoading=1;
				Log.i("res->", res);
				new GetPropertyResult(AdvanceSearch.this, "", pageno, 0).execute(res,"advanced");}
		}
	}
}
