package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactsSectionTest {

	/** The list's own rows, without its "Load 25 more" footer. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void waitRows(ListView list, int n) {
		waitUntil(() -> rows(list) != null && rows(list).getCount() == n);
	}

	static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** Clicks the view of a row (or screen) that shows the text. */
	static void tap(View in, String text) {
		ArrayList<View> found = new ArrayList<>();
		in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.Search_EditText)).setText(text);
	}

	/** Opens the screen a row of `from` that shows the text starts. */
	static <T extends Activity> T go(Activity from, View row, String text, Class<T> screen) {
		tap(row, text);
		return open(from, screen);
	}

	/** Opens the screen a tab or button of `from` starts. */
	static <T extends Activity> T go(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return open(from, screen);
	}

	/** A contact row's text and e-mail buttons hand the office number and the address to the system. */
	static void textsAndMails(Activity screen, View row, String phone, String email) {
		tap(row, "Text");
		assertEquals("smsto:" + phone, shadowOf(screen).getNextStartedActivity().getDataString());
		tap(row, "Email");
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { email }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** A row of a company's or project's contacts: the name, and call, text and e-mail. */
	static void contactRow(Activity screen, int i, String name, String phone, String email) {
		View row = row(list(screen), i);
		assertEquals(name, ((TextView) row.findViewById(i)).getText().toString());
		tap(row, "Call");
		assertEquals("tel:" + phone, shadowOf(screen).getNextStartedActivity().getDataString());
		textsAndMails(screen, row, phone, email);
	}

	private static Name_Contacts contacts() throws Exception {
		Home home = home();
		home.findViewById(R.id.btn_contacts).performClick();
		Name_Contacts screen = open(home, Name_Contacts.class);
		waitRows(list(screen), 25);
		return screen;
	}

	@Test
	public void contactsArePagedSearchedByFirstNameAndReached() throws Exception {
		Name_Contacts screen = contacts();
		ListView list = list(screen);
		View loadMore = list.getAdapter().getView(25, null, list);
		loadMore.performClick();
		waitRows(list, 50);
		loadMore.performClick();
		waitRows(list, 60);
		assertEquals(View.GONE, loadMore.getVisibility());

		View beth = row(list, 1);
		assertEquals("Beth  Hughes", ((TextView) beth.findViewById(1)).getText().toString());
		for (String which : new String[] { "Office", "Mobile" }) {
			tap(beth, "Call");
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			choose.getButton(which.equals("Office") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals(which.equals("Office") ? "tel:555-2001" : "tel:555-3001",
					nextStarted(screen).getDataString());
		}
		textsAndMails(screen, beth, "555-2001", "beth.hughes@valley.example");
		tap(row(list, 0), "Call");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> "No Mobile Number Available".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());

		search(screen, "zoe");
		waitUntil(() -> rows(list) instanceof Name_Contacts.SearchImageAdapter);
		assertEquals(2, rows(list).getCount());
		tap(row(list, 1), "Email");
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "zoe.stone@board.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		screen.findViewById(R.id.btnCancel).performClick();
		assertEquals(60, rows(list).getCount());
	}

	@Test
	public void aBlankSearchKeyIsToldBeforeAnythingIsSent() throws Exception {
		Name_Contacts screen = contacts();
		EditText box = (EditText) screen.findViewById(R.id.Search_EditText);
		box.setText(" ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter some keyword", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(list(screen)) instanceof Name_Contacts.ImageAdapter);
	}

	@Test
	public void companiesArePagedSearchedAndListTheirContacts() throws Exception {
		Name_Contacts contacts = contacts();
		Company_Name companies = go(contacts, R.id.search_company_btn, Company_Name.class);
		ListView list = list(companies);
		waitRows(list, 25);
		list.getAdapter().getView(25, null, list).performClick();
		waitRows(list, 30);
		search(companies, "elec");
		waitUntil(() -> rows(list) instanceof Company_Name.SearchImageAdapter);
		assertEquals(4, rows(list).getCount());

		Company_Contacts people = go(companies, row(list, 1), "Spark Line Electric", Company_Contacts.class);
		waitRows(list(people), 2);
		assertEquals("Spark Line Electric", ((TextView) people.findViewById(R.id.company_name_text)).getText().toString());
		contactRow(people, 0, "Rosa  Vance", "555-2017", "rosa.vance@spark.example");
	}

	@Test
	public void tradesListTheirCompaniesFilteredByTypingAndTheirContacts() throws Exception {
		Name_Contacts contacts = contacts();
		Trade_Name trades = go(contacts, R.id.search_trade_btn, Trade_Name.class);
		waitRows(list(trades), 8);
		Trade_Company companies = go(trades, row(list(trades), 0), "Concrete", Trade_Company.class);
		ListView list = list(companies);
		waitRows(list, 5);
		assertEquals("Concrete", ((TextView) companies.findViewById(R.id.company_name_text)).getText().toString());
		search(companies, "stone");
		waitRows(list, 1);

		Trade_Contacts people = go(companies, row(list, 0), "Stone Edge Masonry", Trade_Contacts.class);
		waitRows(list(people), 1);
		assertEquals("Stone Edge Masonry", ((TextView) people.findViewById(R.id.company_name_text)).getText().toString());
		contactRow(people, 0, "Gus  Evans", "555-2032", "gus.evans@stone.example");
	}

	@Test
	public void aProjectsContactsAreFoundByStatusAndName() throws Exception {
		Name_Contacts contacts = contacts();
		Project_Status statuses = go(contacts, R.id.search_project_btn, Project_Status.class);
		waitRows(list(statuses), 6);
		Project_Name projects = go(statuses, row(list(statuses), 3), "In Progress", Project_Name.class);
		ListView list = list(projects);
		waitRows(list, 24);
		search(projects, "river");
		waitUntil(() -> rows(list) instanceof Project_Name.SearchImageAdapter);
		assertEquals(1, rows(list).getCount());

		Project_Contacts people = go(projects, row(list, 0), "Riverside Clinic", Project_Contacts.class);
		waitRows(list(people), 9);
		assertEquals("Riverside Clinic", ((TextView) people.findViewById(R.id.company_name_text)).getText().toString());
		contactRow(people, 0, "Dana  Brooks", "555-2003", "dana.brooks@valley.example");
	}
}
