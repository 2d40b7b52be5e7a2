/*
 * Shows a swipeable Gallery of images whose URLs come from the "pic_url_list" intent extra, and
 * keeps the screen on while it is open. onCreate records the display size, creates a single
 * ImageLoader and attaches ImageAdapter, which makes a new ImageView for each position and asks
 * the loader to fill it from that position's URL.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class Slideshow extends Activity {
	Gallery gallery;
	String[] pic_arr ;
	int width, height;
	ImageLoader loader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		loader = new ImageLoader(Slideshow.this);
		
		width =  displaymetrics.widthPixels;
        height =  displaymetrics.heightPixels;
		pic_arr = getIntent().getStringArrayExtra("pic_url_list");
		   
		gallery =  (Gallery) findViewById(R.id.gallery); 
		gallery.setAdapter(new ImageAdapter(this));
		 
         
	}
	public class ImageAdapter extends BaseAdapter{
		 
		int mGalleryItemBackground;
		private Context mContext;
		public ImageAdapter(Context c) {
		    mContext = c;
		   
		}
		
		public int getCount() {
		   
			// The "pic_url_list" extra must be present, since the array's length is read directly.
			return pic_arr.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
		    return position;
		} 
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A fresh view is made on every call, and convertView is never reused.
		    ImageView i = new ImageView(mContext);
		    
		    i.setAdjustViewBounds(true);
		    i.setBackgroundColor(Color.WHITE);
		   
		    // Each slide is 75 pixels narrower than the screen and full height, so a
		    // 1080-pixel-wide display gives 1005-pixel slides.
		    i.setLayoutParams(new Gallery.LayoutParams(width-75,height));
		    loader.DisplayImage(pic_arr[position], i,0); 
		    
		    
		    return i;
		}
		
	}
	
}
