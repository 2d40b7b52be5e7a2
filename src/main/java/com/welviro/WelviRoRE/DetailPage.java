package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPage extends Activity
{
	/**
	 * pic_arr stays null when "allpicurl" is empty or not an array ("NA"). getSlideshow checks it
	 * before it touches the array.
	 */
	JSONArray pic_arr = null, js_arr = null;
	/**
	 * The tags of brk_minus_plus, agt_minus_plus, desc_plus_minus, summ_plus_minus and
	 * yelp_plus_minus are compared with "popopen" to decide whether a section collapses or
	 * expands. The tag of detail_fav holds "enable" or "disable" and decides whether setFavorite
	 * adds or deletes.
	 */
	ImageView pics,brokerOfficePhoto,agent_photo,brk_minus_plus,agt_minus_plus,desc_plus_minus,summ_plus_minus,yelp_plus_minus,detail_fav;
	ImageLoader loader;
	/**
	 * The tags of shoppingtext and homeservicetext hold "enable" or "disable" and mark which
	 * business category is selected. getShopping and getHomeService only act when their own tag is
	 * "disable".
	 */
	TextView broker_email_me,agentDRE,yelpheading,shoppingtext,homeservicetext,fav_text,brokerOfficePhone,price, address, csz, bbs,
	 curtsey_detail, brokerOfficeName, description, photo_cnt, agent_name, agent_office, agent_email_me, agent_direct_no, nhood, status, ptype, mlsno;
	LinearLayout agent_detail,broker_detail,open_detail,summary_lay,yelp_lay,homeservice,shopping,yelpcontent, broker_email_label, agent_email_label, summary_label, description_label, nhood_label;
	RelativeLayout agent_header, broker_header;
	/**
	 * Set once in onCreate to the first element of the "detail_result" array. Most handlers read
	 * listing fields from it, so a key missing there makes those handlers stop in their catch
	 * blocks.
	 */
	JSONObject j_obj;
	/**
	 * A "from" value of "favorite" makes back navigation go through Default.displayFavList instead
	 * of finish().
	 */
	String pic_url_list, from, mlsnotext;
	ProgressBar progressbar;
	/**
	 * Screen width in pixels, read once in onCreate. YelpResult gives the business name and the
	 * category each half of this width.
	 */
	int width;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailpage);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		width = mDisplay.getWidth();
		loader = new ImageLoader(this);
		pics = (ImageView) findViewById(R.id.pics);
		curtsey_detail = (TextView) findViewById(R.id.curtsey_detail);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		agent_header = (RelativeLayout) findViewById(R.id.agent_header);
		broker_header = (RelativeLayout) findViewById(R.id.broker_header);
		agt_minus_plus = (ImageView) findViewById(R.id.agt_minus_plus);
		brk_minus_plus = (ImageView) findViewById(R.id.brk_minus_plus);
		desc_plus_minus = (ImageView) findViewById(R.id.desc_plus_minus);
		summ_plus_minus = (ImageView) findViewById(R.id.summ_plus_minus);
		yelp_plus_minus = (ImageView) findViewById(R.id.yelp_plus_minus);
		detail_fav = (ImageView)findViewById(R.id.detail_fav);
		yelpheading = (TextView)findViewById(R.id.yelpheading);
		shoppingtext = (TextView)findViewById(R.id.shoppingtext);
		homeservicetext = (TextView)findViewById(R.id.homeservicetext);
		price = (TextView) findViewById(R.id.det_price);
		address = (TextView) findViewById(R.id.det_address);
		fav_text = (TextView) findViewById(R.id.fav_text);
		csz = (TextView) findViewById(R.id.det_csz);
		bbs = (TextView) findViewById(R.id.det_bbs);
		homeservice = (LinearLayout) findViewById(R.id.homeservice);
		shopping = (LinearLayout) findViewById(R.id.shopping);
		yelpcontent = (LinearLayout) findViewById(R.id.yelpcontent);
		open_detail = (LinearLayout) findViewById(R.id.open_detail);
		nhood_label = (LinearLayout) findViewById(R.id.nhood_label);
		agent_email_label = (LinearLayout) findViewById(R.id.agent_email_label);
		broker_email_label = (LinearLayout) findViewById(R.id.broker_email_label);
		summary_label = (LinearLayout) findViewById(R.id.summary_label);
		summary_lay = (LinearLayout) findViewById(R.id.summary_lay);
		yelp_lay = (LinearLayout) findViewById(R.id.yelp_lay);
		description_label = (LinearLayout) findViewById(R.id.description_label);
		agent_detail = (LinearLayout) findViewById(R.id.agent_detail);
		broker_detail = (LinearLayout) findViewById(R.id.broker_detail);
		nhood = (TextView) findViewById(R.id.det_nhood);
		ptype = (TextView) findViewById(R.id.det_type);
		status = (TextView) findViewById(R.id.det_status);
		mlsno = (TextView) findViewById(R.id.det_mlsno);
		description = (TextView) findViewById(R.id.description);
		photo_cnt = (TextView) findViewById(R.id.photo_cnt);
		agent_photo = (ImageView) findViewById(R.id.agent_photo);
		brokerOfficePhoto = (ImageView) findViewById(R.id.brokerOfficePhoto);
		brokerOfficeName = (TextView) findViewById(R.id.brokerOfficeName);
		brokerOfficePhone = (TextView) findViewById(R.id.brokerOfficePhone);
		broker_email_me = (TextView) findViewById(R.id.broker_email_me);
		agent_name = (TextView) findViewById(R.id.agent_name);
		agent_office = (TextView) findViewById(R.id.agent_office);
		agent_email_me = (TextView) findViewById(R.id.agent_email_me);
		agent_direct_no = (TextView) findViewById(R.id.agent_direct_no);
		agentDRE = (TextView) findViewById(R.id.agentDRE);
		try
		{
			// The extra is a JSON array whose first object holds the listing fields. Any exception
			// here skips the remaining setText calls, but the fields already set keep their text.
			js_arr = new JSONArray(getIntent().getStringExtra("detail_result"));
			j_obj = js_arr.getJSONObject(0);
			mlsnotext = j_obj.getString("mlsno");
			price.setText(j_obj.getString("price"));
			address.setText(j_obj.getString("address"));
			csz.setText(j_obj.getString("dispCSZ"));
			bbs.setText(j_obj.getString("dispDetails"));
			ptype.setText(j_obj.getString("ptype"));
			status.setText(j_obj.getString("status"));
		}
		catch(Exception e){}
		loader.DisplayImage(getIntent().getStringExtra("picurl"), pics,0);
		// An empty description hides the whole description label. Otherwise the text passes
		// through Default.replaceString and is then rendered as HTML.
		if(getIntent().getStringExtra("description").equals(""))
		{
			description_label.setVisibility(View.GONE);
		}
		else
		{
			description.setText(Html.fromHtml(Default.replaceString(getIntent().getStringExtra("description"))));
		}
		from = getIntent().getStringExtra("from");
		pic_url_list = getIntent().getStringExtra("allpicurl");
		try
		{
			// The photo count follows the array length: 3 entries give "3 Photos", 1 gives "1
			// Photo", and 0 hides the counter. A non-array string throws in the JSONArray
			// constructor, which leaves pic_arr null and photo_cnt as laid out.
			if (pic_url_list.equals(""))
			{
				photo_cnt.setVisibility(View.GONE);
			}
			else
			{
				pic_arr = new JSONArray(pic_url_list);
				if (pic_arr.length() > 1)
				{
					photo_cnt.setText(pic_arr.length() + " Photos");
				}
				else if (pic_arr.length() == 1)
				{
					photo_cnt.setText(pic_arr.length() + " Photo");
				}
				else
				{
					photo_cnt.setVisibility(View.GONE);
				}
			}
		}
		catch (JSONException e)
		{
		}
		// The trimmed terabitz_id is looked up in the stored favorites list. The icon, the text
		// colour and the tag are set to match, so the first tap on setFavorite toggles the right
		// way.
		if(Default.getFavoriteList(this).contains(getIntent().getStringExtra("terabitz_id").trim()))
		{
			detail_fav.setImageResource(R.drawable.favorite_sel);
			fav_text.setTextColor(Color.parseColor("#909090"));
			detail_fav.setTag("enable");
		}
		else
		{
			detail_fav.setImageResource(R.drawable.favorite);
			detail_fav.setTag("disable");
			fav_text.setTextColor(Color.WHITE);
		}
		String summary = getIntent().getStringExtra("summary");
		// j counts the summary rows actually added. If every value was "0" or "NA", the summary
		// label is hidden below even though the summary string was not empty.
		int j = 0;
		if (!summary.equals(""))
	    {
			// The summary format is entries joined by "_", each written as key:value. For example
			// "Beds:3_Baths:0_Pool:NA" yields only the Beds row. A value may hold ":" or "_": an
			// entry ends only at a "_" that starts the next "key:", and splits at its first colon.
			String[] summary_arr = summary.split("_(?=[^_:]*:)");
			// All rows share one LayoutParams object, with full width and 2 pixels of margin above
			// and below.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 2, 0, 2);
			for (int d = 0; d < summary_arr.length; d++)
			{
				String[] key_val_arr = summary_arr[d].split(":", 2);
				if (!key_val_arr[1].equals("0") && !key_val_arr[1].equals("NA"))
				{
					j++;
					LinearLayout li = new LinearLayout(this);
					li.setLayoutParams(lp);
					li.setOrientation(LinearLayout.HORIZONTAL);
					TextView left = new TextView(this);
					// The fixed key width of 165 pixels and separator width of 10 pixels line up
					// the value column across all rows.
					ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(165, ViewGroup.LayoutParams.WRAP_CONTENT);
					left.setLayoutParams(lay);
					left.setText(key_val_arr[0]);
					left.setTypeface(null, Typeface.BOLD);
					left.setTextColor(Color.BLACK);
					li.addView(left);
					TextView seperator = new TextView(this);
					ViewGroup.LayoutParams lay1 = new ViewGroup.LayoutParams(10, ViewGroup.LayoutParams.WRAP_CONTENT);
					seperator.setLayoutParams(lay1);
					seperator.setText(":");
					seperator.setTypeface(null, Typeface.BOLD);
					seperator.setTextColor(Color.BLACK);
					li.addView(seperator);
					TextView right = new TextView(this);
					right.setText(key_val_arr[1]);
					right.setTextColor(Color.BLACK);
					li.addView(right);
					summary_lay.addView(li);
				}
			}
		}
		else
		{
			summary_label.setVisibility(View.GONE);
		}
		// This covers both the empty summary and a summary whose entries were all filtered out.
		if(j == 0 || summary.equals(""))
		{
			summary_label.setVisibility(View.GONE);
		}
		boolean isPocket = false;
		// A pocket listing is marked by "PKT" anywhere in the number. substring(3) drops the first
		// three characters whatever they are, so "PKT12345" shows as "TID # 12345".
		if(mlsnotext.contains("PKT"))
		{
			isPocket = true;
			mlsno.setText("TID # " + mlsnotext.substring(3));
		}
		else
		{
			mlsno.setText("MLS # " + mlsnotext);
		}
		try
		{
			String office_listing = j_obj.getString("officelisting");
			// The agent block shows for office listings ("1"), or for pocket listings whose role
			// is not "broker". In every other case the agent header and details are hidden.
			if (office_listing.equals("1") || (isPocket && !j_obj.getString("role").equals("broker")))
			{
				// The agent photo is loaded through the app server's thumb.php with the agentphoto
				// value as src.
				loader.DisplayImage(Default.AppUrl +"thumb.php?page=agentListing&src=" +j_obj.getString("agentphoto"), agent_photo,1);
				agent_name.setText(Default.replaceString(j_obj.getString("agentname")));
				agent_office.setText(Default.replaceString(j_obj.getString("agentofficename")));
				
				// Each optional agent field treats both "NA" and "" as absent and hides its view.
				if (j_obj.getString("agentphone").equals("NA") || j_obj.getString("agentphone").equals("") )
				{
					agent_direct_no.setVisibility(View.GONE);
				}
				else
				{
					agent_direct_no.setText(j_obj.getString("agentphone"));
				}
				if (j_obj.getString("agentDRE").equals("NA") || j_obj.getString("agentDRE").equals(""))
				{
					agentDRE.setVisibility(View.GONE);
				}
				else
				{
					agentDRE.setText("BRE # : "+j_obj.getString("agentDRE"));
				}
				if (j_obj.getString("agentemail").equals("NA") || j_obj.getString("agentemail").equals(""))
				{
					agent_email_label.setVisibility(View.GONE);
				}
				else
				{
					agent_email_me.setText(j_obj.getString("agentemail"));
				}
			}
			else
			{
				agent_header.setVisibility(View.GONE);
				agent_detail.setVisibility(View.GONE);
			}
			// The broker block is always shown with the bundled logo. Its phone and email are
			// hidden separately when they are "NA" or empty.
			brokerOfficePhoto.setImageResource(R.drawable.broker_logo);
			brokerOfficeName.setText(Default.replaceString(j_obj.getString("brokerOfficeName")));
			
			if (j_obj.getString("brokerOfficePhone").equals("NA") || j_obj.getString("brokerOfficePhone").equals(""))
			{
				brokerOfficePhone.setVisibility(View.GONE);
			}
			else
			{
				brokerOfficePhone.setText("Office : "+j_obj.getString("brokerOfficePhone"));
			}
			
			if (j_obj.getString("brokerOfficeEmail").equals("NA") || j_obj.getString("brokerOfficeEmail").equals(""))
			{
				broker_email_label.setVisibility(View.GONE);
			}
			else
			{
				broker_email_me.setText(j_obj.getString("brokerOfficeEmail"));
			}
			
			if (j_obj.getString("nhood_name").equals(""))
			{
				nhood_label.setVisibility(View.GONE);
			}
			else
			{
				nhood.setText(j_obj.getString("nhood_name"));
			}

			// A non-empty open-house string makes the section visible and adds one row per date
			// through setOpenhome.
			String opendate = j_obj.getString("detailopendate");
			if (!opendate.equals(""))
			{
				open_detail.setVisibility(View.VISIBLE);
				setOpenhome(opendate);
			}

			// The courtesy line joins the broker and agent names with a comma. It is hidden when
			// the broker is "" or "NA".
			if (j_obj.getString("broker").equals("") || j_obj.getString("broker").equals("NA"))
			{
				curtsey_detail.setVisibility(View.GONE);
			}
			else
			{
				curtsey_detail.setText("Courtesy of : " + Default.replaceString(j_obj.getString("broker")) + "," + Default.replaceString(j_obj.getString("agentname")));
			}
			yelpheading.setText(j_obj.getString("city").trim() + " business reviews");
			WebView webView = (WebView) findViewById(R.id.copyrights);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(Default.AppUrl + "copyrightsIpad.php?datasource=" + j_obj.getString("datasource"));
		}
		catch (JSONException e)
		{
		}
		// The first review load uses the "shopping" category. The flag stays 1 until
		// YelpResult.onPostExecute clears it.
		if (LandingPage.isLoading != 1)
		{
			LandingPage.isLoading=1;
			Log.i("in", "yelp");
			new YelpResult().execute("shopping");
		}
	}

	/**
	 * For listings opened from favorites, a progress dialog is shown and Default.displayFavList is
	 * asked for mode 0 after "favmap" or mode 1 after "favlist". Otherwise the screen just
	 * finishes.
	 */
	public void btnBack(View v)
	{
		if(from.equals("favorite"))
		{
			Default.progressDialog(DetailPage.this,"");
			if(getIntent().getStringExtra("favfrom").equals("favmap"))
			{
				Default.displayFavList(DetailPage.this, "favdetail",0);
			}
			else if(getIntent().getStringExtra("favfrom").equals("favlist"))
			{
				Default.displayFavList(DetailPage.this, "favdetail",1);
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * This overrides the system back key with the same routing as btnBack, so back from a favorite
	 * does not simply finish.
	 */
	public void onBackPressed()
	{
		if(from.equals("favorite"))
		{
			Default.progressDialog(DetailPage.this,"");
			if(getIntent().getStringExtra("favfrom").equals("favmap"))
			{
				Default.displayFavList(DetailPage.this, "favdetail",0);
			}
			else if(getIntent().getStringExtra("favfrom").equals("favlist"))
			{
				Default.displayFavList(DetailPage.this, "favdetail",1);
			}
		}
		else
		{
			finish();
		}
	}

	public void btnHome(View v)
	{
		Default.homeClick(DetailPage.this);
	}

	public void sendEmailtoBroker(View v)
	{
		// The address is read back from the text view that onCreate filled from brokerOfficeEmail.
		sendEmail(broker_email_me.getText().toString().trim());
	}
	
	public void sendEmailtoAgent(View v)
	{
		sendEmail(agent_email_me.getText().toString().trim());
	}

	/**
	 * Only the recipient is set. The "message/rfc822" type limits the chooser to apps that handle
	 * email, and any exception while starting it shows the toast.
	 */
	public void sendEmail(String to)
	{
		try
		{
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
		}
		catch (Exception e)
		{
			Toast.makeText(DetailPage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void emailtoFriend(View v)
	{
		// The body lists address, location and price, then the details only when dispDetails is
		// not empty, and ends with the listing link. A missing key ends silently without opening
		// any email app.
		try
		{
			String message = "\nHi!\n\n\t I thought you would be interested in this property.I found using " + getString(R.string.app_name) + " android application:\n\n";
			message += "Address : " + j_obj.getString("address") + "\nLocation : " + j_obj.getString("dispCSZ") + "\n\nPrice : " + j_obj.getString("price");
			if (!j_obj.getString("dispDetails").equals(""))
			{
				message += "\nDetails : " + j_obj.getString("dispDetails");
			}
			message += "\n\n" + j_obj.getString("link");
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I suggest you this property.");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(DetailPage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The tag decides the direction: "disable" adds the trimmed terabitz_id to LandingPage.fav_db
	 * and "enable" deletes it. The icon, text colour and tag then flip to match what onCreate
	 * would show.
	 */
	public void setFavorite(View v)
	{
		if(detail_fav.getTag().equals("disable"))
		{
			LandingPage.fav_db.addFavorite(new Favorite(getIntent().getStringExtra("terabitz_id").trim()));
			Default.error("Successfully added.",DetailPage.this);
			detail_fav.setTag("enable");
			detail_fav.setImageResource(R.drawable.favorite_sel);
			fav_text.setTextColor(Color.parseColor("#909090"));
		}
		else
		{
			LandingPage.fav_db.deleteSingleFavorite(getIntent().getStringExtra("terabitz_id").trim());
			Default.error("Successfully deleted.",DetailPage.this);
			detail_fav.setTag("disable");
			detail_fav.setImageResource(R.drawable.favorite);
			fav_text.setTextColor(Color.WHITE);
		}
	}
	
	public void makeCall(View v)
	{
			// The number comes from the agent phone text view, with every "E" turned into ",".
			// ACTION_CALL dials directly, which needs the CALL_PHONE permission.
			String call = agent_direct_no.getText().toString().trim().replace("E", ",");
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + call));
			startActivity(callIntent);
	}
	
	public void makeBrokerCall(View v)
	{
		try
		{
			// This reads the raw JSON value rather than the text view, because the view text
			// starts with "Office : ".
			String brcall = j_obj.getString("brokerOfficePhone").replace("E", ",");
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + brcall));
			startActivity(callIntent);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void clickBrokerPopup(View v)
	{
		// "popopen" means expanded: a tap then shows the plus icon and hides the broker details.
		// Any other tag value expands them. The three toggles below follow the same pattern.
		if (brk_minus_plus.getTag().equals("popopen"))
		{
			brk_minus_plus.setImageResource(R.drawable.hedplus);
			brk_minus_plus.setTag("popclose");
			broker_detail.setVisibility(View.GONE);
		}
		else
		{
			brk_minus_plus.setImageResource(R.drawable.hedminus);
			brk_minus_plus.setTag("popopen");
			broker_detail.setVisibility(View.VISIBLE);
		}
	}
	
	public void clickAgentPopup(View v)
	{
		if (agt_minus_plus.getTag().equals("popopen"))
		{
			agt_minus_plus.setImageResource(R.drawable.hedplus);
			agt_minus_plus.setTag("popclose");
			agent_detail.setVisibility(View.GONE);
		}
		else
		{
			agt_minus_plus.setImageResource(R.drawable.hedminus);
			agt_minus_plus.setTag("popopen");
			agent_detail.setVisibility(View.VISIBLE);
		}

	}

	public void clickDescPopup(View v)
	{
		if (desc_plus_minus.getTag().equals("popopen"))
		{
			desc_plus_minus.setImageResource(R.drawable.hedplus);
			desc_plus_minus.setTag("popclose");
			description.setVisibility(View.GONE);
		}
		else
		{
			desc_plus_minus.setImageResource(R.drawable.hedminus);
			desc_plus_minus.setTag("popopen");
			description.setVisibility(View.VISIBLE);
		}
	}

	public void clickSummaryPopup(View v)
	{
		if (summ_plus_minus.getTag().equals("popopen"))
		{
			summ_plus_minus.setImageResource(R.drawable.hedplus);
			summ_plus_minus.setTag("popclose");
			summary_lay.setVisibility(View.GONE);
		}
		else
		{
			summ_plus_minus.setImageResource(R.drawable.hedminus);
			summ_plus_minus.setTag("popopen");
			summary_lay.setVisibility(View.VISIBLE);
		}
	}

	public void getSlideshow(View v)
	{
		// No array ("" or "NA") and an empty JSON array both give the same "No more photos."
		// message.
		if(pic_arr == null)
		{
			Default.error("No more photos.", DetailPage.this);
		}
		else
		{
			// url_list_arr stays null until the array is filled, one slot per photo, from each
			// element's "url" field.
			String[] url_list_arr = null;
			Intent detail_slide = new Intent(DetailPage.this, Slideshow.class);
			try
			{
				if (pic_arr.length() > 0)
				{
					url_list_arr = new String[pic_arr.length()];
					for (int len = 0; len < pic_arr.length(); len++)
					{
						url_list_arr[len] = pic_arr.getJSONObject(len).getString("url");
					}
				}
				else
				{
					Default.error("No more photos.", DetailPage.this);
					return;
				}
			}
			catch (Exception e)
			{
			}
			// Slideshow receives the URLs as a String array extra named "pic_url_list".
			detail_slide.putExtra("pic_url_list", url_list_arr);
			startActivity(detail_slide);
		}
	}

	public void getContact(View v)
	{
		try
		{
			// Contact receives the listing identity and the trimmed terabitz_id. The source comes
			// from the "Source" key with a capital S, and any missing key aborts without opening
			// the screen.
			Intent detail_contact = new Intent(DetailPage.this, Contact.class);
			detail_contact.putExtra("mlsno", j_obj.getString("mlsno"));
			detail_contact.putExtra("propaddress", j_obj.getString("address"));
			detail_contact.putExtra("propcsz", j_obj.getString("dispCSZ"));
			detail_contact.putExtra("source", j_obj.getString("Source"));
			detail_contact.putExtra("sourcelink", j_obj.getString("link"));
			detail_contact.putExtra("propprice", j_obj.getString("price"));
			detail_contact.putExtra("terabitz_id", getIntent().getStringExtra("terabitz_id").trim());
			startActivity(detail_contact);
		}
		catch (Exception e)
		{
		}
	}

	public void getSchedule(View v)
	{
		try
		{
			// Schedule receives the same extras as Contact.
			Intent detail_schedule = new Intent(DetailPage.this, Schedule.class);
			detail_schedule.putExtra("mlsno", j_obj.getString("mlsno"));
			detail_schedule.putExtra("propaddress", j_obj.getString("address"));
			detail_schedule.putExtra("propcsz", j_obj.getString("dispCSZ"));
			detail_schedule.putExtra("source", j_obj.getString("Source"));
			detail_schedule.putExtra("sourcelink", j_obj.getString("link"));
			detail_schedule.putExtra("propprice", j_obj.getString("price"));
			detail_schedule.putExtra("terabitz_id", getIntent().getStringExtra("terabitz_id").trim());
			startActivity(detail_schedule);
		}
		catch (Exception e)
		{
		}
	}

	public void setOpenhome(String opendate)
	{
		// Entries are separated by "|==|" or ",", and each entry is "date|time". For example
		// "A|1|==|B|2" becomes "A|1,B|2" and gives the rows (A, 1) and (B, 2). A comma inside a
		// value also starts a new row.
		String[] open_arr = opendate.replace("|==|", ",").split(",");
		// The header cell and every date cell share this 126-pixel width, so the time column lines
		// up.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(126, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout date_time_label = new LinearLayout(this);
		date_time_label.setPadding(10, 3, 0, 0);
		date_time_label.setOrientation(LinearLayout.HORIZONTAL);
		TextView date_label = new TextView(this);
		date_label.setLayoutParams(lp);
		date_label.setTextColor(Color.BLACK);
		date_label.setText("Date");
		date_label.setTypeface(null, Typeface.BOLD);
		
		TextView time_label = new TextView(this);
		time_label.setTextColor(Color.BLACK);
		time_label.setText("Time");
		time_label.setTypeface(null, Typeface.BOLD);
		
		date_time_label.addView(date_label);
		date_time_label.addView(time_label);
		open_detail.addView(date_time_label);
		for (int k = 0; k < open_arr.length; k++)
		{
			LinearLayout lay_date_time = new LinearLayout(this);
			lay_date_time.setPadding(10, 3, 0, 0);
			lay_date_time.setOrientation(LinearLayout.HORIZONTAL);
			// The pipe is escaped because split() takes a regular expression. A date without a
			// time shows an empty time.
			String[] date_time = open_arr[k].split("\\|");
			TextView date = new TextView(this);
			date.setLayoutParams(lp);
			date.setTextColor(Color.BLACK);
			date.setText(date_time[0]);
			
			TextView time = new TextView(this);
			time.setTextColor(Color.BLACK);
			time.setText(date_time.length > 1 ? date_time[1] : "");
			lay_date_time.addView(date);
			lay_date_time.addView(time);
			open_detail.addView(lay_date_time);
		}
	}

	public void setMap(View v)
	{
		// The property search for this terabitz_id runs only when no other load is flagged, and
		// the progress dialog is shown only in that case.
		if (LandingPage.isLoading != 1)
		{
			LandingPage.isLoading = 1;
			Default.progressDialog(DetailPage.this, "");
			new GetPropertyResult(DetailPage.this, "", 1, 0).execute(Default.AppUrl + "Web_mlsSearch.php?tid=" + getIntent().getStringExtra("terabitz_id").trim() + "&datatype=json", "detail");
		}
	}

	public void getNhood(View v)
	{
		try
		{
			// ExploreMap receives the coordinates as the strings stored in the listing.
			Intent detail_nhood = new Intent(DetailPage.this, ExploreMap.class);
			detail_nhood.putExtra("address", j_obj.getString("address"));
			detail_nhood.putExtra("csz", j_obj.getString("dispCSZ"));
			detail_nhood.putExtra("price", j_obj.getString("price"));
			detail_nhood.putExtra("latitude", j_obj.getString("latitude"));
			detail_nhood.putExtra("longitude", j_obj.getString("longitude"));
			startActivity(detail_nhood);
		}
		catch (Exception e)
		{
		}
	}

	public void getDirection(View v)
	{
		try
		{
			// The empty saddr leaves the start point to the maps app, and the destination is the
			// listing's latitude and longitude. setClassName targets the Google Maps activity, so
			// without that app the exception is caught and nothing happens.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr=" + j_obj.getString("latitude") + "," + j_obj.getString("longitude")));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * There is no catch here, so a link that no installed app can view throws to the caller.
	 */
	public void openBrower(String link)
	{
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void clickYelpPopup(View v)
	{
		if(yelp_plus_minus.getTag().equals("popopen"))
		{
			yelp_plus_minus.setImageResource(R.drawable.hedplus);
			yelp_plus_minus.setTag("popclose");
			yelp_lay.setVisibility(View.GONE);
		}
		else
		{
			yelp_plus_minus.setImageResource(R.drawable.hedminus);
			yelp_plus_minus.setTag("popopen");
			yelp_lay.setVisibility(View.VISIBLE);
		}
	}
	
	public void getShopping(View v)
	{
		// Selecting shopping swaps both tags, backgrounds and text colours, clears the earlier
		// results and shows the spinner before the new load.
		if(shoppingtext.getTag().toString().equals("disable"))
		{
			shoppingtext.setTag("enable");
			homeservicetext.setTag("disable");
			shopping.setBackgroundResource(R.drawable.yelp_enable);
			homeservice.setBackgroundResource(R.drawable.yelp_disable);		
			shoppingtext.setTextColor(Color.WHITE);
			homeservicetext.setTextColor(Color.BLACK);
			yelpcontent.removeAllViews();
			progressbar.setVisibility(View.VISIBLE);
			if (LandingPage.isLoading != 1)
			{
				LandingPage.isLoading = 1;
				new YelpResult().execute("shopping");
			}
		}
	}
	
	public void getHomeService(View v)
	{
		// This mirrors getShopping for the "homeservices" category.
		if(homeservicetext.getTag().toString().equals("disable"))
		{
			homeservicetext.setTag("enable");
			shoppingtext.setTag("disable");
			homeservice.setBackgroundResource(R.drawable.yelp_enable);
			shopping.setBackgroundResource(R.drawable.yelp_disable);
			homeservicetext.setTextColor(Color.WHITE);
			shoppingtext.setTextColor(Color.BLACK);
			yelpcontent.removeAllViews();
			progressbar.setVisibility(View.VISIBLE);
			if (LandingPage.isLoading != 1)
			{
				LandingPage.isLoading = 1;
				new YelpResult().execute("homeservices");
			}
		}
	}
	
	/**
	 * doInBackground fetches up to four businesses near the listing's coordinates for one
	 * category. onPostExecute then adds one inflated row per business, followed by a footer with
	 * the Yelp logo and a "More Reviews" link.
	 */
	public class YelpResult extends AsyncTask<String, String, String>
	{
		/**
		 * first_business is read by the "More Reviews" click listener. biz is overwritten for each
		 * row in onPostExecute.
		 */
		JSONObject first_business, jobj, biz;
		JSONArray j_arr;
		String content;
		String business;
		String category_filter;
	
		/**
		 * If any step throws, the catch keeps whatever fields were already set. When j_arr was
		 * never assigned, the row loop in onPostExecute throws and neither rows nor the footer are
		 * added.
		 */
		protected String doInBackground(String... param)
		{
			try
			{
				category_filter = param[0];
				// The first query uses radius=1 and num_biz_requested=4 with the given category,
				// and the response's "businesses" string is parsed as an array.
				content = Json.parsejson(Default.Yelpurl+"business_review_search?output=json&lat="+j_obj.getString("latitude")+"&long="+j_obj.getString("longitude")+"&radius=1&num_biz_requested=4&ywsid=YOUR_YELP_YWSID&category="+param[0]);
				jobj = new JSONObject(content);
				Log.i("content",content);
				business = jobj.getString("businesses");
				Log.i("business",business);
				j_arr = new JSONArray(business);
				// Nothing within 1 mile: widen the search radius
				if(j_arr.length() == 0)
				{		
					content = Json.parsejson(Default.Yelpurl+"business_review_search?output=json&lat="+j_obj.getString("latitude")+"&long="+j_obj.getString("longitude")+"&radius=10&num_biz_requested=4&ywsid=YOUR_YELP_YWSID&category="+param[0]);
					jobj = new JSONObject(content);
					business = jobj.getString("businesses");
					j_arr = new JSONArray(business);
				}
				// The first business supplies the city and state for the "More Reviews" link. If
				// both searches come back empty, this throws and first_business stays null.
				first_business = j_arr.getJSONObject(0);	
			}
			catch (Exception e)
			{
			}
			// onPostExecute works from the fields set above, not from this return value.
			return null;
		}
	
		protected void onPostExecute(String result)
		{	
			// The flag is cleared before any view is built, so a failure while building rows still
			// allows the next load.
			LandingPage.isLoading = 0;
			LayoutInflater lf = (LayoutInflater) DetailPage.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout.LayoutParams layl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout rl = new RelativeLayout(DetailPage.this);
			rl.setLayoutParams(layl);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ImageView yelpimg = new ImageView(DetailPage.this);
			yelpimg.setImageResource(R.drawable.yelp);
			yelpimg.setLayoutParams(params);
			// The logo opens the Yelp home page.
			yelpimg.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0)
				{
					openBrower("http://www.yelp.com");
				}
			});
			rl.addView(yelpimg);
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			TextView moreview = new TextView(DetailPage.this);
			moreview.setText("More Reviews");
			moreview.setTextSize(16);
			moreview.setTextColor(Color.RED);
			moreview.setLayoutParams(params1);
			moreview.setPadding(0, 0, 5, 0);
			moreview.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0)
				{
					try 
					{
						// The city's spaces become "+" and the category goes into the fragment. A
						// city "San Jose", state "CA" and category "shopping" give
						// find_loc=San+Jose,CA#cflt=shopping.
						openBrower("http://www.yelp.com/search?find_desc=&ns=1&find_loc="+first_business.getString("city").trim().replaceAll(" ", "+")+","+first_business.getString("state").trim()+"#cflt="+category_filter);
					} 
					catch (JSONException e)
					{
					}
				}
			});
			rl.addView(moreview);
			progressbar.setVisibility(View.GONE);
			try
			{
				for(int k=0;k<j_arr.length();k++)
				{
					View view = lf.inflate(R.layout.yelplayout, null);
					biz  = j_arr.getJSONObject(k);
					// Each row's URL is stored in its own view text. The click listeners then read
					// that row's value, not the shared biz field, which changes on every
					// iteration.
					final TextView nameclick = (TextView) view.findViewById(R.id.nameclick);
					nameclick.setText(biz.getString("mobile_url"));
					TextView yelpname = (TextView) view.findViewById(R.id.yelpname);
					yelpname.setText(biz.getString("name"));
					// The name gets half the screen width, as does the category below.
					yelpname.setLayoutParams(new RelativeLayout.LayoutParams(width/2, ViewGroup.LayoutParams.WRAP_CONTENT));
					yelpname.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							openBrower(nameclick.getText().toString());
						}
					});
					ImageView rating = (ImageView) view.findViewById(R.id.rating);
					loader.DisplayImage(biz.getString("rating_img_url"), rating,0);
					// "categories" is a JSON array string, and only its first entry is shown and
					// linked. An empty array throws, which ends the loop and leaves the footer
					// unadded.
					String categorystr = biz.getString("categories");
					JSONArray categories = new JSONArray(categorystr);
					JSONObject first_category = categories.getJSONObject(0);
					final TextView catclick = (TextView) view.findViewById(R.id.catclick);
					catclick.setText( first_category.getString("search_url"));
					TextView category = (TextView) view.findViewById(R.id.category);
					category.setLayoutParams(new RelativeLayout.LayoutParams(width/2, ViewGroup.LayoutParams.WRAP_CONTENT));
					category.setText("Category : "+first_category.getString("name"));
					category.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							openBrower(catclick.getText().toString());
						}
					});
					// The review count links to the same business page as the name, through
					// nameclick.
					TextView noofview = (TextView) view.findViewById(R.id.noofview);
					noofview.setText(biz.getString("review_count")+" Reviews");
					noofview.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							Log.i("click","click");
							openBrower(nameclick.getText().toString());
						}
					});	
					yelpcontent.addView(view);
				}
				// The footer is added only after every business row has been built without an
				// exception.
				yelpcontent.addView(rl);
			}
			catch(Exception e)
			{
			}
		}
	}
}
