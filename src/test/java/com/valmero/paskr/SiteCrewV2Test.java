package com.valmero.paskr;

import static com.valmero.paskr.SiteCrewV1Test.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Present on site in a version 2 log (Riverside Clinic, 3 March 2026: one of each kind saved). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SiteCrewV2Test {

	private DailyLog_PresentSiteV2 site;

	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		site = summary("Riverside Clinic", 1, DailyLog_PresentSiteV2.class);
		return list(site, row, screen);
	}

	/** Submits the list screen; its count shows on the summary; the log is saved and opened again. */
	private void submitSaveAndReopen(Activity screen, int count) {
		screen.findViewById(R.id.submit_btn).performClick();
		back(site, screen);
		assertEquals("(2)", text(site, count));
		site = saveAndReopen(site, 1);
		assertEquals("(2)", text(site, count));
	}

	/** Taps the list's "Tap to Add More" footer. */
	private static void addMore(ListView list) {
		row(list, list.getAdapter().getCount() - 1).performClick();
	}

	/** Finds a contact in DailyLog_VendorSelect by searching the stand-in's contacts, and taps it. */
	private static void pickContact(Activity caller, String key, String name) {
		DailyLog_VendorSelect select = TestFlow.open(caller, DailyLog_VendorSelect.class);
		((EditText) select.findViewById(R.id.editVendor)).setText(key);
		ListView found = (ListView) select.findViewById(R.id.list_vendor);
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		View hit = row(found, 0);
		assertEquals(name, ((TextView) hit.findViewById(R.id.textcompany)).getText().toString());
		found.performItemClick(hit, 0, 0);
		back(caller, select);
	}

	@Test
	public void contractorsAddedWithHoursPeopleAndTaskAreSavedAndComeBack() throws Exception {
		DailyLog_ContractorsV2 screen = open(R.id.rl_contractors, DailyLog_ContractorsV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_employees);
		waitUntil(() -> !screen.progressDialog.isShowing());
		addMore(list);
		AlertDialog choose = alert();
		assertEquals(4, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(2);
		View row = row(list, 1);
		assertEquals("Summit Framing", ((TextView) row.findViewById(R.id.textContractor)).getText().toString());
		type(row, R.id.editHours, "16");
		type(row, R.id.editNumPresent, "2");
		type(row, R.id.editTask, "Stud walls");
		Button remove = (Button) row.findViewById(R.id.button_remove);
		remove.performClick();
		assertEquals("Removed", remove.getText().toString());
		remove.performClick();
		assertEquals("Remove", remove.getText().toString());
		submitSaveAndReopen(screen, R.id.text_contractors);
		Contractor saved = ConstantClass.arraySavedContractors.get(1);
		assertEquals("504 Summit Framing 16 2 Stud walls", saved.getContractorID() + " " + saved.getCompanyName() + " " + saved.getHours()
				+ " " + saved.getNumberPresent() + " " + saved.getTask());
	}

	@Test
	public void equipmentWithAnOwnerFoundInContactsAndAReturnDateIsSavedAndComesBack() throws Exception {
		DailyLog_Equipment screen = open(R.id.rl_equipment, DailyLog_Equipment.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		type(row(list, 1), R.id.editDescription, "Scissor lift");
		row(list, 1).findViewById(R.id.buttonOwner).performClick();
		pickContact(screen, "Ivan R", "Ivan Reyes");
		assertEquals("Apex Concrete", ((Button) row(list, 1).findViewById(R.id.buttonOwner)).getText().toString());
		row(list, 1).findViewById(R.id.buttonDate).performClick();
		pickDate(2026, 3, 9);
		waitUntil(() -> ((Button) row(list, 1).findViewById(R.id.buttonDate)).getText().toString().equals("03-09-2026"));
		submitSaveAndReopen(screen, R.id.text_equipment);
		Equipment saved = ConstantClass.arraySavedEquipment.get(1);
		assertEquals("Scissor lift Apex Concrete 501 03-09-2026", saved.getDescription() + " " + saved.getOwner() + " "
				+ saved.getCompanyID() + " " + saved.getReturnOn());
	}

	@Test
	public void equipmentWithoutADescriptionIsNotKept() throws Exception {
		DailyLog_Equipment screen = open(R.id.rl_equipment, DailyLog_Equipment.class);
		addMore((ListView) screen.findViewById(R.id.list_equipment));
		screen.findViewById(R.id.submit_btn).performClick();
		assertEquals("All equipment must have a description to save.", alertMessage());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void employeesWithHoursAndAJobTypeAreSavedAndComeBack() throws Exception {
		DailyLog_EmployeesV2 screen = open(R.id.rl_employees, DailyLog_EmployeesV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_employees);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		addMore(list);
		AlertDialog choose = alert();
		assertEquals(7, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(0);
		View row = row(list, 1);
		assertEquals("Adam Anders", ((TextView) row.findViewById(R.id.textEmployee)).getText().toString());
		type(row, R.id.editHours, "8");
		row.findViewById(R.id.buttonTask).performClick();
		AlertDialog tasks = alert();
		assertEquals(14, tasks.getListView().getAdapter().getCount());
		shadowOf(tasks).clickOnItem(10);
		submitSaveAndReopen(screen, R.id.text_employees);
		Employee saved = ConstantClass.arraySavedEmployees.get(1);
		assertEquals("1001 8 Supervision 1 0", saved.getContactID() + " " + saved.getHours() + " " + saved.getTask() + " "
				+ saved.getJobTypeID() + " " + saved.getDivisionID());
	}

	@Test
	public void othersWithAContactFoundInContactsAreSavedAndComeBack() throws Exception {
		DailyLog_OthersV2 screen = open(R.id.rl_other, DailyLog_OthersV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		row(list, 1).findViewById(R.id.buttonContact).performClick();
		pickContact(screen, "Hana J", "Hana Jensen");
		type(row(list, 1), R.id.editNumberPresent, "1");
		submitSaveAndReopen(screen, R.id.text_others);
		Others saved = ConstantClass.arraySavedOthers.get(1);
		assertEquals("1008 Hana Jensen 500 Valley Builders 1", saved.getContactID() + " " + saved.getContactName() + " "
				+ saved.getCompanyID() + " " + saved.getCompanyName() + " " + saved.getNumberOfEmployees());
	}

	@Test
	public void aContactAddedFromTheSearchComesBackIntoTheRow() throws Exception {
		DailyLog_OthersV2 screen = open(R.id.rl_other, DailyLog_OthersV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		row(list, 1).findViewById(R.id.buttonContact).performClick();
		DailyLog_VendorSelect select = TestFlow.open(screen, DailyLog_VendorSelect.class);
		select.findViewById(R.id.buttonAdd).performClick();
		AddContact add = TestFlow.open(select, AddContact.class);
		((EditText) add.findViewById(R.id.editCompany)).setText("Metro Water");
		((EditText) add.findViewById(R.id.editFirstName)).setText("Sue");
		((EditText) add.findViewById(R.id.editLastName)).setText("Park");
		add.findViewById(R.id.submit_btn).performClick();
		back(select, add);
		back(screen, select);
		View row = row(list, 1);
		assertEquals("Metro Water", ((TextView) row.findViewById(R.id.textName)).getText().toString());
		assertEquals("Sue Park", ((Button) row.findViewById(R.id.buttonContact)).getText().toString());
		assertNotNull(StubServer.find("contacts", "last_name", "Park"));
	}
}
