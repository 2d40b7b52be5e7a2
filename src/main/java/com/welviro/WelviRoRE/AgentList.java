/*
 * Lists agents from a JSON array string in the "list_str" extra and loads more pages as the user
 * scrolls to the bottom. MyRunnable parses list_str, appends one map per agent to the shared
 * agt_arr_list, and binds a new AgentAdapter while keeping the scroll position. onScroll advances
 * counter and starts LoadMore, whose reply replaces list_str and runs MyRunnable again.
 * LandingPage.isLoading works as a busy flag shared by paging and detail lookups, and neither
 * starts a request while it is set. Tapping a row fetches that agent's details through
 * getDetailInfo and opens AgentDetail with the reply.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentList extends Activity implements AbsListView.OnScrollListener {
    /**
     * Static and recreated in each onCreate. Every page is appended to it, never swapped in.
     */
    private static ArrayList<HashMap<String, String>> agt_arr_list;
    /**
     * Keys under which each agent's values are stored in its row map.
     */
    static final String KEY_ID = "agt_id";
    static final String KEY_THUMB_URL = "photo";
    static final String KEY_Name = "name";
    static final String KEY_TITLE = "title";
    static final String KEY_Dphone = "phone";
    static final String KEY_Mphone = "mobile";
    static final String KEY_Email = "email";
    String list_str, office_str;
    /**
     * Reassigned to a fresh map on every loop pass, so rows never share one map.
     */
    private static HashMap<String, String> map;
    AgentAdapter adapter;
    Handler handler;
    private ListView agtlist;
    private static JSONArray agt_js_arr = null;
    TextView pageset, office_name;
    /**
     * counter is the zero-based index of the last requested page. totalcount is read from the
     * first object of each page.
     */
    int counter = 0, totalcount, showrecord;
    LinearLayout view_agent;
    LayoutInflater inflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.agtlist);
        handler = new Handler();
        view_agent = (LinearLayout) findViewById(R.id.view_agent);
        agt_arr_list = new ArrayList<HashMap<String, String>>();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list_str = this.getIntent().getStringExtra("list_str");
        office_str = this.getIntent().getStringExtra("office_str");
        office_name = (TextView) findViewById(R.id.office_name);
        // office_str must be non-null. "No Preference" keeps the layout's default text.
        if (!office_str.equals("No Preference")) {
            office_name.setText(office_str);
        }
        pageset = (TextView) findViewById(R.id.pageset);
        agtlist = (ListView) findViewById(R.id.agtlist);
        agtlist.setOnScrollListener(this);
        // Posted to the main-thread handler, so the first parse runs after onCreate returns.
        handler.post(new MyRunnable());
    }

    public void btnBack(View v) {
        finish();
    }

    public void btnHome(View v) {
        Default.homeClick(this);
    }

    public void sendMail(View v) {
        TextView Agentemail = (TextView) v.findViewById(R.id.Agentemail);
        String to = Agentemail.getText().toString();
        // Row text is read as "label:address", and everything after the first colon is kept. With
        // no colon, indexOf gives -1, the start becomes 0, and the whole text is kept.
        to = to.substring(to.indexOf(":") + 1);
        sendEmail(this, new String[]{to}, "", "", "");
    }

    public static void sendEmail(Context context, String[] recipientList, String title, String subject, String body) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                recipientList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(emailIntent, "sending mail"));
    }

    public void callPhone(View v) {
        TextView getphone = (TextView) v.findViewById(R.id.Agentphone);
        String dphone = getphone.getText().toString().trim();
        makeCall(dphone);
    }

    public void callMobile(View v) {
        TextView getphone = (TextView) v.findViewById(R.id.Agentmobile);
        String mphone = getphone.getText().toString().trim();
        makeCall(mphone);
    }

    public void makeCall(String phone) {
        // Strips a "Label:" prefix the same way. For example, "Mobile: 555-0100" gives "
        // 555-0100", which is trimmed before dialing.
        String s= phone.substring(phone.indexOf(":") + 1);
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s.trim()));
        startActivity(callIntent);
    }

    public class MyRunnable implements Runnable {

        public void run() {

            try {
                agt_js_arr = new JSONArray(list_str);
                for (int i = 0; i < agt_js_arr.length(); i++) {
                    map = new HashMap<String, String>();
                    JSONObject e = agt_js_arr.getJSONObject(i);
                    // Only the first object of a page is read for totalAgents.
                    if (i == 0) {
                        totalcount = Integer.parseInt(e.getString("totalAgents"));
                        showrecord = totalcount;
                        // Caps the shown count at the agents loaded so far. If agtRecord were 10
                        // and totalcount 25, counter 0 shows 10, counter 1 shows 20, and counter 2
                        // stays at 25.
                        if (totalcount > (counter + 1) * Default.agtRecord) {
                            showrecord = (counter + 1) * Default.agtRecord;
                        }
                        // The range always starts at 1 because loaded pages accumulate in one
                        // list.
                        pageset.setText("1-" + showrecord + " of " + totalcount + " Agents");
                    }
                    // The regex "\\\\" matches one backslash, so "O\'Brien" becomes "O'Brien".
                    String fullname = e.getString("AgentFullName").replaceAll("\\\\", "");
                    map.put(KEY_ID, e.getString("AgentId"));
                    map.put(KEY_THUMB_URL, e.getString("AgentPhoto"));
                    map.put(KEY_Name, fullname);
                    map.put(KEY_TITLE, e.getString("AgentTitle"));
                    map.put(KEY_Dphone, e.getString("AgentDirectPhone"));
                    map.put(KEY_Mphone, e.getString("AgentMobile"));
                    map.put(KEY_Email, e.getString("AgentEmail"));
                    agt_arr_list.add(map);
                }
            } catch (JSONException e) {

            }
            // Saving and restoring the list state keeps the scroll position across the new
            // adapter. Without it, each loaded page would jump back to the top.
            Parcelable state = agtlist.onSaveInstanceState();
            adapter = new AgentAdapter(AgentList.this, agt_arr_list);
            agtlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            agtlist.onRestoreInstanceState(state);
            // Set again on every page; each call replaces the previous listener.
            agtlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    TextView Agentid = (TextView) v.findViewById(R.id.Agentid);
                    // Taps are ignored while another request holds the flag.
                    if (LandingPage.isLoading != 1) {
                        LandingPage.isLoading = 1;
                        Default.progressDialog(AgentList.this, "");
                        // The agent id is taken from the tapped row's Agentid text.
                        new getDetailInfo().execute(Default.AppUrl + "android_mlsSearch.php?value=agentdetail&aid=" + Agentid.getText().toString().trim());
                    }

                }
            });
            // Clears the flag set by onScroll once the page is bound, which allows the next page
            // request.
            LandingPage.isLoading = 0;
        }
    }

    public class getDetailInfo extends AsyncTask<String, String, String> {
        String detail_info;

        @Override
        protected String doInBackground(String... param) {
            Log.i("here", param[0]);
            try {
                detail_info = Json.parsejson(param[0]);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Cleared before AgentDetail starts, so rows can be tapped again after returning.
            LandingPage.isLoading = 0;
            Intent getagtdetail = new Intent(AgentList.this, AgentDetail.class);
            getagtdetail.putExtra("detail_info", detail_info);
            startActivity(getagtdetail);
            Default.progressDialog(AgentList.this, "dismiss");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int tCount) {
        // True once the last row is on screen. For example, first visible 12 plus 8 visible
        // reaches 20 rows.
        boolean loadMore = (firstVisible + visibleCount) >= tCount;
        // More pages exist while the loaded count, (counter + 1) * agtRecord, is below totalcount.
        if (loadMore && (((counter + 1) * Default.agtRecord) < totalcount)) {
            if (LandingPage.isLoading != 1) {
                view_agent.setVisibility(View.VISIBLE);
                LandingPage.isLoading = 1;
                // Incremented before the request so that the next page index is sent. LoadMore
                // undoes it when nothing arrives.
                counter++;
                // The name is encoded for the query string.
                String moreurl = Default.AppUrl + "android_mlsSearch.php?value=agentlist&page=" + counter + "&limit=" + Default.agtRecord + "&language=" + Default.agtlang
                        + "&agentname=" + Uri.encode(Default.agtname) + "&office=" + Default.agtoffval;
                new LoadMore().execute(moreurl);
            }
        }
    }

    public class LoadMore extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... param) {

            try {
                // Runs on a worker thread. list_str is only parsed afterwards, on the main thread.
                list_str = Json.parsejson(param[0]);
            } catch (Exception e) {
                Log.i("error", e.getMessage().toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Hides the loading footer that onScroll showed.
            view_agent.setVisibility(View.GONE);
            // A page that did not come ("") is asked again at the next scroll after its message
            // is closed; until then no layout of the list asks for it.
            if (list_str.equals("")) {
                // Undoes onScroll's increment so the same page index is requested again.
                counter--;
                Default.internetError(AgentList.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        LandingPage.isLoading = 0;
                    }
                });
                return;
            }
            // Uses the same parse-and-bind path as the first page, which also clears the busy flag
            // at its end.
            handler.post(new MyRunnable());
        }

    }

    /**
     * Only onScroll drives paging; scroll state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView v, int s) {
    }
}
