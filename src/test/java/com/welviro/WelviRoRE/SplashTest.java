/*
 * Checks the splash screen. With a connection it loads the property types and the broker details
 * into static fields and opens the landing page after a fixed delay. Without one it shows the
 * connection error and a retry button. Retry finishes the splash and starts a new one, which
 * checks the connection again.
 */
package com.welviro.WelviRoRE;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppCase {

	@Test
	public void splashLoadsTypesAndBrokerThenOpensTheLandingPageThreeSecondsLater() {
		// These fields are static and may keep values from earlier activities, so they are emptied
		// before the load.
		MainActivity.key = MainActivity.value = null;
		Default.rental_val = Default.brokerorgname = Default.brokerphone = Default.brokeremail = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until loading reads 0, which the checks below treat as every load being done.
		waitFor(() -> main.loading == 0);
		assertArrayEquals(new String[] { "All", "Single Family", "Condo", "Townhouse", "Multi Family", "Land", "Rentals" }, MainActivity.key);
		// value lines up with key by index: All has an empty value and Condo has Condo.
		assertEquals("", MainActivity.value[0]);
		assertEquals("Condo", MainActivity.value[2]);
		assertEquals("Rentals", Default.rental_val);
		assertEquals("Bayside Realty Group", Default.brokerorgname);
		assertEquals("415-555-0100", Default.brokerphone);
		assertEquals("info@bayside.example.com", Default.brokeremail);
		// not before 3 s (waitFor ends under 100 ms after the load)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		// This 100 ms takes the idle time to 3000 ms, when the landing page starts and the splash
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LandingPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutConnectionItSaysSoAndRetryChecksAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the splash treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Default.Conn_Error_Message, text(main, R.id.processmessage));
		assertEquals(Default.Conn_Error_Message, message());
		// The progress bar gives way to the retry button.
		assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.retry).getVisibility());
		// still none: the splash comes back with the message
		tap(main.findViewById(R.id.retry));
		assertTrue(main.isFinishing());
		MainActivity again = next(main, MainActivity.class);
		assertEquals(Default.Conn_Error_Message, text(again, R.id.processmessage));
		// connected: the retry loads and goes on to the landing page
		shadowOf(cm).setActiveNetworkInfo(network);
		tap(again.findViewById(R.id.retry));
		MainActivity loaded = next(again, MainActivity.class);
		assertEquals(View.GONE, loaded.findViewById(R.id.retry).getVisibility());
		// The reloaded splash must still go on to the landing page.
		next(loaded, LandingPage.class);
	}
}
