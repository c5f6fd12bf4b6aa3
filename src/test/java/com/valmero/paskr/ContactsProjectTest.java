/*
 * Walks the project screens against the stub server's data. It chooses a project through filter
 * and search, opens each hub feature, acts on a project contact from its dialog, quick-adds a
 * contact, and refuses one without a first name. Shared helpers come from TestFlow and
 * ContactsSectionTest, and the state a project choice leaves in preferences is checked directly.
 */
package com.valmero.paskr;

import static com.valmero.paskr.ContactsSectionTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.valmero.prefrence.data.PrefrenceData;
import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContactsProjectTest {

	private static DisplayProjectContacts projectContacts() throws Exception {
		DisplayProjectContacts screen = open(hub("Maple Street Offices"), R.id.Contacts, DisplayProjectContacts.class);
		// Nothing is read until the list holds the 9 rows the stub project yields.
		waitRows(screen, R.id.list, 9);
		return screen;
	}

	/**
	 * The company is typed first; each test then fills in, or leaves out, the rest.
	 */
	private static AddContact addForm(String company) throws Exception {
		AddContact form = open(projectContacts(), R.id.submit_btn, AddContact.class);
		type(form, R.id.editCompany, company);
		return form;
	}

	@Test
	public void aProjectChosenFromAllOrAwardedIsKeptAndItsHubOpens() throws Exception {
		Choose_Project_Name projects = open(home(), R.id.btn_projects, Choose_Project_Name.class);
		ListView list = waitRows(projects, R.id.list, 25);
		// Row 24 is compared before and after switching to awarded projects, to see that the
		// filter replaced the list.
		assertEquals("Valley High Gym", text(row(list, 24), 24));
		projects.findViewById(R.id.btn_filter).performClick();
		popupItem(R.id.item_awarded);
		waitUntil(() -> text(row(list, 24), 24).equals("Redwood Dorms"));
		assertEquals("Awarded Projects", text(projects, R.id.company_name_text));
		search(projects, "river");
		// Searching "river" narrows the list to one row, which is then tapped.
		tap(row(waitRows(projects, R.id.list, 1), 0), "Riverside Clinic");
		Choose_Project_Work hub = open(projects, Choose_Project_Work.class);
		assertEquals("Riverside Clinic", text(hub, R.id.project_name_text));
		// Choosing a project stores its id and name in preferences, where later screens read them.
		assertEquals("2002", new PrefrenceData().getPrefrenceData(ConstantClass.PREF_BIDID, hub));
		assertEquals("Riverside Clinic", new PrefrenceData().getPrefrenceData("projectName", hub));
		// Choosing this project also sets the daily log version and the drawer labels.
		assertEquals(2, ConstantClass.dailyLogVersion);
		assertEquals("Submittals", ConstantClass.arrayDrawers.getString(16));
		// Reached from the project list, the hub hides the video button.
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.video_btn).getVisibility());
		projects.findViewById(R.id.home_btn).performClick();
		assertEquals(Home.class.getName(), nextStarted(projects).getComponent().getClassName());
	}

	@Test
	public void theHubOpensEachFeatureAndTheProjectVideo() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		// Pairs of button and expected screen. getNextStartedActivity removes each intent as it
		// reads it, so every click is checked against the intent it started.
		Object[][] buttons = { { R.id.DailyLogs, Daily_Logs.class }, { R.id.AddPhotos, Filling_Add_photo.class },
				{ R.id.Contacts, DisplayProjectContacts.class }, { R.id.Punchlist, Punch_list.class }, { R.id.Rfi, RFI_list.class },
				{ R.id.FilingCabinet, Filing_List.class }, { R.id.PurchaseOrders, PurchasesList.class }, { R.id.home_btn, Home.class } };
		for (Object[] b : buttons) {
			hub.findViewById((Integer) b[0]).performClick();
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		hub.findViewById(R.id.TimeCard).performClick();
		// Time cards first ask for a date; only after one is picked does the employee list start.
		pickDate(2025, 3, 10);
		assertEquals(TimeCard_Employees.class.getName(), nextStarted(hub).getComponent().getClassName());

		assertEquals(View.VISIBLE, hub.findViewById(R.id.video_btn).getVisibility());
		DisplayVideoUrl player = open(hub, R.id.video_btn, DisplayVideoUrl.class);
		// The player loads the stub server's file URL for the project video.
		assertEquals(StubServer.start().fileUrl("walkthrough.html"), shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Reopened without extras, as the punch list's photo screen does: the project stays, the video button hides.
		Choose_Project_Work again = Robolectric.buildActivity(Choose_Project_Work.class).setup().get();
		assertEquals("Maple Street Offices", text(again, R.id.project_name_text));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.video_btn).getVisibility());
	}

	@Test
	public void aProjectContactIsCalledTextedAndMailedFromTheHub() throws Exception {
		DisplayProjectContacts screen = projectContacts();
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = row(list, 1);
		assertEquals("Beth Hughes", text(row, R.id.textname));
		assertEquals("Valley Builders", text(row, R.id.textcompany));

		// Dialog items 0 to 3 start intents with these data strings, in order; item 4 sends mail.
		String[] expected = { "tel:555-2001", "smsto:555-2001", "tel:555-3001", "smsto:555-3001" };
		for (int i = 0; i < 5; i++) {
			// The dialog is reopened on every pass, since each choice closes it.
			list.performItemClick(row, 1, 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Beth Hughes", shadowOf(dialog).getTitle().toString());
			assertEquals(5, dialog.getListView().getAdapter().getCount());
			shadowOf(dialog).clickOnItem(i);
			Intent sent = shadowOf(screen).getNextStartedActivity();
			if (i < 4) assertEquals(expected[i], sent.getDataString());
			else assertArrayEquals(new String[] { "beth.hughes@valley.example" },
					((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void aQuickAddedContactIsStoredAndFoundBySearch() throws Exception {
		AddContact form = addForm("Oak & Ash Carpentry");
		type(form, R.id.editFirstName, "Zora");
		type(form, R.id.editLastName, "Quill");
		type(form, R.id.editOfficePhone, "555-4040");
		type(form, R.id.editEmail, "zora@oak.example");
		form.findViewById(R.id.submit_btn).performClick();
		waitUntil(form::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form returns the new contact as a "vendor" map, holding the ids the stub server
		// assigned.
		HashMap<?, ?> vendor = (HashMap<?, ?>) shadowOf(form).getResultIntent().getSerializableExtra("vendor");
		assertEquals("Zora Quill", vendor.get("name"));
		assertEquals("Oak & Ash Carpentry", vendor.get("companyName"));
		assertEquals("530", vendor.get("companyId"));
		assertEquals("1061", vendor.get("contactId"));

		// A fresh contact search shows the stub's 25 rows before filtering on "zor".
		Name_Contacts search = Robolectric.buildActivity(Name_Contacts.class).setup().get();
		ListView list = waitRows(search, R.id.list, 25);
		search(search, "zor");
		// Searching swaps in a different adapter, so the check waits for that swap before counting
		// rows.
		waitUntil(() -> adapter(list) instanceof Name_Contacts.SearchImageAdapter);
		assertEquals(1, adapter(list).getCount());
		assertEquals("Oak & Ash Carpentry", ((Name_Contacts.ViewHolder1) row(list, 0).getTag()).textcompany1.getText().toString());
	}

	@Test
	public void aContactWithoutAFirstNameIsRefused() throws Exception {
		AddContact form = addForm("Apex Concrete");
		form.findViewById(R.id.submit_btn).performClick();
		// Without a first name the form shows an error alert, and its OK closes the form.
		assertEquals("Error creating contact.", alertMessage());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(form::isFinishing);
	}
}
