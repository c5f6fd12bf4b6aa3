package com.valmero.paskr;

import static com.valmero.paskr.SiteCrewV1Test.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SiteCrewV2Test {

	private DailyLog_PresentSiteV2 site;
	private Intent started;

	/** Opens Riverside Clinic's present-on-site summary and one of its lists. */
	private <T extends Activity> T list(int row, Class<T> screen) throws Exception {
		DailyLog_Edit edit = edit("Riverside Clinic");
		edit.findViewById(R.id.present_btn).performClick();
		site = open(edit, DailyLog_PresentSiteV2.class);
		site.findViewById(row).performClick();
		started = shadowOf(site).peekNextStartedActivity();
		return open(site, screen);
	}

	private String count(int id) {
		return ((TextView) site.findViewById(id)).getText().toString();
	}

	/** Taps the list's "Tap to Add More" footer. */
	private static void addMore(ListView list) {
		row(list, list.getAdapter().getCount() - 1).performClick();
	}

	/** Picks a contact in DailyLog_VendorSelect by searching the stand-in's contacts; hands it back. */
	private static void pickContact(Activity caller, String key, String name) {
		Intent toSelect = shadowOf(caller).peekNextStartedActivity();
		DailyLog_VendorSelect select = open(caller, DailyLog_VendorSelect.class);
		((EditText) select.findViewById(R.id.editVendor)).setText(key);
		ListView found = (ListView) select.findViewById(R.id.list_vendor);
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		View hit = row(found, 0);
		assertEquals(name, ((TextView) hit.findViewById(R.id.textcompany)).getText().toString());
		found.performItemClick(hit, 0, 0);
		back(caller, toSelect, select);
	}

	@Test
	public void contractors() throws Exception {
		DailyLog_ContractorsV2 screen = list(R.id.rl_contractors, DailyLog_ContractorsV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_employees);
		addMore(list);
		AlertDialog choose = alert();
		assertEquals(4, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(2);
		View row = row(list, 0);
		assertEquals("Summit Framing", ((TextView) row.findViewById(R.id.textContractor)).getText().toString());
		type(row, R.id.editHours, "16");
		type(row, R.id.editNumPresent, "2");
		type(row, R.id.editTask, "Stud walls");
		Button remove = (Button) row.findViewById(R.id.button_remove);
		remove.performClick();
		assertEquals("Removed", remove.getText().toString());
		remove.performClick();
		assertEquals("Remove", remove.getText().toString());
		screen.findViewById(R.id.submit_btn).performClick();
		back(site, started, screen);
		assertEquals("(1)", count(R.id.text_contractors));
		Contractor saved = ConstantClass.arraySavedContractors.get(0);
		assertEquals("504 16 2 Stud walls new", saved.getContractorID() + " " + saved.getHours() + " " + saved.getNumberPresent() + " " + saved.getTask() + " " + saved.getActionType());
	}

	@Test
	public void equipment() throws Exception {
		DailyLog_Equipment screen = list(R.id.rl_equipment, DailyLog_Equipment.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		type(row(list, 0), R.id.editDescription, "Scissor lift");
		row(list, 0).findViewById(R.id.buttonOwner).performClick();
		pickContact(screen, "Ivan R", "Ivan Reyes");
		assertEquals("Apex Concrete", ((Button) row(list, 0).findViewById(R.id.buttonOwner)).getText().toString());
		row(list, 0).findViewById(R.id.buttonDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 5, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Button date = (Button) row(list, 0).findViewById(R.id.buttonDate);
		waitUntil(() -> date.getText().toString().equals("06-09-2025"));
		screen.findViewById(R.id.submit_btn).performClick();
		back(site, started, screen);
		assertEquals("(1)", count(R.id.text_equipment));
		Equipment saved = ConstantClass.arraySavedEquipment.get(0);
		assertEquals("Scissor lift 501 06-09-2025", saved.getDescription() + " " + saved.getCompanyID() + " " + saved.getReturnOn());
	}

	@Test
	public void others() throws Exception {
		DailyLog_OthersV2 screen = list(R.id.rl_other, DailyLog_OthersV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		row(list, 0).findViewById(R.id.buttonContact).performClick();
		pickContact(screen, "Hana J", "Hana Jensen");
		type(row(list, 0), R.id.editNumberPresent, "1");
		screen.findViewById(R.id.submit_btn).performClick();
		back(site, started, screen);
		assertEquals("(1)", count(R.id.text_others));
		Others saved = ConstantClass.arraySavedOthers.get(0);
		assertEquals("1008 Valley Builders 1", saved.getContactID() + " " + saved.getCompanyName() + " " + saved.getNumberOfEmployees());
	}
}
