package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server, a fresh search state, and steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	static StandInServer server;

	@Before
	public void fresh() {
		server = Start.server();
		LandingPage.isLoading = 0;
		Default.address = Default.csz = Default.radius = Default.maxprice = Default.ptype = Default.KEY_from = "";
		Default.openhouse = "OFF";
		Default.minprice = Default.beds = Default.baths = "0";
		Default.orderby = "ph";
		Default.lm = null;
		// dialogs kept in statics belong to the last test's screens
		Default.pDialog = null;
		LandingPage.dialog = LandingPage.nearbydialog = LandingPage.mlsDialog = null;
	}

	// Runs the main looper, and lets the app's background work go on, until ok holds.
	static void waitFor(BooleanSupplier ok) {
		for (int i = 0; i < 400; i++) {
			if (ok.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(25);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("waited in vain");
	}

	// The app from its start to the landing page.
	static LandingPage landing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return next(main, LandingPage.class);
	}

	// The screen that from opened, built from its intent and shown.
	static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue("opened " + started[0].getComponent(), started[0].getComponent().getClassName().equals(type.getName()));
		T screen = Robolectric.buildActivity(type, started[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	// The detail page of the listing with that MLS #, opened as a user does (MLS # search, pin,
	// info window) and loaded to its business reviews.
	static DetailPage detail(String mlsno) {
		MapView map = mls(landing(), mlsno);
		ViewGroup pins = (ViewGroup) map.findViewById(R.id.mapview);
		tap(pins.getChildAt(0));
		tap(pins.getChildAt(1));
		DetailPage detail = next(map, DetailPage.class);
		waitFor(() -> LandingPage.isLoading == 0);
		return detail;
	}

	// The map of an MLS # search from the landing page.
	static MapView mls(LandingPage landing, String number) {
		tap(landing, "MLS # Search");
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.mlsnotext)).setText(number);
		tap(popup.findViewById(R.id.mlsdone));
		return next(landing, MapView.class);
	}

	// The message of the last dialog that is not a progress dialog, or null.
	static String message() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return shadowOf((AlertDialog) d).getMessage().toString();
			}
		}
		return null;
	}

	// Waits for the app to say message.
	static void says(String text) {
		waitFor(() -> text.equals(message()));
	}

	// Waits for the app to say text, then taps button on the dialog shown last.
	static void answer(String text, String button) {
		says(text);
		tap(ShadowDialog.getLatestDialog(), button);
	}

	// A location fix where the device is.
	static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(here);
	}

	static void tap(View view) {
		assertNotNull(view);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The first view under root that shows text, or the screen's.
	static View find(Object root, String text) {
		View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Taps what shows text; a label laid over a control passes the tap to it, a row of a list picks that row.
	static void tap(Object root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			tap(view);
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int at = list.getPositionForView(view);
		assertTrue(list.performItemClick(view, at, list.getItemIdAtPosition(at)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Picks text in the list of the last dialog, scrolled to it as a user would.
	static void choose(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (find(dialog, text) == null) {
			ListView list = list(dialog.getWindow().getDecorView());
			for (int i = 0; i < list.getCount(); i++) {
				if (text.equals(list.getItemAtPosition(i).toString())) {
					list.setSelection(i);
				}
			}
			waitFor(() -> find(dialog, text) != null);
		}
		tap(dialog, text);
	}

	// The first list under view, or null.
	static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// Advanced Search, opened from the landing page.
	static AdvanceSearch advancedSearch() {
		LandingPage landing = landing();
		tap(landing, "Advanced Search");
		return next(landing, AdvanceSearch.class);
	}

	// Searches the city, state or zip typed into the form; the map of results.
	static MapView search(AdvanceSearch form, String csz) {
		((AutoCompleteTextView) form.findViewById(R.id.csz)).setText(csz);
		tap(form, "Search");
		return next(form, MapView.class);
	}

	// The pins of a results map, in the order added.
	static List<View> pins(Activity map) {
		ViewGroup frame = (ViewGroup) map.findViewById(R.id.mapview);
		List<View> pins = new ArrayList<View>();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof ImageView) {
				pins.add(frame.getChildAt(i));
			}
		}
		return pins;
	}

	// The info window a tap on the pin shows.
	static View window(Activity map, View pin) {
		tap(pin);
		ViewGroup frame = (ViewGroup) map.findViewById(R.id.mapview);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	// The drawable resource an image shows; -1 for a picture fetched from the server.
	static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// The visible texts under view, in order.
	static List<String> texts(View view) {
		List<String> all = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				all.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					all.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return all;
	}
}
