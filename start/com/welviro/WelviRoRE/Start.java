/*
 * Drives the app's startup with Robolectric's native graphics, so the landing page's window draws
 * into a real bitmap. The server lives in a static field and is started at most once. Each call to
 * server() rewrites every address in Default from its base, which undoes any address changed since
 * the last call. The launch step idles the main looper in steps and polls for a started activity,
 * then hands that intent to a freshly built landing page.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, with Robolectric as its host: starts the stand-in server, points Default at
 * it, launches the manifest's launcher activity, runs it until the landing page is open, writes a
 * picture of that screen to target/landing.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	static StandInServer server;

	// Starts the stand-in server once and points the app's server settings at it.
	public static StandInServer server() {
		if (server == null) {
			server = StandInServer.start();
		}
		String base = server.base();
		Default.Domainurl = base;
		Default.AppUrl = base + "/";
		Default.Solrurl = base + "/openHomes.php?";
		Default.Yelpurl = base + "/yelp/";
		Default.Placesurl = base + "/place/search/json?";
		return server;
	}

	@Test
	public void start() throws Exception {
		server();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent next = null;
		// Up to 200 rounds of 100 ms of looper time, 20 s in all. Each round also sleeps 20 ms of
		// real time so work off the main thread can finish.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(main).getNextStartedActivity();
			Thread.sleep(20);
		}
		Activity landing = Robolectric.buildActivity(LandingPage.class, next).setup().get();
		// Runs work posted while the page was set up, before the window is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = landing.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/landing.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(landing.getClass().getSimpleName() + " open; picture in " + file.getPath());
		printTexts(screen);
	}

	static void printTexts(View view) {
		// A view that is not visible hides its children too, so its whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Children are walked depth first, so the texts print in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
