/*
 * Drives the agent search from the landing page against the test server and checks the list, the
 * detail page and the intents their taps start. The helpers open the form, run a search and wait
 * for its first rows, read a row's visible texts, and open a row's detail. Tests cover paging on
 * scroll, a failed page retried only on the next scroll, calling, mailing and the website, name
 * suggestions, language and office filters, no match, and choices that fail to load.
 */
package com.welviro.WelviRoRE;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AgentSearchTest extends AppCase {

	// Landing to the agent search form, its lists loaded.
	static AgentSearch form() {
		LandingPage landing = landing();
		tap(landing, "Agent Search");
		return next(landing, AgentSearch.class);
	}

	static AgentList list(AgentSearch form) {
		tap(form, "Search");
		AgentList list = next(form, AgentList.class);
		// Rows come from background work, so the helper waits for at least one.
		waitFor(() -> ((ListView) list.findViewById(R.id.agtlist)).getCount() > 0);
		return list;
	}

	// The texts the list's row i shows.
	static String row(AgentList list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.agtlist);
		// Building the row with no recycled view gives its texts as a fresh row shows them.
		return texts(rows.getAdapter().getView(i, null, rows)).toString();
	}

	// Taps row i of the list and opens the agent's detail.
	static AgentDetail detail(AgentList list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.agtlist);
		View v = rows.getAdapter().getView(i, null, rows);
		rows.performItemClick(v, i, i);
		return next(list, AgentDetail.class);
	}

	static Intent started(AgentDetail d) {
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void allAgentsArePagedOnScrollAndOpenWithTheirOfficesToCall() {
		AgentList list = list(form());
		// Fourteen agents, ten to a page, so the first page reads 1-10 of 14.
		assertEquals("1-10 of 14 Agents", text(list, R.id.pageset));
		assertEquals("All Offices", text(list, R.id.office_name));
		assertEquals("[Alice Chen, Broker Associate, Direct : 415-555-0111, Mobile : 415-555-0211, alice.chen@bayside.example.com]", row(list, 0));
		// empty title, direct phone and email are hidden, and shown again when the row is reused
		assertEquals("[Emily Park, Mobile : 415-555-0215]", row(list, 4));
		ListView rows = (ListView) list.findViewById(R.id.agtlist);
		// Row 4 hides fields; reusing its view for row 0 must show them again, matching a fresh
		// row 0.
		View reused = rows.getAdapter().getView(4, null, rows);
		assertEquals(row(list, 0), texts(rows.getAdapter().getView(0, reused, rows)).toString());
		// a row's phone calls it, its address mails it
		tap(list, "Mobile : 415-555-0211");
		// A phone tap starts a tel: intent for the bare number, without its Mobile label.
		assertEquals("tel:415-555-0211", shadowOf(list).getNextStartedActivity().getData().toString());
		tap(list, "alice.chen@bayside.example.com");
		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "alice.chen@bayside.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(10, rows.getCount());
		// Scrolling to row 9, the last of the page, fetches the remaining four.
		rows.setSelection(9);
		waitFor(() -> rows.getCount() == 14);
		assertEquals("1-14 of 14 Agents", text(list, R.id.pageset));
		assertEquals("[Laura Smith, Relocation Specialist, Direct : 415-555-0122, Mobile : 916-555-0222, laura.smith@bayside.example.com]", row(list, 11));

		AgentDetail d = detail(list, 11);
		assertEquals("Laura Smith", text(d, R.id.Agentdname));
		assertEquals("Office Name : Market Street Office", text(d, R.id.off_name));
		assertEquals(Arrays.asList("Offices", "Market Street Office", "100 Market St", "San Francisco", "CA 94105", "415-555-0100",
				"Capitol Mall Office", "400 Capitol Mall", "Sacramento", "CA 95814", "916-555-0140 Ext 2"), texts(d.findViewById(R.id.office_lay)));
		// an office row's phone calls it, its extension a dial pause
		tap(d.findViewById(R.id.office_lay), "916-555-0140 Ext 2");
		Intent call = started(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The extension becomes a comma, a dial pause, between number and extension.
		assertEquals("tel:916-555-0140 , 2", call.getData().toString());
	}

	// A page that fails is asked again at the next scroll, not at once; a tap on an agent while a page loads starts nothing.
	@Test
	public void aFailedPageIsAskedAgainAtTheNextScroll() {
		AgentList list = list(form());
		ListView rows = (ListView) list.findViewById(R.id.agtlist);
		// Pointing the base at a failing path makes the next page fail with the connection
		// message, which is then dismissed.
		Default.AppUrl = server.base() + "/down/";
		rows.setSelection(9);
		answer(Default.Conn_Error_Message, "OK");
		// About a second of looper time with no scroll must bring no second error: the page is not
		// retried on its own.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(25);
		}
		assertNull(message());
		// Back on the working base, the list still holds its first ten rows.
		Default.AppUrl = server.base() + "/";
		assertEquals(10, rows.getCount());
		assertEquals("1-10 of 14 Agents", text(list, R.id.pageset));
		// Reporting ten rows visible out of ten is a scroll to the end, which asks for the page
		// again.
		list.onScroll(rows, 0, 10, 10);
		// The tap lands while that page loads and must not show a progress dialog.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertFalse(Default.pDialog.isShowing());
		waitFor(() -> rows.getCount() == 14);
		assertEquals("1-14 of 14 Agents", text(list, R.id.pageset));
		assertEquals("[Laura Smith, Relocation Specialist, Direct : 415-555-0122, Mobile : 916-555-0222, laura.smith@bayside.example.com]", row(list, 11));
	}

	@Test
	public void agentDetailCallsMailsAndOpensTheWebsite() {
		AgentDetail d = detail(list(form()), 0);
		assertEquals(Arrays.asList("Alice Chen", "Broker Associate", "Office Name : Market Street Office", "Office phone : 415-555-0100",
				"Direct : 415-555-0111", "Mobile : 415-555-0211", "Fax : 415-555-0311", "BRE # : 01823456", "Email Me", "Website"),
				texts((View) d.findViewById(R.id.off_name).getParent()).subList(0, 10));
		tap(d, "Office phone : 415-555-0100");
		assertEquals("tel:415-555-0100", started(d).getData().toString());
		tap(d, "Direct : 415-555-0111");
		assertEquals("tel:415-555-0111", started(d).getData().toString());
		tap(d, "Mobile : 415-555-0211");
		Intent call = started(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:415-555-0211", call.getData().toString());
		tap(d, "Email Me");
		Intent chooser = started(d);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "alice.chen@bayside.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		tap(d, "Website");
		Intent web = started(d);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://agents.example.com/achen", web.getData().toString());
	}

	@Test
	public void nameSuggestsAgentsAndAnAgentWithoutOfficesHidesThem() {
		AgentSearch form = form();
		AutoCompleteTextView name = (AutoCompleteTextView) form.findViewById(R.id.agentname);
		name.setText("sean");
		// Suggestions load in the background; the typed name must match exactly one agent.
		waitFor(() -> name.getAdapter() != null && name.getAdapter().getCount() == 1);
		// the server's escaped quote is shown plain
		assertEquals("Sean O'Brien", name.getAdapter().getItem(0));
		name.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(form).setCurrentFocus(name);
		// Focus and a selected row are set so completion writes that suggestion into the field.
		name.setListSelection(0);
		name.performCompletion();
		assertEquals("Sean O'Brien", name.getText().toString());
		AgentList list = list(form);
		assertEquals("1-1 of 1 Agents", text(list, R.id.pageset));
		AgentDetail d = detail(list, 0);
		assertEquals("Sean O'Brien", text(d, R.id.Agentdname));
		// An agent with no offices has the office list, office phone and website hidden.
		assertEquals(View.GONE, d.findViewById(R.id.office_lay).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.off_phone).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.website).getVisibility());
		// a new search form suggests again after a pick on the last one
		AutoCompleteTextView again = (AutoCompleteTextView) form().findViewById(R.id.agentname);
		again.setText("ali");
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
		assertEquals("Alice Chen", again.getAdapter().getItem(0));
	}

	// Opens the dialog of the layout id and picks the choice that shows text.
	static void choose(AgentSearch form, int id, String text) {
		tap(form.findViewById(id));
		// The text's parent is the row and the row's parent the dialog's list.
		View row = (View) find(ShadowDialog.getLatestDialog(), text).getParent();
		ListView choices = (ListView) row.getParent();
		// Clicking the row by its position picks it; idling runs the dialog's handling.
		choices.performItemClick(row, choices.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void languageFiltersAndAnOfficeOverridesLanguageAndName() {
		AgentSearch form = form();
		choose(form, R.id.agtlanglay, "Spanish");
		assertEquals("Spanish", text(form, R.id.agtlangtxt));
		AgentList list = list(form);
		// The language alone narrows the fourteen agents to five.
		assertEquals("1-5 of 5 Agents", text(list, R.id.pageset));
		assertEquals("[Brian Morales, Realtor, Direct : 415-555-0112, Mobile : 415-555-0212, brian.morales@bayside.example.com]", row(list, 0));

		// with an office, language (Spanish: 1 there) and name (no one there) are not sent
		((AutoCompleteTextView) form.findViewById(R.id.agentname)).setText("zzz");
		choose(form, R.id.agtofficelay, "Capitol Mall Office");
		assertEquals("Capitol Mall Office", text(form, R.id.agtofficetxt));
		list = list(form);
		assertEquals("Capitol Mall Office", text(list, R.id.office_name));
		assertEquals("1-4 of 4 Agents", text(list, R.id.pageset));
		// an office whose name holds a dash
		choose(form, R.id.agtofficelay, "Fresno-Clovis Office");
		assertEquals("1-4 of 4 Agents", text(list(form), R.id.pageset));
	}

	@Test
	public void noMatchSaysNoAgentsFound() {
		AgentSearch form = form();
		((AutoCompleteTextView) form.findViewById(R.id.agentname)).setText("zzz");
		tap(form, "Search");
		says("No Agents Found.");
	}

	@Test
	public void choicesThatFailToLoadOpenNoForm() {
		LandingPage landing = landing();
		// With the base failing before the form opens, loading its choices fails and no screen
		// starts.
		Default.AppUrl = server.base() + "/down/";
		tap(landing, "Agent Search");
		says(Default.Conn_Error_Message);
		assertNull(shadowOf(landing).getNextStartedActivity());
	}
}
