package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemsAdapter extends ArrayAdapter<HashMap<String, String>>
{
    LayoutInflater inflater = null;
    Activity activity;
    ImageLoader loader;
    
    /**
     * Per-row cache of child views. Several of them, such as terabitz_id and the keep_* views,
     * hold raw values that other code reads back; the delete handler below reads terabitz_id from
     * here.
     */
    public class ViewHolder {
        ScaleImageView prop_image;
        TextView prop_curtesy;
        TextView prop_copyright;
        TextView prop_price;
        TextView prop_status;
        TextView prop_nhood;
        TextView prop_mlsno;
        TextView officelisting;
        TextView brokername;
        TextView brokerOfficePhoto;
        TextView brokerOfficePhone;
        TextView agentname;
        TextView agentofficename;
        TextView agentphone;
        TextView agentemail;
        TextView agentphoto;
        TextView agentDRE;
        TextView data_source;
        TextView terabitz_id;
        TextView source;
        TextView source_link;
        TextView prop_lat;
        TextView prop_lng;
        TextView prop_bbs;
        TextView prop_address;
        TextView prop_csz;
        TextView prop_type;
        TextView prop_opendate;
        TextView keep_open_date;
        TextView keep_pic_url;
        TextView keep_pic_all_url;
        ImageView prop_fav;
    }
    
    public ItemsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        // Resource id 0 is passed because getView inflates its own layout; d becomes the adapter's
        // backing list, which getItem reads by position.
        super(a, 0, d);
        this.activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        loader = new ImageLoader(this.activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        
        ViewHolder holder;
        
        // Lookups run only for a fresh view; a recycled view keeps its holder, so the fields below
        // are rewritten on each bind to replace values from the listing it showed before.
        if(vi == null) {
            vi = inflater.inflate(R.layout.list_row, null);
            
            holder = new ViewHolder();
            
            holder.prop_image = (ScaleImageView)vi.findViewById(R.id.item_image);
            holder.prop_price = (TextView)vi.findViewById(R.id.propprice);
            holder.prop_address = (TextView)vi.findViewById(R.id.propaddress);
            holder.prop_csz = (TextView)vi.findViewById(R.id.propcsz);
            holder.prop_bbs = (TextView)vi.findViewById(R.id.propbbs);
            holder.prop_curtesy = (TextView)vi.findViewById(R.id.propcurtesy);
            holder.prop_copyright = (TextView)vi.findViewById(R.id.propcopyright);
            holder.prop_type = (TextView)vi.findViewById(R.id.proptype);
            holder.prop_opendate = (TextView)vi.findViewById(R.id.propopendate);
            holder.prop_fav = (ImageView)vi.findViewById(R.id.propfav);
            
            holder.keep_open_date = (TextView)vi.findViewById(R.id.keep_opendate);
            holder.keep_pic_url = (TextView)vi.findViewById(R.id.keep_picurl);
            holder.keep_pic_all_url = (TextView)vi.findViewById(R.id.keep_pic_allurl);
            
            holder.prop_status = (TextView)vi.findViewById(R.id.propstatus);
            holder.prop_nhood = (TextView)vi.findViewById(R.id.propnhood);
            holder.prop_mlsno = (TextView)vi.findViewById(R.id.propmlsno);
            holder.officelisting = (TextView)vi.findViewById(R.id.officelisting);
        
            holder.brokername = (TextView)vi.findViewById(R.id.brokername);
            holder.brokerOfficePhoto = (TextView)vi.findViewById(R.id.brokerOffPhoto);
            holder.brokerOfficePhone = (TextView)vi.findViewById(R.id.brokerphone);
            
            holder.agentname = (TextView)vi.findViewById(R.id.agentname);
            holder.agentofficename = (TextView)vi.findViewById(R.id.agentoffname);
            holder.agentphone = (TextView)vi.findViewById(R.id.agentPhone);
            
            holder.agentemail = (TextView)vi.findViewById(R.id.agentemail);
            holder.agentphoto = (TextView)vi.findViewById(R.id.agentphoto);
            holder.agentDRE = (TextView)vi.findViewById(R.id.agentDRE);
            
            holder.data_source = (TextView)vi.findViewById(R.id.datasource);
            holder.terabitz_id = (TextView)vi.findViewById(R.id.terabitzid);
            holder.source = (TextView)vi.findViewById(R.id.source);
            holder.source_link = (TextView)vi.findViewById(R.id.sourcelink);

            holder.prop_lat = (TextView)vi.findViewById(R.id.latitude);
            holder.prop_lng = (TextView)vi.findViewById(R.id.longitude);
            
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }
    
        HashMap<String, String> map = this.getItem(position);
        
        // Starts the image load into this row's view; keep_pic_url and keep_pic_all_url store the
        // main image URL and the all-images value as text alongside it.
        loader.DisplayImage(map.get("propImage"), holder.prop_image,0);
        
        holder.keep_pic_url.setText(map.get("propImage"));
        holder.keep_pic_all_url.setText(map.get("allpropImage"));
        
        holder.prop_price.setText(map.get("propprice"));
        
        holder.prop_address.setText(map.get("propaddr"));
        holder.prop_csz.setText(map.get("propcsz"));
    
        // The map must hold non-null "propbbs", "propcopyright" and "propopendate" values, since
        // equals is called on them; an empty beds/baths/sqft value shows a dash placeholder
        // instead.
        if (map.get("propbbs").equals("")) {
            holder.prop_bbs.setText("- Bd | - Ba | - Sqft");
        } else {
            holder.prop_bbs.setText(map.get("propbbs"));
        }
        
        String curtsey = Default.replaceString(map.get("propcurtesy"));
        
        // The check runs on the value after Default.replaceString, so a courtesy that reduces to
        // "" hides the line; both branches set visibility because the view may be recycled.
        if (!curtsey.equals("")) {
            holder.prop_curtesy.setText("Courtesy of " + curtsey);
            holder.prop_curtesy.setVisibility(View.VISIBLE);
        } else {
            holder.prop_curtesy.setVisibility(View.GONE);
        }
        
        Log.i("copryright",map.get("propcopyright"));
        // Unlike the courtesy check, emptiness is tested on the raw value; the text is then passed
        // through Default.replaceString and parsed as HTML, so markup in it is rendered rather
        // than shown literally.
        if (!map.get("propcopyright").equals("")) {
            holder.prop_copyright.setText(Html.fromHtml(Default.replaceString(map.get("propcopyright"))));
            holder.prop_copyright.setVisibility(View.VISIBLE);
        } else {
            holder.prop_copyright.setVisibility(View.GONE);
        }
        
        holder.prop_type.setText(map.get("proptype"));
        
        holder.prop_status.setText(map.get("propstatus"));
        holder.prop_nhood.setText(map.get("propnhood"));
        holder.prop_mlsno.setText(map.get("propmlsno"));
        holder.officelisting.setText(map.get("officelisting"));
    
        holder.brokername.setText(map.get("brokername"));
        holder.brokerOfficePhoto.setText(map.get("brokerOffPhoto"));
        holder.brokerOfficePhone.setText(map.get("brokerPhone"));
        
        holder.agentname.setText(map.get("agentname"));
        holder.agentofficename.setText(map.get("agentoffname"));
        holder.agentphone.setText(map.get("agentPhone"));
    
        holder.agentemail.setText(map.get("agentemail"));
        holder.agentphoto.setText(map.get("agentphoto"));
        holder.agentDRE.setText(map.get("agentDRE"));
        
        holder.data_source.setText(map.get("datasource"));
        holder.terabitz_id.setText(map.get("terabitzid"));
        holder.source.setText(map.get("source"));
        holder.source_link.setText(map.get("sourcelink"));
        
        holder.prop_lat.setText(map.get("latitude"));
        holder.prop_lng.setText(map.get("longitude"));
        
        // keep_open_date keeps the full string, while the label shows only the first date: for
        // "Sat 1-4pm|==|Sun 2-5pm" it reads "Open on : Sat 1-4pm".
        holder.keep_open_date.setText(map.get("propopendate"));
        String opendate = map.get("propopendate");
        if (!opendate.equals("")) {
            // only the first open date is shown; further ones follow "|==|"
            if (opendate.indexOf("|==|") != -1) opendate = opendate.substring(0, opendate.indexOf("|==|"));
            holder.prop_opendate.setText("Open on : " + opendate);
            holder.prop_opendate.setVisibility(View.VISIBLE);
        } else {
            holder.prop_opendate.setVisibility(View.GONE);
        }
        
        // Only in favorites mode is the icon switched to its enabled image and given a delete
        // handler.
        if(Default.KEY_from.equals("favorite")) {
            holder.prop_fav.setImageResource(R.drawable.fav_enable);
            
            // Captures the holder, not the position, so the click reads whichever terabitz id the
            // row shows at click time, even after the view has been recycled for another listing.
            final ViewHolder rowHolder = holder;
            holder.prop_fav.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) 
                        {
                            switch (which) 
                            {
                                // Yes deletes first, then shows a confirmation whose OK button
                                // calls Default.progressDialog and Default.displayFavList with the
                                // activity; No only closes the dialog.
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                
                                    // The favorite is identified by the row's terabitz id text, so
                                    // that view must be filled for every listing bound in
                                    // favorites mode.
                                    LandingPage.fav_db.deleteSingleFavorite(rowHolder.terabitz_id.getText().toString());
                    
                                    final AlertDialog alert = new AlertDialog.Builder(activity).create();

                                    alert.setMessage("Successfully deleted.");

                                    alert.setButton("OK", new DialogInterface.OnClickListener() 
                                    {
                                        public void onClick(DialogInterface dialog, int which) 
                                        {
                                            alert.dismiss();
                                            Default.progressDialog(activity,"");
                                            Default.displayFavList(activity, "favdetail", 1);
                                        }
                                    }); 
                    
                                    alert.show();
                    
                                    break;
                        
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    // Both buttons share the one listener above, which tells them apart by its
                    // which argument.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure, do you want to delete this property?").setPositiveButton("Yes", dialogClickListener)
                                                                                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        }
    
        return vi;
    }
}
