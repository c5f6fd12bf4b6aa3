package com.valmero.paskr;

import static com.valmero.paskr.ContactsSectionTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;
import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContactsProjectTest {

	private static DisplayProjectContacts projectContacts() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		hub.findViewById(R.id.Contacts).performClick();
		DisplayProjectContacts screen = open(hub, DisplayProjectContacts.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		return screen;
	}

	private static AddContact addForm(String company) throws Exception {
		DisplayProjectContacts contacts = projectContacts();
		contacts.findViewById(R.id.submit_btn).performClick();
		AddContact form = open(contacts, AddContact.class);
		type(form, R.id.editCompany, company);
		return form;
	}

	@Test
	public void aProjectChosenFromAllOrAwardedIsKeptAndItsHubOpens() throws Exception {
		Home home = home();
		home.findViewById(R.id.btn_projects).performClick();
		Choose_Project_Name projects = open(home, Choose_Project_Name.class);
		ListView list = list(projects);
		waitRows(list, 25);
		assertEquals("Valley High Gym", ((TextView) row(list, 24).findViewById(24)).getText().toString());
		projects.findViewById(R.id.btn_filter).performClick();
		PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.item_awarded));
		waitUntil(() -> ((TextView) row(list, 24).findViewById(24)).getText().toString().equals("Redwood Dorms"));
		assertEquals("Awarded Projects", ((TextView) projects.findViewById(R.id.company_name_text)).getText().toString());
		search(projects, "river");
		waitRows(list, 1);

		Choose_Project_Work hub = go(projects, row(list, 0), "Riverside Clinic", Choose_Project_Work.class);
		assertEquals("Riverside Clinic", ((TextView) hub.findViewById(R.id.project_name_text)).getText().toString());
		assertEquals("2002", new PrefrenceData().getPrefrenceData(ConstantClass.PREF_BIDID, hub));
		assertEquals("Riverside Clinic", new PrefrenceData().getPrefrenceData("projectName", hub));
		assertEquals(2, ConstantClass.dailyLogVersion);
		assertEquals("Submittals", ConstantClass.arrayDrawers.getString(16));
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.video_btn).getVisibility());
		projects.findViewById(R.id.home_btn).performClick();
		assertEquals(Home.class.getName(), nextStarted(projects).getComponent().getClassName());
	}

	@Test
	public void theHubOpensEachFeatureAndTheProjectVideo() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		Object[][] buttons = { { R.id.DailyLogs, Daily_Logs.class }, { R.id.AddPhotos, Filling_Add_photo.class },
				{ R.id.Contacts, DisplayProjectContacts.class }, { R.id.Punchlist, Punch_list.class }, { R.id.Rfi, RFI_list.class },
				{ R.id.FilingCabinet, Filing_List.class }, { R.id.PurchaseOrders, PurchasesList.class }, { R.id.home_btn, Home.class } };
		for (Object[] b : buttons) {
			hub.findViewById((Integer) b[0]).performClick();
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		hub.findViewById(R.id.TimeCard).performClick();
		Object[] picker = new Object[1];
		waitUntil(() -> (picker[0] = hub.getSupportFragmentManager().findFragmentByTag("display_date_picker")) != null);
		((DatePickerDialog.OnDateSetListener) picker[0]).onDateSet(null, 2025, 2, 10);
		assertEquals(TimeCard_Employees.class.getName(), nextStarted(hub).getComponent().getClassName());

		View video = hub.findViewById(R.id.video_btn);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		DisplayVideoUrl player = open(hub, DisplayVideoUrl.class);
		assertEquals(StubServer.start().fileUrl("walkthrough.html"), shadowOf((WebView) player.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Reopened without extras, as the punch list's photo screen does: the project stays, the video button hides.
		Choose_Project_Work again = Robolectric.buildActivity(Choose_Project_Work.class).setup().get();
		assertEquals("Maple Street Offices", ((TextView) again.findViewById(R.id.project_name_text)).getText().toString());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.video_btn).getVisibility());
	}

	@Test
	public void aProjectContactIsCalledTextedAndMailedFromTheHub() throws Exception {
		DisplayProjectContacts screen = projectContacts();
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Beth Hughes", ((TextView) row.findViewById(R.id.textname)).getText().toString());
		assertEquals("Valley Builders", ((TextView) row.findViewById(R.id.textcompany)).getText().toString());

		String[] expected = { "tel:555-2001", "smsto:555-2001", "tel:555-3001", "smsto:555-3001" };
		for (int i = 0; i < 5; i++) {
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
		HashMap<?, ?> vendor = (HashMap<?, ?>) shadowOf(form).getResultIntent().getSerializableExtra("vendor");
		assertEquals("Zora Quill", vendor.get("name"));
		assertEquals("Oak & Ash Carpentry", vendor.get("companyName"));
		assertEquals("530", vendor.get("companyId"));
		assertEquals("1061", vendor.get("contactId"));

		Name_Contacts search = Robolectric.buildActivity(Name_Contacts.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		type(search, R.id.Search_EditText, "zor");
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof Name_Contacts.SearchImageAdapter);
		assertEquals(1, list.getAdapter().getCount() - 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Oak & Ash Carpentry", ((Name_Contacts.ViewHolder1) row.getTag()).textcompany1.getText().toString());
	}

	@Test
	public void aContactWithoutAFirstNameIsRefused() throws Exception {
		AddContact form = addForm("Apex Concrete");
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals("Error creating contact.", alertMessage());
		assertEquals(60, StubServer.data().getJSONArray("contacts").length());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(form::isFinishing);
	}
}
