/*
 * Collects a visitor's contact details and up to three preferred dates for a property named in the
 * launching intent, then submits them as one query URL. onCreate fills the header from the intent
 * extras "propaddress", "propcsz" and "mlsno". The three date rows share one DatePickerDialog
 * listener and one calendar, and the index field tells updateLabel which row to fill. onSubmit
 * validates the form, builds the URL from the fields and further intent extras, and hands it to
 * GetScheduleResult, which reports success or an error once the background call finishes.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Schedule extends Activity {

	/**
	 * Text inputs read and trimmed in onSubmit; onReset blanks all six.
	 */
	EditText fname_val, lname_val, email_val, phone_val, time_reach_val, comment_val;
	/**
	 * The three choice views hold the picked dates as MM/dd/yy text and are sent as fchoice,
	 * schoice and tchoice; mlsno holds the listing number shown in the header and reused in the
	 * submitted URL.
	 */
	TextView fchoice_val, schoice_val, tchoice_val, sh_show, mlsno, mls_label;
	/**
	 * Each close icon is made visible when its date row gets a value and hidden again when that
	 * row is cleared.
	 */
	ImageView fchoice_close, schoice_close, tchoice_close;
	
	/**
	 * One calendar shared by all three rows; it keeps the last picked date, so the next dialog
	 * opens on it rather than on today.
	 */
	Calendar myCalendar;
	/**
	 * Row that the next onDateSet writes to (1, 2 or 3), set by firstCal, secondCal or thirdCal
	 * just before the dialog opens; any other value makes updateLabel write nothing.
	 */
	int index = 1 ;
	DatePickerDialog.OnDateSetListener date;
	/**
	 * Either "MLS" or "TERABITZ+ID", chosen in onCreate; it is sent as the mlslabel parameter and,
	 * for the "enh-" source, picks which property parameters are appended.
	 */
	String mlslabel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		
		String addr_csz = getIntent().getStringExtra("propaddress")+", "+
				getIntent().getStringExtra("propcsz");
		
		sh_show = (TextView) findViewById(R.id.sh_show);
		sh_show.setText(addr_csz);
		
		mlsno = (TextView) findViewById(R.id.mlsno);
		mls_label = (TextView) findViewById(R.id.mls_label);
		String propmlsno =  getIntent().getStringExtra("mlsno"); 
		// The "mlsno" extra must be present, since contains is called on it directly.
		if(propmlsno.contains("PKT"))
		{
			mlslabel = "TERABITZ+ID";
			mls_label.setText("TERABITZ ID : ");
			// The first three characters are dropped from the display, so "PKT123" shows as "123".
			mlsno.setText(propmlsno.substring(3));
		}
		else{
			mlslabel = "MLS";
			mls_label.setText("MLS # : ");
			mlsno.setText(propmlsno);
		}
		
		fname_val = (EditText) findViewById(R.id.fname_val);
		lname_val = (EditText) findViewById(R.id.lname_val);
		email_val = (EditText) findViewById(R.id.email_val);
		phone_val = (EditText) findViewById(R.id.phone_val);
		
		fchoice_close = (ImageView) findViewById(R.id.fchoice_close);
		schoice_close = (ImageView) findViewById(R.id.schoice_close);
		tchoice_close = (ImageView) findViewById(R.id.tchoice_close);
		
		time_reach_val = (EditText) findViewById(R.id.time_reach_val);
		comment_val = (EditText) findViewById(R.id.comment_val);
		
		fchoice_val = (TextView) findViewById(R.id.fchoice_val);
		schoice_val = (TextView) findViewById(R.id.schoice_val);
		tchoice_val = (TextView) findViewById(R.id.tchoice_val);
		
		myCalendar = Calendar.getInstance();
		
		    // monthOfYear is zero-based like Calendar.MONTH, so the picker values go straight into
		    // myCalendar before the label is refreshed.
		    date = new DatePickerDialog.OnDateSetListener() {

		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear,
		                int dayOfMonth) {
		            myCalendar.set(Calendar.YEAR, year);
		            myCalendar.set(Calendar.MONTH, monthOfYear);
		            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		            updateLabel();
		        }

		    };
		
	}
	
	/**
	 * Each of these three handlers only sets index and opens the dialog; the row is filled later,
	 * when the listener fires.
	 */
	public void firstCal(View v)
	{
		index = 1;
		openCalender();
	}
	public void secondCal(View v)
	{
		index = 2;
		openCalender();
	}
	public void thirdCal(View v)
	{
		index = 3;
		openCalender();
	}	
	/**
	 * The dialog starts on the date held in myCalendar: today at first, then whatever was picked
	 * last in any row.
	 */
	public void openCalender()  
	{
		new DatePickerDialog(Schedule.this, date, myCalendar
				.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	private void updateLabel() {

	    String myFormat = "MM/dd/yy";
	    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
	    
	    // Writes the formatted date into the row chosen by index and shows that row's close icon.
	    switch(index)
	    {
	    case 1:
	    	fchoice_val.setText(sdf.format(myCalendar.getTime()));
	    	fchoice_close.setVisibility(View.VISIBLE);
	    	break;
	    case 2:
	    	schoice_val.setText(sdf.format(myCalendar.getTime()));
	    	schoice_close.setVisibility(View.VISIBLE);
	    	break;
	    case 3:
	    	tchoice_val.setText(sdf.format(myCalendar.getTime()));
	    	tchoice_close.setVisibility(View.VISIBLE);
	    	break;
	    }
	    
	}
	public void btnBack(View v) {
		finish();
	}
	public void btnHome(View v) {
		Default.homeClick(this);
	}
	/**
	 * Blanks every input and date row and hides the close icons; myCalendar and index keep their
	 * values.
	 */
	public void onReset(View v)
	{
		fname_val.setText("");
		lname_val.setText("");
		email_val.setText("");
		phone_val.setText("");

		time_reach_val.setText("");
		comment_val.setText("");
		
		fchoice_val.setText("");
		schoice_val.setText("");
		tchoice_val.setText("");
		
		fchoice_close.setVisibility(View.INVISIBLE);
    	schoice_close.setVisibility(View.INVISIBLE);
    	tchoice_close.setVisibility(View.INVISIBLE);
	}
	public void clearFirst(View v)
	{
		fchoice_val.setText("");
		fchoice_close.setVisibility(View.INVISIBLE);
	}
	public void clearSecond(View v)
	{
		schoice_val.setText("");
		schoice_close.setVisibility(View.INVISIBLE);
	}
	public void clearThird(View v)
	{
		tchoice_val.setText("");
		tchoice_close.setVisibility(View.INVISIBLE);
	}
	/**
	 * Inner class so onPostExecute can reach the activity for dialogs and finish(). The background
	 * call's reply is kept in resp, and doInBackground returns null, so onPostExecute's result
	 * argument is always null.
	 */
	public class GetScheduleResult extends AsyncTask<String, String, String>
	{

	    String  resp = "";

		@Override
		public String doInBackground(String... param) {
			// param[0] is the full URL built in onSubmit.
			resp = Json.parsejson(param[0]);
			return null;
		}
		@Override
		public void onPostExecute(final String result) {
			 // Closes the progress dialog that onSubmit opened before starting this task.
			 Default.progressDialog(Schedule.this, "dismiss");
			 // Only a reply that trims to "1" counts as success; any other reply shows the generic
			 // error.
			 if(resp.trim().equals("1"))
			 {
				 final AlertDialog alertDialog = new AlertDialog.Builder(Schedule.this).create();
			      alertDialog.setMessage("Successfully Send.");
			      alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			      {
			
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			              alertDialog.dismiss();
			             // Pressing OK closes the dialog and then the whole schedule screen.
			             finish();
			          }
			      });
			      alertDialog.show();
			      
			 }
			 else
			 {
				 Default.error("Something went wrong.",Schedule.this);
			 }
		  }
	}
	/**
	 * Checks run in order, and only the first failure is reported: first name, last name, e-mail
	 * present, then e-mail shape. Phone, reach time, comments and dates are optional.
	 */
	public void onSubmit(View v)
	{
		String fname = fname_val.getText().toString().trim();
		String lname = lname_val.getText().toString().trim();
		String email = email_val.getText().toString().trim();
		String phone = phone_val.getText().toString().trim();
		
		String time = time_reach_val.getText().toString().trim();
		String comment = comment_val.getText().toString().trim();
		String fchoice = fchoice_val.getText().toString().trim();
		String schoice = schoice_val.getText().toString().trim();
		String tchoice = tchoice_val.getText().toString().trim();
		
		if(fname.equals(""))
		{
			Default.error("Please input First Name.",Schedule.this);
		}
		else if(lname.equals(""))
		{
			Default.error("Please input Last Name.",Schedule.this);
		}
		else if(email.equals(""))
		{
			Default.error("Please input E-mail Adrress.",Schedule.this);
		}
		else if(!email.contains("@") || !email.contains("."))
		{
			Default.error("Please input Proper E-mail Address.",Schedule.this);
		}
		else
		{
			// Shown before the URL is built; GetScheduleResult dismisses it when the reply
			// arrives.
			Default.progressDialog(Schedule.this, "");
			String address = getIntent().getStringExtra("propaddress");
			
			String propcsz = getIntent().getStringExtra("propcsz");
			// propcsz must hold a comma and then a space. With no comma or no space, indexOf
			// returns -1 and substring throws. "City,ST 12345" and "City, ST 12345" give "City",
			// "ST" and "12345".
			String city = propcsz.substring(0, propcsz.indexOf(","));
			// Everything after the first comma, trimmed, e.g. "ST 12345".
			String state_zip = propcsz.substring(propcsz.indexOf(",")+1).trim();
			
			String state = state_zip.substring(0, state_zip.indexOf(" "));
			String zipcode = state_zip.substring(state_zip.indexOf(" ") + 1);
			String schedule_serv ="";
		 
			// The "source" extra must be present. "enh-" with an MLS label sends the listing
			// number as both mlsno and propid; "enh-" otherwise sends POCKETLISTING with propid
			// PKT; "pkt-" sends POCKETLISTING with empty mlsno and propid; any other value behaves
			// like the MLS case.
			String source = getIntent().getStringExtra("source");  
			if(source.equals("enh-"))
			{ 
				if(mlslabel.equals("MLS"))
				{ 
				 schedule_serv = "&mlsno="+mlsno.getText().toString()+"&propsource="+Default.propsource.replace(" ", "+")+"&propid="+mlsno.getText().toString();
				}
				else
				{ 
				 schedule_serv = "&mlsno="+mlsno.getText().toString()+"&propsource=POCKETLISTING&propid=PKT";
				}
			}	
			else if(source.equals("pkt-"))
			{
				  schedule_serv = "&mlsno=&propsource=POCKETLISTING&propid="; 
			}
			else
			{
			 schedule_serv = "&mlsno="+mlsno.getText().toString()+"&propsource="+Default.propsource.replace(" ", "+")+"&propid="+mlsno.getText().toString();
			}
			 
			 String homesiteurl = getIntent().getStringExtra("sourcelink");
			 // Only spaces are replaced with "+"; other characters in the link go into the query
			 // unchanged.
			 String homsite = homesiteurl.replace(" ", "+"); 
			 
		 
			 // Extra "terabitz_id" must be at least four characters long, since substring(4) drops
			 // the first four. schedule_serv goes last and starts with its own "&". What the user
			 // typed is encoded whole.
			 String schedule_url = Default.Domainurl+"/app/listing/leadMailHandler.php?phone="+Uri.encode(phone)+"&email="+Uri.encode(email)+"&mlslabel="+mlslabel+"&propaddr="+address.replace(" ", "+")+"&reach="+Uri.encode(time)+"&fchoice="+Uri.encode(fchoice)+"&schoice="+Uri.encode(schoice)+"&tchoice="+Uri.encode(tchoice)+"&propcity="+city.replace(" ", "+")+"&propstate="+state.trim()+"&propzip="+zipcode.trim()+"&fname="+Uri.encode(fname)+"&lname="+Uri.encode(lname)+"&comments="+Uri.encode(comment)+"&listingAgtId=&aid=&frm=&propnhood=&propcounty=&propprice="+getIntent().getStringExtra("propprice")+"&sourceLink="+homsite+"&mailType=schView&terabitzId="+getIntent().getStringExtra("terabitz_id").substring(4)+"&mobile=1"+schedule_serv;
			// Runs the request off the UI thread; the outcome is handled in
			// GetScheduleResult.onPostExecute.
			new GetScheduleResult().execute(schedule_url);
			
			 
		}
	}
}
