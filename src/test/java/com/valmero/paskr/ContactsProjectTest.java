package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContactsProjectTest {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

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
