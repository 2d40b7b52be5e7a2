// Stand-in for the Google Play services class GoogleMap: no map is drawn. Its FrameLayout holds one
// small icon per marker (in a grid, tap shows the info window) and the open info window view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class GoogleMap
{
	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback
	{
		void onFinish();
	}

	private static final int PIN = 40, PER_ROW = 6;

	final FrameLayout frame;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final HashMap<Marker, View> pins = new HashMap<Marker, View>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter adapter;
	private OnCameraChangeListener cameraListener;
	private OnInfoWindowClickListener clickListener;
	private int count;
	private Marker shown;
	private View window;

	GoogleMap(Context context)
	{
		this.context = context;
		frame = new FrameLayout(context)
		{
			boolean laid;

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b)
			{
				super.onLayout(changed, l, t, r, b);
				// The first layout tells the camera listener once, as a map that has loaded.
				if (!laid)
				{
					laid = true;
					cameraChanged();
				}
			}
		};
	}

	/**
	 * Ignored in this stub. The Google Maps class turns on the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled)
	{
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		cameraListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		clickListener = listener;
	}

	public Marker addMarker(MarkerOptions options)
	{
		final Marker marker = new Marker(this, "m" + count, options.getPosition(), options.getSnippet());
		ImageView pin = new ImageView(context);
		if (options.getIcon() != null)
		{
			pin.setImageResource(options.getIcon().getResourceId());
		}
		pin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				marker.showInfoWindow();
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(PIN, PIN);
		lp.leftMargin = (count % PER_ROW) * PIN;
		lp.topMargin = (count / PER_ROW) * PIN;
		frame.addView(pin, lp);
		pins.put(marker, pin);
		count++;
		return marker;
	}

	public void moveCamera(CameraUpdate update)
	{
		camera = update.apply(camera);
		cameraChanged();
	}

	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	/**
	 * The duration is ignored and onFinish runs before this returns. The Google Maps class
	 * animates over the duration and calls onFinish when the animation ends.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
	{
		moveCamera(update);
		if (callback != null)
		{
			callback.onFinish();
		}
	}

	// Posted, and the listener read when it runs: a listener may move the camera and clear itself.
	private void cameraChanged()
	{
		final CameraPosition position = camera;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (cameraListener != null)
				{
					cameraListener.onCameraChange(position);
				}
			}
		});
	}

	// The rest is called by Marker.
	public void showInfoWindow(final Marker marker)
	{
		if (shown != null)
		{
			hideInfoWindow(shown);
		}
		View v = null;
		if (adapter != null)
		{
			v = adapter.getInfoWindow(marker);
			if (v == null)
			{
				v = adapter.getInfoContents(marker);
			}
		}
		if (v == null)
		{
			TextView t = new TextView(context);
			t.setText(marker.getSnippet());
			v = t;
		}
		// The adapters reuse one view for every marker.
		if (v.getParent() != null)
		{
			((ViewGroup) v.getParent()).removeView(v);
		}
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (clickListener != null)
				{
					clickListener.onInfoWindowClick(marker);
				}
			}
		});
		frame.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		window = v;
		// Only now is the window shown, so an adapter that checks it does not recurse.
		shown = marker;
	}

	public void hideInfoWindow(Marker marker)
	{
		if (shown == marker)
		{
			frame.removeView(window);
			window = null;
			shown = null;
		}
	}

	public boolean isInfoWindowShown(Marker marker)
	{
		return shown == marker;
	}

	public void remove(Marker marker)
	{
		hideInfoWindow(marker);
		frame.removeView(pins.remove(marker));
	}
}
