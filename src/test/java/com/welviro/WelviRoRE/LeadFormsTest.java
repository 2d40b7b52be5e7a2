/*
 * Drives the Contact and Schedule lead forms that open from a listing's detail page: it types into
 * their fields, submits them and checks the fields the server recorded for each lead. Both forms
 * reject a missing first name, a missing last name, a missing e-mail and a malformed e-mail in
 * that order, one per submit, and send nothing while they do. The helpers share the server's lead
 * list: send notes its size before submitting, so the new lead is the entry at that old index.
 * Listings without an MLS number send their id under a different label.
 */
package com.welviro.WelviRoRE;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LeadFormsTest extends AppCase {

	/**
	 * Sets the text straight on the EditText with that id. If a view of another type has that id,
	 * the cast throws.
	 */
	static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	// Fills the fields a lead needs but the comment
	static void fill(Activity form) {
		type(form, R.id.fname_val, "Ana");
		type(form, R.id.lname_val, "Ruiz");
		type(form, R.id.email_val, "ana@example.com");
		type(form, R.id.phone_val, "415-555-0199");
	}

	// Submits the form and returns the lead the server took
	static Map<String, String> send(Activity form) {
		// The size before the tap is the index the new lead will take, so the lead returned is the
		// one this submit added and not an older one.
		int before = server.leads.size();
		tap(form, "Submit");
		// A successful send shows this message with an OK button. Closing it is expected to finish
		// the form, which the next line checks.
		answer("Successfully Send.", "OK");
		assertTrue(form.isFinishing());
		// Exactly one new lead per submit. A send that never reached the server, or that reached
		// it twice, fails here.
		assertEquals(before + 1, server.leads.size());
		return server.leads.get(before);
	}

	// Picks a date in the picker that the date field opens
	static void pick(Schedule form, int field, int year, int month, int day) {
		// The latest dialog is taken to be the picker this tap opened, so no other dialog may
		// appear in between.
		tap(form.findViewById(field));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 4 is shown in the field as 05 and month 5
		// as 06.
		picker.updateDate(year, month, day);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static int shown(Activity form, int id) {
		// Gives View.VISIBLE, INVISIBLE or GONE, which the callers compare directly.
		return form.findViewById(id).getVisibility();
	}

	@Test
	public void contactSendsTheLeadForTheListing() {
		DetailPage detail = detail("SF20001");
		tap(detail, "Contact");
		Contact form = next(detail, Contact.class);
		fill(form);
		// The & and # check that such characters reach the server unchanged in the comments field.
		type(form, R.id.comment_val, "Is the garden & patio shared? #2");
		Map<String, String> lead = send(form);
		assertEquals("moreInfo", lead.get("mailType"));
		assertEquals("Ana", lead.get("fname"));
		assertEquals("Ruiz", lead.get("lname"));
		assertEquals("ana@example.com", lead.get("email"));
		assertEquals("415-555-0199", lead.get("phone"));
		assertEquals("Is the garden & patio shared? #2", lead.get("comments"));
		assertEquals("1200 Valencia St", lead.get("propaddr"));
		assertEquals("San Francisco", lead.get("propcity"));
		assertEquals("CA", lead.get("propstate"));
		assertEquals("94110", lead.get("propzip"));
		assertEquals("$1,250,000", lead.get("propprice"));
		assertEquals("MLS", lead.get("mlslabel"));
		assertEquals("SF20001", lead.get("mlsno"));
		assertEquals("5001", lead.get("terabitzId"));
		// a city, state and zip with a space after the comma
		Contact spaced = Robolectric.buildActivity(Contact.class, new Intent(form.getIntent()).putExtra("propcsz", "San Francisco, CA 94110")).setup().get();
		fill(spaced);
		type(spaced, R.id.comment_val, "Parking?");
		lead = send(spaced);
		// These are the same state and zip as with no space after the comma, so the split
		// tolerates that space.
		assertEquals("CA", lead.get("propstate"));
		assertEquals("94110", lead.get("propzip"));
	}

	@Test
	public void contactChecksEachRequiredFieldInOrder() {
		DetailPage detail = detail("SF20001");
		tap(detail, "Contact");
		Contact form = next(detail, Contact.class);
		int before = server.leads.size();
		// An empty form reports only the first rule. Each later message appears only once the
		// field before it is filled, which is what fixes the order.
		tap(form, "Submit");
		answer("Please input First Name.", "OK");
		type(form, R.id.fname_val, "Ana");
		tap(form, "Submit");
		answer("Please input Last Name.", "OK");
		type(form, R.id.lname_val, "Ruiz");
		tap(form, "Submit");
		answer("Please input E-mail Adrress.", "OK");
		// This value is not empty, so it gets past the empty check but fails the format check.
		type(form, R.id.email_val, "ana@example");
		tap(form, "Submit");
		answer("Please input Proper E-mail Address.", "OK");
		type(form, R.id.email_val, "ana@example.com");
		tap(form, "Submit");
		answer("Please input Questions or Comments.", "OK");
		assertEquals(before, server.leads.size());
		tap(form, "Reset");
		// Joining the three texts gives the empty string only when every one of them is empty.
		assertEquals("", text(form, R.id.fname_val) + text(form, R.id.lname_val) + text(form, R.id.email_val));
	}

	@Test
	public void scheduleSendsTheViewingWithThreeDates() {
		DetailPage detail = detail("SF20001");
		tap(detail, "Schedule");
		Schedule form = next(detail, Schedule.class);
		assertEquals("1200 Valencia St, San Francisco,CA 94110", text(form, R.id.sh_show));
		assertEquals("MLS # : SF20001", text(form, R.id.mls_label) + text(form, R.id.mlsno));
		pick(form, R.id.fchoice_val, 2025, 4, 17);
		pick(form, R.id.schoice_val, 2025, 4, 18);
		pick(form, R.id.tchoice_val, 2025, 5, 1);
		assertEquals("05/17/25", text(form, R.id.fchoice_val));
		assertEquals("05/18/25", text(form, R.id.schoice_val));
		assertEquals("06/01/25", text(form, R.id.tchoice_val));
		// A date's clear button becomes visible once a date is picked.
		assertEquals(View.VISIBLE, shown(form, R.id.tchoice_close));
		fill(form);
		// The phone is typed with spaces and is expected back exactly so, with no reformatting.
		type(form, R.id.phone_val, "415 555 0199");
		type(form, R.id.time_reach_val, "After 5 pm & weekends");
		// no comment needed
		Map<String, String> lead = send(form);
		// mailType tells the two forms apart: schView here, moreInfo for Contact.
		assertEquals("schView", lead.get("mailType"));
		assertEquals("05/17/25", lead.get("fchoice"));
		assertEquals("05/18/25", lead.get("schoice"));
		assertEquals("06/01/25", lead.get("tchoice"));
		assertEquals("After 5 pm & weekends", lead.get("reach"));
		assertEquals("415 555 0199", lead.get("phone"));
		assertEquals("Ana", lead.get("fname"));
		assertEquals("ana@example.com", lead.get("email"));
		assertEquals("San Francisco", lead.get("propcity"));
		assertEquals("CA", lead.get("propstate"));
		assertEquals("94110", lead.get("propzip"));
		assertEquals("SF20001", lead.get("mlsno"));
		assertEquals("5001", lead.get("terabitzId"));
	}

	@Test
	public void scheduleDatesClearAndFieldsAreCheckedInOrder() {
		DetailPage detail = detail("SF20001");
		tap(detail, "Schedule");
		Schedule form = next(detail, Schedule.class);
		pick(form, R.id.fchoice_val, 2025, 4, 17);
		pick(form, R.id.schoice_val, 2025, 4, 18);
		// Clearing one date empties only that field and hides its own clear button. The first date
		// stays.
		tap(form.findViewById(R.id.schoice_close));
		assertEquals("", text(form, R.id.schoice_val));
		assertEquals(View.INVISIBLE, shown(form, R.id.schoice_close));
		assertEquals("05/17/25", text(form, R.id.fchoice_val));
		fill(form);
		// Reset clears the picked dates as well as the typed fields, and hides their clear
		// buttons.
		tap(form, "Reset");
		assertEquals("", text(form, R.id.fchoice_val) + text(form, R.id.fname_val) + text(form, R.id.email_val));
		assertEquals(View.INVISIBLE, shown(form, R.id.fchoice_close));
		int before = server.leads.size();
		tap(form, "Submit");
		answer("Please input First Name.", "OK");
		type(form, R.id.fname_val, "Ana");
		tap(form, "Submit");
		answer("Please input Last Name.", "OK");
		type(form, R.id.lname_val, "Ruiz");
		tap(form, "Submit");
		answer("Please input E-mail Adrress.", "OK");
		// An address with no @ fails the format check as well.
		type(form, R.id.email_val, "ana.example.com");
		tap(form, "Submit");
		answer("Please input Proper E-mail Address.", "OK");
		assertEquals(before, server.leads.size());
	}

	@Test
	public void pocketListingLeadsCarryTheirTid() {
		// A pocket listing has no MLS number. Its lead switches the label to TERABITZ ID, sends
		// mlsno empty and carries the id in terabitzId, from both forms.
		DetailPage detail = detail("PKT9002");
		tap(detail, "Contact");
		Contact contact = next(detail, Contact.class);
		fill(contact);
		type(contact, R.id.comment_val, "Still available?");
		Map<String, String> lead = send(contact);
		assertEquals("TERABITZ ID", lead.get("mlslabel"));
		assertEquals("", lead.get("mlsno"));
		assertEquals("POCKETLISTING", lead.get("propsource"));
		assertEquals("9002", lead.get("terabitzId"));
		// The detail page stays open after the Contact form finishes, so Schedule opens from the
		// same page.
		tap(detail, "Schedule");
		Schedule schedule = next(detail, Schedule.class);
		assertEquals("TERABITZ ID : 9002", text(schedule, R.id.mls_label) + text(schedule, R.id.mlsno));
		fill(schedule);
		lead = send(schedule);
		assertEquals("schView", lead.get("mailType"));
		assertEquals("TERABITZ ID", lead.get("mlslabel"));
		assertEquals("POCKETLISTING", lead.get("propsource"));
	}
}
