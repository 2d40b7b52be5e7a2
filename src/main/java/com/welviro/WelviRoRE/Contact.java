/*
 * Sends a listing inquiry. clickSubmit checks the form fields in order and reports only the first
 * problem. When all checks pass, it reads the listing's details from intent extras, splits out the
 * city, state and zip, adds parameters that depend on the source extra, and starts
 * GetContactResult with the finished URL. That task treats a response of "1" as success and closes
 * the screen once the user taps OK.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Contact extends Activity {

	EditText fname_val,lname_val,email_val,phone_val,comment_val;
	String fname,lname,email,comment,phone;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		fname_val = (EditText)findViewById(R.id.fname_val);
		lname_val = (EditText)findViewById(R.id.lname_val);
		email_val = (EditText)findViewById(R.id.email_val);
		phone_val = (EditText)findViewById(R.id.phone_val);
		comment_val = (EditText)findViewById(R.id.comment_val);
	}
	
	public void clickSubmit(View v){
		
		fname = fname_val.getText().toString().trim();
		lname = lname_val.getText().toString().trim();
		
		email = email_val.getText().toString().trim();
		phone = phone_val.getText().toString().trim();
		comment = comment_val.getText().toString().trim();
		// Phone is the only optional field.
		if(fname.equals("")){
			Default.error("Please input First Name.", this);
		}
		else if(lname.equals("")){
			Default.error("Please input Last Name.", this);
		}
		else if(email.equals("")){
			Default.error("Please input E-mail Adrress.", this);
		}else if(!email.contains("@") || !email.contains(".")){
			Default.error("Please input Proper E-mail Address.", this);
		}
		else if(comment.equals("")){
			Default.error("Please input Questions or Comments.", this);
		}else {
			
			Default.progressDialog(this, "");
			String mlsno = getIntent().getStringExtra("mlsno");
			String mlslabel="MLS";
			String extraInfo="";
			// Any mlsno containing "PKT" gets the TERABITZ+ID label and loses its first three
			// characters, e.g. "PKT123" becomes "123".
			if(mlsno.contains("PKT")){
				mlslabel = "TERABITZ+ID";
				mlsno=mlsno.substring(3);
			}
			
			
			String address = getIntent().getStringExtra("propaddress");
			String propcsz = getIntent().getStringExtra("propcsz");
			// The first four characters of terabitz_id are dropped before it is sent.
			String terabitz_id = getIntent().getStringExtra("terabitz_id").substring(4);
			String propprice = getIntent().getStringExtra("propprice");
			
			// propcsz must contain a comma with a space somewhere after it. Otherwise substring
			// throws. A space right after the comma is dropped.
			String city = propcsz.substring(0,propcsz.indexOf(",")).trim();
			String state_zip = propcsz.substring(propcsz.indexOf(",")+1).trim();
			// E.g. "Austin, TX 78701" gives city "Austin", state_zip "TX 78701", state "TX" and
			// zipcode "78701".
			String state = state_zip.substring(0,state_zip.indexOf(" "));
			String zipcode = state_zip.substring(state_zip.indexOf(" ")+1);
			
			
			String source = getIntent().getStringExtra("source");
			
			// Source "enh-" with the MLS label sends the number as mlsno and propid, plus
			// Default.propsource with spaces as '+'; with the pocket label it sends POCKETLISTING
			// and propid PKT. Source "pkt-" sends empty mlsno and propid, and any other source is
			// treated like an MLS "enh-" listing.
			if(source.equals("enh-")){
				
				if(mlslabel.equals("MLS")){
				extraInfo="&mlsno="+mlsno+"&propsource="+Default.propsource.replace(" ", "+")+"&propid="+mlsno;
				}
				else{
					extraInfo="&mlsno="+mlsno+"&propsource=POCKETLISTING&propid=PKT";
				}
			}
			else if(source.equals("pkt-")){
				extraInfo="&mlsno=&propsource=POCKETLISTING&propid=";
			}
			else{
				extraInfo="&mlsno="+mlsno+"&propsource="+Default.propsource.replace(" ", "+")+"&propid="+mlsno;
			}
			
			// What the user typed is encoded whole; the listing's address and city only have their
			// spaces as '+'.
			String contact_url=Default.Domainurl+"/app/listing/leadMailHandler.php?phone="+Uri.encode(phone)+"&email="+Uri.encode(email)+"&mlslabel="+mlslabel+"&propaddr="+address.replace(" ", "+")+"&propcity="+city.replace(" ", "+")+"&propstate="+state.trim()+"&propzip="+zipcode.trim()+"&fname="+Uri.encode(fname)+"&lname="+Uri.encode(lname)+"&comments="+Uri.encode(comment)+"&listingAgtId=&aid=&frm=&propnhood=&propcounty=&propprice="+propprice+"&sourceLink="+getIntent().getStringExtra("sourcelink")+"&mailType=moreInfo&terabitzId="+terabitz_id+"&mobile=1"+extraInfo;
			new GetContactResult().execute(contact_url);
			
		}
	}
	
	public void clickReset(View v){
	
		fname_val.setText("");
		lname_val.setText("");
		email_val.setText("");
		phone_val.setText("");
		comment_val.setText("");
	}
	
	public void btnBack(View v)
	{
		finish();
	}
	public void btnHome(View v)
	{
		Default.homeClick(this);
	}	
	
public class GetContactResult extends AsyncTask<String, String, String> {
		
		String resp;
		
		protected String doInBackground(String... param) {
			resp=Json.parsejson(param[0]);
			return null;
	    }
		protected void onPostExecute(String result) {
			// Dismissed first so it closes whatever the response is.
			Default.progressDialog(Contact.this, "dismiss");
			
              // Success needs the trimmed response to be exactly "1"; anything else shows the
              // generic error and the form stays open.
              if(resp.trim().equals("1")){
            	  
            	    final android.app.AlertDialog alertDialog = new AlertDialog.Builder(
							Contact.this).create();
					alertDialog.setMessage("Successfully Send.");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
									// finish runs only after OK, so the screen stays until the
									// user confirms.
									finish();
								}
							});
					alertDialog.show();
			}
			else{
				Default.error("Something went wrong.", Contact.this);
			}
		
	 }
	}
}
