/*
 * Shows one agent's profile from the JSON array string in the "detail_info" extra, using only its
 * first object. onCreate binds each value to a view, hides the views whose value is empty, loads
 * an about-me page from the app server into a WebView, and inflates one row per office listed in
 * the nested "officeJson" string. The string fields that onCreate fills (office phone, direct
 * phone, mobile, email and website) are what the tap handlers below later read. So a handler sees
 * a value only if onCreate got that far without a JSONException. Phone handlers turn extension
 * markers into commas before dialing.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentDetail extends Activity {
    /**
     * First object of the passed array; every detail value is read from it.
     */
    JSONObject job;
    String detail_info;
    TextView Agentdname, AgentdTitle, off_name,off_phone;
    TextView agtdphone, agtmob, agentfax, agentdreno;
    LinearLayout agentemail, website, office_lay;
    /**
     * Raw values kept from onCreate for the call, mail and website handlers.
     */
    String agentd_email, agentd_phone, agentd_mobile, websitetxt, agtOff_phone;
    ImageLoader imageLoader;
    WebView abt_agt;
    View office_sep;
    String offices_json = "";
    /**
     * Set again on every onCreate, before any office row is inflated.
     */
    private static LayoutInflater inflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.agtdetail);
        detail_info = this.getIntent().getStringExtra("detail_info");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Only index 0 is used. A missing key or a malformed string throws and jumps to the
            // catch, so the views after that point keep their layout defaults.
            JSONArray jarr = new JSONArray(detail_info);
            job = jarr.getJSONObject(0);
            imageLoader = new ImageLoader(getApplicationContext());
            ImageView image = (ImageView) findViewById(R.id.Agentdphoto);
            imageLoader.DisplayImage(job.getString("AgentPhoto"), image, 1);
            Agentdname = (TextView) findViewById(R.id.Agentdname);
            Agentdname.setText(Default.replaceString(job.getString("AgentFullName")));
            String agentd_title = job.getString("AgentTitle");
            AgentdTitle = (TextView) findViewById(R.id.AgentdTitle);
            // Optional values follow one pattern: an empty string hides the view instead of
            // showing a bare label.
            if (!agentd_title.equals("")) {
                AgentdTitle.setText(agentd_title);
            } else {
                AgentdTitle.setVisibility(View.GONE);
            }
            off_name = (TextView) findViewById(R.id.off_name);
            off_name.setText("Office Name : " + job.getString("AgentOfficeName"));
            off_phone = (TextView) findViewById(R.id.off_phone);
            agtOff_phone = job.getString("AgentOfficePhone");
            if (!agtOff_phone.equals("")) {
                off_phone.setText("Office phone : " + agtOff_phone);
            } else {
                off_phone.setVisibility(View.GONE);
            }
            agtdphone = (TextView) findViewById(R.id.agtdphone);
            agentd_phone = job.getString("AgentDirectPhone");
            if (!agentd_phone.equals("")) {
                agtdphone.setText("Direct : " + agentd_phone);
            } else {
                agtdphone.setVisibility(View.GONE);
            }
            agentd_mobile = job.getString("AgentMobile");
            agtmob = (TextView) findViewById(R.id.agtmob);
            if (!agentd_mobile.equals("")) {
                agtmob.setText("Mobile : " + agentd_mobile);
            } else {
                agtmob.setVisibility(View.GONE);
            }
            String agentFax = job.getString("AgentFax");
            agentfax = (TextView) findViewById(R.id.agentfax);
            if (!agentFax.equals("")) {
                agentfax.setText("Fax : " + agentFax);
            } else {
                agentfax.setVisibility(View.GONE);
            }
            String agentDRENo = job.getString("AgentDRENo");
            agentdreno = (TextView) findViewById(R.id.agentdreno);
            if (!agentDRENo.equals("")) {
                agentdreno.setText("BRE # : " + agentDRENo);
            } else {
                agentdreno.setVisibility(View.GONE);
            }
            agentd_email = job.getString("AgentEmail");
            agentemail = (LinearLayout) findViewById(R.id.agentemail);
            // The email row is hidden both for an empty value and for the literal "NA".
            if (agentd_email.equals("") || agentd_email.equals("NA")) {
                agentemail.setVisibility(View.GONE);
            }
            websitetxt = job.getString("AgentWebsite");
            website = (LinearLayout) findViewById(R.id.website);
            if (websitetxt.equals("")) {
                website.setVisibility(View.GONE);
            }
            abt_agt = (WebView) findViewById(R.id.abt_agt);
            // JavaScript is enabled for the about-me page loaded below.
            abt_agt.getSettings().setJavaScriptEnabled(true);
            // All-zero ARGB is fully transparent, so the activity background shows behind the
            // page.
            abt_agt.setBackgroundColor(Color.parseColor("#00000000"));
            // The page is keyed by AgentUserId, not by the agent id used in the list screen.
            abt_agt.loadUrl(Default.AppUrl + "android_mlsSearch.php?value=aboutme&user_id=" + job.getString("AgentUserId"));

            office_sep = findViewById(R.id.office_sep);
            offices_json = job.getString("officeJson");
            office_lay = (LinearLayout) findViewById(R.id.office_lay);
            // An empty officeJson hides both the office list and its separator. Otherwise the
            // value must itself be a JSON array string, which is parsed a second time here.
            if (offices_json.equals("")) {
                office_sep.setVisibility(View.GONE);
                office_lay.setVisibility(View.GONE);
            } else {
                JSONArray off_jarr = new JSONArray(offices_json);
                LinearLayout office_lay = (LinearLayout) findViewById(R.id.office_lay);
                for (int y = 0; y < off_jarr.length(); y++) {
                    JSONObject j_ob = off_jarr.getJSONObject(y);
                    // Inflated with no parent, so the row joins the screen only through addView
                    // below.
                    View agt_off_view = inflater.inflate(R.layout.agt_office_lay, null);
                    TextView agt_off_name = (TextView) agt_off_view.findViewById(R.id.agt_off_name);
                    TextView agt_off_addr = (TextView) agt_off_view.findViewById(R.id.agt_off_addr);
                    TextView agt_off_city = (TextView) agt_off_view.findViewById(R.id.agt_off_city);
                    TextView agt_off_sz = (TextView) agt_off_view.findViewById(R.id.agt_off_sz);
                    TextView agt_off_phone = (TextView) agt_off_view.findViewById(R.id.agt_off_phone);
                    agt_off_name.setText(Default.replaceString(j_ob.getString("OFF_NAME")));
                    agt_off_addr.setText(Default.replaceString(j_ob.getString("OFF_ADDRESS")));
                    agt_off_city.setText(Default.replaceString(j_ob.getString("OFF_CITY")));
                    agt_off_sz.setText(Default.replaceString(j_ob.getString("OFF_STATE_ZIP")));
                    // Underlined to mark the number as tappable.
                    agt_off_phone.setText(Default.underLineText(j_ob.getString("OFF_PHONE")));
                    agt_off_phone.setOnClickListener(new View.OnClickListener() {
                        // Calls the office number shown, with extensions turned into dial pauses
                        @Override
                        public void onClick(View v) {
                            // v is the tapped phone TextView. findViewById on a view matches the
                            // view itself when the ids are equal, so this returns v.
                            TextView agt_phone = (TextView) v.findViewById(R.id.agt_off_phone);
                            // "Ext" is replaced before "E" so that no "xt" is left over. For
                            // example, "555-0100 Ext 12" becomes "555-0100 , 12".
                            String phoneval = agt_phone.getText().toString().replace("Ext", ",");
                            phoneval = phoneval.replace("E", ",");
                            // ACTION_CALL places the call without a dial screen and needs the
                            // CALL_PHONE permission.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneval));
                            startActivity(callIntent);
                        }
                    });
                    office_lay.addView(agt_off_view);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void btnBack(View v) {
        finish();
    }

    public void btnHome(View v) {
        Default.homeClick(this);
    }

    public void makeOPhone(View v) {
        // Same conversion as the office rows. For example, " 555-0100 Ext 9" is trimmed and
        // becomes "555-0100 , 9".
        String ophone = agtOff_phone.trim().replace("Ext", ",");
        ophone = ophone.replace("E", ",");
        makeCall(ophone);
    }

    public void makeDPhone(View v) {
        String dphone = agentd_phone.trim().replace("Ext", ",");
        dphone = dphone.replace("E", ",");
        makeCall(dphone);
    }

    public void makeMPhone(View v) {
        String mphone = agentd_mobile.trim().replace("Ext", ",");
        mphone = mphone.replace("E", ",");
        makeCall(mphone);
    }

    /**
     * Shared by the three phone buttons; the number is trimmed again right before dialing.
     */
    public void makeCall(String phone) {

        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
        startActivity(callIntent);

    }

    public void Agentmail(View v) {
        // The subject and body are sent empty; only the stored address is filled in.
        sendEmail(this, new String[]{agentd_email}, "", "", "");
    }

    public void getWebsite(View v) {
        // The stored website string is handed as-is to whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websitetxt));
        startActivity(browserIntent);
    }

    /**
     * Wraps ACTION_SEND in a chooser titled "sending mail", so the user picks the mail app.
     * EXTRA_EMAIL takes an array of addresses.
     */
    public static void sendEmail(Context context, String[] recipientList, String title, String subject, String body) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                recipientList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(emailIntent, "sending mail"));
    }
}
