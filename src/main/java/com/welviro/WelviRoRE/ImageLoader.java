package com.welviro.WelviRoRE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures fetched off the main thread and kept in memory. Until a picture arrives, and
 * when there is none, the view shows a placeholder: kind 0 for listings and businesses, kind 1 for
 * agents.
 */
public class ImageLoader {

	// Shared by every loader, so a picture seen on one screen shows at once on the next.
	static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	static ExecutorService executor = Executors.newFixedThreadPool(3);
	// The url each view was last asked to show, so a recycled row keeps only its own picture.
	Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView view, int kind) {
		views.put(view, url == null ? "" : url);
		Bitmap bitmap = (url == null || url.equals("")) ? null : cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(kind == 1 ? R.drawable.noagent : R.drawable.no_image_large);
		if (url == null || url.equals("")) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(url);
				if (fetched == null) {
					return;
				}
				cache.put(url, fetched);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(views.get(view))) {
							view.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}

	// The picture at url, or null when it cannot be had.
	static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
