/*
 * Binds a list of agent records, each a map with the keys agt_id, photo, name, title, phone,
 * mobile and email, to rows of agt_list_row. Rows are reused when possible, and each optional line
 * is shown or hidden per agent. The photo is loaded through the adapter's own ImageLoader.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	/**
	 * Created once per adapter from the application context, so one loader serves every row.
	 */
	public ImageLoader imageLoader;

	public AgentAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the agent's map; callers look the record up in their
		// own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its views; each is shown again or hidden for this agent.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.agt_list_row, null);
		}
		TextView Agentid = (TextView) vi.findViewById(R.id.Agentid); // id
		TextView AgentTitle = (TextView) vi.findViewById(R.id.AgentTitle);
		TextView Agentname = (TextView) vi.findViewById(R.id.Agentname); // Agent
																			// Name
		TextView Agentphone = (TextView) vi.findViewById(R.id.Agentphone);
		TextView Agentemail = (TextView) vi.findViewById(R.id.Agentemail);
		TextView Agentmobile = (TextView) vi.findViewById(R.id.Agentmobile);
		TextView imageurl = (TextView) vi.findViewById(R.id.imageurl);
		ImageView agent_photo = (ImageView) vi.findViewById(R.id.agt_image); // thumb
																				// image
		HashMap<String, String> agt = data.get(position);
		Agentid.setText(agt.get("agt_id"));
		imageLoader.DisplayImage(agt.get("photo"), agent_photo, 1);
		// The photo URL is also written to the imageurl view, next to the id in Agentid, so both
		// can be read back from the row view.
		imageurl.setText(agt.get("photo"));
		Agentname.setText(Default.replaceString(agt.get("name")));
		if (agt.get("title").equals("")) {
			AgentTitle.setVisibility(View.GONE);
		} else {
			AgentTitle.setVisibility(View.VISIBLE);
			AgentTitle.setText(agt.get("title"));
		}
		if (agt.get("phone").equals("")) {
			Agentphone.setVisibility(View.GONE);
		} else {
			Agentphone.setVisibility(View.VISIBLE);
			Agentphone.setText("Direct : " + agt.get("phone"));
		}
		if (agt.get("mobile").equals("")) {
			Agentmobile.setVisibility(View.GONE);
		} else {
			Agentmobile.setVisibility(View.VISIBLE);
			Agentmobile.setText("Mobile : " + agt.get("mobile"));
		}
		if (agt.get("email").equals("")) {
			Agentemail.setVisibility(View.GONE);
		} else {
			Agentemail.setVisibility(View.VISIBLE);
			Agentemail.setText(Default.underLineText(agt.get("email")));
		}
		return vi;
	}
}
