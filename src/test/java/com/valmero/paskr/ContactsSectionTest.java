/*
 * Drives the contacts section from the home screen's contacts button. The tests page through
 * people, companies, trades and projects, search each list, and check the intents that the call,
 * text and e-mail taps start. The helpers search, textsAndMails, headed and contactRow let each
 * test read as a path from a list down to one person's row. Started activities are taken from the
 * shadow's queue in the order the taps made them, so each tap that starts one must be read off
 * before the next tap's result is checked.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsSectionTest {

	/**
	 * Every list screen here uses R.id.Search_EditText for its search box, so this one helper
	 * serves the contacts, companies, trade companies and projects screens.
	 */
	static void search(Activity screen, String text) {
		type(screen, R.id.Search_EditText, text);
	}

	/** A contact row's text and e-mail buttons hand the office number and the address to the system. */
	static void textsAndMails(Activity screen, View row, String phone, String email) {
		// The queue is read in order, text intent first and then e-mail, so an unread intent left
		// by an earlier tap would be returned here instead of the smsto one.
		tap(row, "Text");
		assertEquals("smsto:" + phone, shadowOf(screen).getNextStartedActivity().getDataString());
		tap(row, "Email");
		// The e-mail tap starts a chooser, so the mail intent itself is carried in EXTRA_INTENT
		// and not on the started intent.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { email }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** Taps the row that shows the name; the list it opens is headed with the name and holds that many rows. */
	static <T extends Activity> T headed(Activity from, View row, String name, Class<T> screen, int rows) {
		// The row is tapped by its label, so name must match the row's text exactly, as with
		// "Spark Line Electric" or "Concrete".
		tap(row, name);
		T people = open(from, screen);
		waitRows(people, R.id.list, rows);
		// The heading view is company_name_text on company, trade and project screens alike.
		assertEquals(name, text(people, R.id.company_name_text));
		return people;
	}

	/** A row of a company's or project's contacts: the name, and call, text and e-mail. */
	static void contactRow(Activity screen, int i, String name, String phone, String email) {
		View row = row((ListView) screen.findViewById(R.id.list), i);
		assertEquals(name, text(row, i));
		// On these screens Call starts the dial intent at once with the office number, unlike the
		// contacts list, where Beth's Call first asks Office or Mobile.
		tap(row, "Call");
		assertEquals("tel:" + phone, shadowOf(screen).getNextStartedActivity().getDataString());
		textsAndMails(screen, row, phone, email);
	}

	/**
	 * Every test starts here: the contacts list opened from home, with the first page of 25 rows
	 * loaded.
	 */
	private static Name_Contacts contacts() throws Exception {
		Name_Contacts screen = open(home(), R.id.btn_contacts, Name_Contacts.class);
		waitRows(screen, R.id.list, 25);
		return screen;
	}

	@Test
	public void contactsArePagedSearchedByFirstNameAndReached() throws Exception {
		Name_Contacts screen = contacts();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Position 25, one past the first page, is the load-more footer. It is fetched once and
		// the same view is clicked for each later page.
		View loadMore = list.getAdapter().getView(25, null, list);
		loadMore.performClick();
		waitRows(screen, R.id.list, 50);
		loadMore.performClick();
		// Pages go 25, then 50, then 60. The third page brings only 10 rows, so the list is
		// complete and the footer hides.
		waitRows(screen, R.id.list, 60);
		assertEquals(View.GONE, loadMore.getVisibility());

		View beth = row(list, 1);
		assertEquals("Beth  Hughes", text(beth, 1));
		// In the Call dialog the positive button is Office (555-2001) and the negative is Mobile
		// (555-3001). Both are tried from the same row.
		for (String which : new String[] { "Office", "Mobile" }) {
			tap(beth, "Call");
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			choose.getButton(which.equals("Office") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals(which.equals("Office") ? "tel:555-2001" : "tel:555-3001",
					nextStarted(screen).getDataString());
		}
		textsAndMails(screen, beth, "555-2001", "beth.hughes@valley.example");
		// Row 0 has no mobile number, so choosing Mobile shows a toast and starts nothing, which
		// the null next-started check proves.
		tap(row(list, 0), "Call");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> "No Mobile Number Available".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());

		search(screen, "zoe");
		// Search results arrive asynchronously as a different adapter class. Waiting on the type
		// keeps the test from reading the old 60-row adapter's count.
		waitUntil(() -> adapter(list) instanceof Name_Contacts.SearchImageAdapter);
		assertEquals(2, adapter(list).getCount());
		tap(row(list, 1), "Email");
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "zoe.stone@board.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Cancel brings back the full 60 rows, not just page one.
		screen.findViewById(R.id.btnCancel).performClick();
		assertEquals(60, adapter(list).getCount());
	}

	@Test
	public void aLoadMoreTappedOfflineSkipsNoPageAndTheLoadedListScrollsFreely() throws Exception {
		Name_Contacts screen = contacts();
		ListView list = (ListView) screen.findViewById(R.id.list);
		View loadMore = list.getAdapter().getView(25, null, list);
		// The current network info is kept so it can be put back after the offline tap.
		ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// With no active network, the tap only shows the alert. The next tap must therefore bring
		// page two (50 rows), not page three.
		loadMore.performClick();
		assertEquals(" Please check your internet connection. Please try again ", alertMessage());
		shadowOf(network).setActiveNetworkInfo(online);
		loadMore.performClick();
		waitRows(screen, R.id.list, 50);
		assertEquals("Beth  Hughes", text(row(list, 1), 1));

		shown(list, 25);
		// After position 25 is shown, the list is scrolled up and laid out again. The first
		// visible position must drop below 25, so the layout pass must not pin the list at the
		// load point.
		list.scrollListBy(-200);
		list.requestLayout(); // the next layout pass, which anything on screen may ask for
		waitUntil(() -> !list.isLayoutRequested());
		assertTrue(list.getFirstVisiblePosition() < 25);
	}

	@Test
	public void aBlankSearchKeyIsToldBeforeAnythingIsSent() throws Exception {
		Name_Contacts screen = contacts();
		EditText box = (EditText) screen.findViewById(R.id.Search_EditText);
		box.setText(" ");
		// A key of one space counts as blank. The toast appears and the adapter stays the paged
		// ImageAdapter, with no search adapter swapped in.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter some keyword", ShadowToast.getTextOfLatestToast());
		assertTrue(adapter((ListView) screen.findViewById(R.id.list)) instanceof Name_Contacts.ImageAdapter);
	}

	@Test
	public void companiesArePagedSearchedAndListTheirContacts() throws Exception {
		Name_Contacts contacts = contacts();
		Company_Name companies = open(contacts, R.id.search_company_btn, Company_Name.class);
		// Companies page at 25 too. Their footer loads the last 5, giving 30.
		ListView list = waitRows(companies, R.id.list, 25);
		list.getAdapter().getView(25, null, list).performClick();
		waitRows(companies, R.id.list, 30);
		search(companies, "elec");
		waitUntil(() -> adapter(list) instanceof Company_Name.SearchImageAdapter);
		// "elec" matches 4 companies. Row 1 is Spark Line Electric, which has 2 contacts.
		assertEquals(4, adapter(list).getCount());

		Company_Contacts people = headed(companies, row(list, 1), "Spark Line Electric", Company_Contacts.class, 2);
		contactRow(people, 0, "Rosa  Vance", "555-2017", "rosa.vance@spark.example");
	}

	@Test
	public void tradesListTheirCompaniesFilteredByTypingAndTheirContacts() throws Exception {
		Name_Contacts contacts = contacts();
		Trade_Name trades = open(contacts, R.id.search_trade_btn, Trade_Name.class);
		// The trade list has 8 rows. Concrete, at row 0, lists 5 companies.
		Trade_Company companies = headed(trades, row(waitRows(trades, R.id.list, 8), 0), "Concrete", Trade_Company.class, 5);
		// This list filters as the text is typed, so there is no search adapter to wait for; the
		// wait is for the single "Stone Edge Masonry" row.
		search(companies, "stone");
		Trade_Contacts people = headed(companies, row(waitRows(companies, R.id.list, 1), 0), "Stone Edge Masonry", Trade_Contacts.class, 1);
		contactRow(people, 0, "Gus  Evans", "555-2032", "gus.evans@stone.example");
	}

	@Test
	public void aProjectsContactsAreFoundByStatusAndName() throws Exception {
		Name_Contacts contacts = contacts();
		Project_Status statuses = open(contacts, R.id.search_project_btn, Project_Status.class);
		// Status row 3 carries the "In Progress" label, and it is tapped by that label.
		tap(row(waitRows(statuses, R.id.list, 6), 3), "In Progress");
		Project_Name projects = open(statuses, Project_Name.class);
		ListView list = waitRows(projects, R.id.list, 24);
		search(projects, "river");
		waitUntil(() -> adapter(list) instanceof Project_Name.SearchImageAdapter);
		assertEquals(1, adapter(list).getCount());

		// Riverside Clinic's contact list holds 9 people, with Dana Brooks first.
		Project_Contacts people = headed(projects, row(list, 0), "Riverside Clinic", Project_Contacts.class, 9);
		contactRow(people, 0, "Dana  Brooks", "555-2003", "dana.brooks@valley.example");
	}
}
