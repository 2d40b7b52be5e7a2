/*
 * Robolectric tests for the landing page's contact entry and back button. The contact dialog's
 * call and mail buttons are checked through the intents the landing page starts. The entry and
 * each button follow Default.brokerphone and Default.brokeremail as they are when the page is
 * built, so those tests set the fields first and build a fresh LandingPage after each change.
 */
package com.welviro.WelviRoRE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LandingPageTest extends AppCase {

	@Test
	public void contactUsCallsOrMailsTheBroker() {
		LandingPage landing = landing();
		tap(landing, "Contact Us");
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("Bayside Realty Group", ((TextView) contact.findViewById(R.id.brkorgname)).getText().toString());
		tap(contact, "Call Us");
		Intent call = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:415-555-0100", call.getDataString());
		tap(contact, "Email Us");
		// The mail button wraps its send intent in a chooser, unlike the call button, so the extra
		// has to be unwrapped.
		Intent chooser = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@bayside.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void contactEntriesFollowTheBrokerInfo() {
		// neither phone nor mail: no contact entry
		Default.brokerphone = Default.brokeremail = "";
		// setup takes the activity through create, start and resume, so the entry's visibility
		// reflects the fields just set.
		LandingPage page = Robolectric.buildActivity(LandingPage.class).setup().get();
		// The entry is INVISIBLE rather than GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.contactus).getVisibility());
		// mail only: the entry stays, without call
		Default.brokeremail = "info@bayside.example.com";
		page = Robolectric.buildActivity(LandingPage.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.contactus).getVisibility());
		tap(page, "Contact Us");
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, contact.findViewById(R.id.callus).getVisibility());
		assertEquals(View.GONE, contact.findViewById(R.id.seperator).getVisibility());
		assertEquals(View.VISIBLE, contact.findViewById(R.id.emailus).getVisibility());
		// phone only: no mail, and an "E" in the number is dialled as a pause
		Default.brokerphone = "415-555-0100E12";
		Default.brokeremail = "";
		page = Robolectric.buildActivity(LandingPage.class).setup().get();
		tap(page, "Contact Us");
		contact = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, contact.findViewById(R.id.emailus).getVisibility());
		tap(contact, "Call Us");
		assertEquals("tel:415-555-0100,12", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void backAsksBeforeExitAndNoStays() {
		LandingPage landing = landing();
		landing.onBackPressed();
		// Back does not finish at once but asks first; 'Yes' is the positive button, so 'No' is
		// the other one tapped below.
		says("Are you sure, do you want to exit?");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		tap(ask, "No");
		assertFalse(ask.isShowing());
		assertFalse(landing.isFinishing());
		// After 'No' the dialog is gone, the page stays, and no further message is left.
		assertNull(message());
	}
}
