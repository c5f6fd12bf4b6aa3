/*
 * Robolectric tests edit the four lists of a version 2 present-on-site summary: contractors,
 * equipment, employees and others. The fixture log already holds one saved entry of each kind.
 * Each test therefore adds a second entry through the list's footer, fills it, and expects a count
 * of two before and after saving and reopening. It then reads index 1 of ConstantClass's saved
 * lists. list sets the logs, edit and site fields and must run first; submitSaveAndReopen replaces
 * edit and site with the reopened screens.
 */
package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.SiteCrewV1Test.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Present on site in a version 2 log (Riverside Clinic, 3 March 2026: one of each kind saved). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SiteCrewV2Test {

	/**
	 * These fields are shared between list and submitSaveAndReopen within one test. JUnit builds a
	 * new instance for each test, so they never carry across tests.
	 */
	private Daily_Logs logs;
	private DailyLog_Edit edit;
	private DailyLog_PresentSiteV2 site;

	/** Opens the 3 March log, its summary, and the summary's list. */
	private <T extends Activity> T list(int row, Class<T> screen) throws Exception {
		// Row 1 of the month is the log that has one entry of each kind, and row names the summary
		// view that opens the wanted list.
		logs = march(V2);
		edit = log(logs, 1);
		site = present(edit, DailyLog_PresentSiteV2.class);
		return open(site, row, screen);
	}

	/** Submits the list screen; its count shows on the summary; the log is saved and opened again. */
	private void submitSaveAndReopen(Activity screen, int count) {
		screen.findViewById(R.id.submit_btn).performClick();
		back(site, screen);
		// "(2)" is the fixture's saved entry plus the one the test added, checked once before
		// saving and again after the log is reopened.
		assertEquals("(2)", text(site, count));
		edit = saveAndReopen(logs, edit, site, 1);
		site = present(edit, DailyLog_PresentSiteV2.class);
		assertEquals("(2)", text(site, count));
	}

	/** Taps the item of the list alert that shows, after checking how many it offers. */
	private static void pickFrom(int items, int item) {
		AlertDialog choose = alert();
		// The alert must offer exactly the expected number of items, so a wrong or partly loaded
		// list fails here instead of a wrong item being picked. clickOnItem taps an item by its
		// position through Robolectric's shadow.
		assertEquals(items, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(item);
	}

	/** Taps the list's "Tap to Add More" footer. */
	private static void addMore(ListView list) {
		// The footer is the adapter's last item. With one saved entry that is position 1, and the
		// new entry then shows at position 1.
		shown(list, list.getAdapter().getCount() - 1).performClick();
	}

	/** Finds a contact in DailyLog_VendorSelect by searching the stand-in's contacts, and taps it. */
	private static void pickContact(Activity caller, String key, String name) {
		DailyLog_VendorSelect select = open(caller, DailyLog_VendorSelect.class);
		// The search key is typed, and the first result must show the expected name in
		// textcompany. performItemClick then runs the list's item listener before the test returns
		// to the caller.
		type(select, R.id.editVendor, key);
		ListView found = waitRows(select, R.id.list_vendor, 1);
		View hit = shown(found, 0);
		assertEquals(name, text(hit, R.id.textcompany));
		found.performItemClick(hit, 0, 0);
		back(caller, select);
	}

	@Test
	public void contractorsAddedWithHoursPeopleAndTaskAreSavedAndComeBack() throws Exception {
		DailyLog_ContractorsV2 screen = list(R.id.rl_contractors, DailyLog_ContractorsV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_employees);
		// The contractor list loads behind a progress dialog, so the footer is tapped only after
		// that dialog closes.
		waitUntil(() -> !screen.progressDialog.isShowing());
		addMore(list);
		// Four contractors are offered, and the third is chosen.
		pickFrom(4, 2);
		View row = shown(list, 1);
		assertEquals("Summit Framing", text(row, R.id.textContractor));
		type(row, R.id.editHours, "16");
		type(row, R.id.editNumPresent, "2");
		type(row, R.id.editTask, "Stud walls");
		Button remove = (Button) row.findViewById(R.id.button_remove);
		// Remove toggles between Removed and Remove, so two taps leave the row kept, and it is
		// still saved below.
		remove.performClick();
		assertEquals("Removed", remove.getText().toString());
		remove.performClick();
		assertEquals("Remove", remove.getText().toString());
		submitSaveAndReopen(screen, R.id.text_contractors);
		// Index 0 is the fixture's contractor; the added one follows with id 504 and the typed
		// values.
		Contractor saved = ConstantClass.arraySavedContractors.get(1);
		assertEquals("504 Summit Framing 16 2 Stud walls", saved.getContractorID() + " " + saved.getCompanyName() + " " + saved.getHours()
				+ " " + saved.getNumberPresent() + " " + saved.getTask());
	}

	@Test
	public void equipmentWithAnOwnerFoundInContactsAndAReturnDateIsSavedAndComesBack() throws Exception {
		DailyLog_Equipment screen = list(R.id.rl_equipment, DailyLog_Equipment.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		type(shown(list, 1), R.id.editDescription, "Scissor lift");
		shown(list, 1).findViewById(R.id.buttonOwner).performClick();
		pickContact(screen, "Ivan R", "Ivan Reyes");
		// The owner button shows the picked contact's company rather than the contact's name, and
		// the saved equipment carries that company's id.
		assertEquals("Apex Concrete", text(shown(list, 1), R.id.buttonOwner));
		shown(list, 1).findViewById(R.id.buttonDate).performClick();
		pickDate(2026, 3, 9);
		// The date button shows month-day-year once the picker closes.
		waitUntil(() -> text(shown(list, 1), R.id.buttonDate).equals("03-09-2026"));
		submitSaveAndReopen(screen, R.id.text_equipment);
		Equipment saved = ConstantClass.arraySavedEquipment.get(1);
		assertEquals("Scissor lift Apex Concrete 501 03-09-2026", saved.getDescription() + " " + saved.getOwner() + " "
				+ saved.getCompanyID() + " " + saved.getReturnOn());
	}

	@Test
	public void equipmentWithoutADescriptionIsNotKept() throws Exception {
		DailyLog_Equipment screen = list(R.id.rl_equipment, DailyLog_Equipment.class);
		addMore((ListView) screen.findViewById(R.id.list_equipment));
		screen.findViewById(R.id.submit_btn).performClick();
		// A footer-added row left without a description makes submit show an alert, and the screen
		// stays open.
		assertEquals("All equipment must have a description to save.", alertMessage());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void employeesWithHoursAndAJobTypeAreSavedAndComeBack() throws Exception {
		DailyLog_EmployeesV2 screen = list(R.id.rl_employees, DailyLog_EmployeesV2.class);
		ListView list = waitRows(screen, R.id.list_employees, 1);
		addMore(list);
		// Seven employees are offered, and the first is chosen.
		pickFrom(7, 0);
		View row = shown(list, 1);
		assertEquals("Adam Anders", text(row, R.id.textEmployee));
		type(row, R.id.editHours, "8");
		row.findViewById(R.id.buttonTask).performClick();
		// The task alert offers fourteen job types. The eleventh is saved as the task name,
		// together with its job type and division ids.
		pickFrom(14, 10);
		submitSaveAndReopen(screen, R.id.text_employees);
		Employee saved = ConstantClass.arraySavedEmployees.get(1);
		assertEquals("1001 8 Supervision 1 0", saved.getContactID() + " " + saved.getHours() + " " + saved.getTask() + " "
				+ saved.getJobTypeID() + " " + saved.getDivisionID());
	}

	@Test
	public void othersWithAContactFoundInContactsAreSavedAndComeBack() throws Exception {
		DailyLog_OthersV2 screen = list(R.id.rl_other, DailyLog_OthersV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		shown(list, 1).findViewById(R.id.buttonContact).performClick();
		pickContact(screen, "Hana J", "Hana Jensen");
		type(shown(list, 1), R.id.editNumberPresent, "1");
		submitSaveAndReopen(screen, R.id.text_others);
		Others saved = ConstantClass.arraySavedOthers.get(1);
		// A contact found in the search fills both the contact and the company of the row, so both
		// ids and both names are saved.
		assertEquals("1008 Hana Jensen 500 Valley Builders 1", saved.getContactID() + " " + saved.getContactName() + " "
				+ saved.getCompanyID() + " " + saved.getCompanyName() + " " + saved.getNumberOfEmployees());
	}

	@Test
	public void aContactAddedFromTheSearchComesBackIntoTheRow() throws Exception {
		DailyLog_OthersV2 screen = list(R.id.rl_other, DailyLog_OthersV2.class);
		ListView list = (ListView) screen.findViewById(R.id.list_equipment);
		addMore(list);
		shown(list, 1).findViewById(R.id.buttonContact).performClick();
		DailyLog_VendorSelect select = open(screen, DailyLog_VendorSelect.class);
		// Instead of searching, buttonAdd on the search screen opens AddContact; the new contact
		// passes back through the search screen to the row.
		AddContact add = open(select, R.id.buttonAdd, AddContact.class);
		type(add, R.id.editCompany, "Metro Water");
		type(add, R.id.editFirstName, "Sue");
		type(add, R.id.editLastName, "Park");
		add.findViewById(R.id.submit_btn).performClick();
		back(select, add);
		back(screen, select);
		View row = shown(list, 1);
		// The row shows the company in textName and the full name on buttonContact, and the stub
		// now holds the contact, found by its last name.
		assertEquals("Metro Water", text(row, R.id.textName));
		assertEquals("Sue Park", text(row, R.id.buttonContact));
		assertNotNull(StubServer.find("contacts", "last_name", "Park"));
	}
}
