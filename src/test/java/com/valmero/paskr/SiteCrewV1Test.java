/*
 * Robolectric tests fill the present-on-site part of a version 1 daily log, save the log and
 * reopen it to check that counts and stored records come back. Each test reaches the log through
 * DailyLogTest's march and log and opens the summary with present. It then opens one sub-screen
 * per kind, submits it and returns with back. saveAndReopen submits the summary before saving, so
 * its choices are part of what send stores, and stored reads the present_on_site lists of the
 * saved log 3003. The version 2 tests reuse these static helpers.
 */
package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Present on site in a version 1 log (Maple Street Offices, 4 March 2026, a blank log). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SiteCrewV1Test {

	/** Opens the log's present-on-site summary. */
	static <T extends Activity> T present(DailyLog_Edit edit, Class<T> summary) {
		// The summary's class is a type parameter, so version 1 and version 2 summaries share the
		// same present_btn path.
		return open(edit, R.id.present_btn, summary);
	}

	/** Submits the summary, saves the log, and opens the month's row again; returns its log. */
	static DailyLog_Edit saveAndReopen(Daily_Logs logs, DailyLog_Edit edit, Activity summary, int row) {
		// The summary is submitted and closed first so its choices belong to the log being saved.
		// send's result is the alert text, and log then opens the row again as a fresh edit
		// screen.
		summary.findViewById(R.id.submit_btn).performClick();
		back(edit, summary);
		assertEquals("The daily log was saved.", send(edit, false));
		return log(logs, row);
	}

	static JSONArray stored(String id, String list) throws Exception {
		// Returns one named list, such as subcontractors or employees, from the present_on_site
		// object of the stored log.
		return DailyLogTest.stored(id).getJSONObject("present_on_site").getJSONArray(list);
	}

	static void type(View row, int id, String text) {
		// This class's own type method hides the statically imported TestFlow overloads, so the
		// call is qualified. The EditText is looked up inside the given row rather than the whole
		// screen.
		TestFlow.type((EditText) row.findViewById(id), text);
	}

	@Test
	public void subcontractorsOfTheScheduleAndAddedOnesAreSavedAndComeBack() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit edit = log(logs, 2);
		DailyLog_PresentSite site = present(edit, DailyLog_PresentSite.class);
		New_Subcontractor subs = open(site, R.id.re_construct, New_Subcontractor.class);
		ListView list = (ListView) subs.findViewById(R.id.theList);
		// Row 0 is the scheduled subcontractor; row 1 is the entry that opens the picker for more.
		View scheduled = shown(list, 0);
		assertEquals("Electrical rough-in - Bright Electric", text(subs, R.id.description));
		type(scheduled, R.id.edit_people, "2");
		type(scheduled, R.id.edit_hours, "16");
		scheduled.findViewById(R.id.edit_date_complete).performClick();
		pickDate(2026, 3, 20);
		// Picking the completion date makes the screen recompute its percent, and the test waits
		// until it reads 11%.
		waitUntil(() -> text(subs, R.id.textPercent).equals("11%"));
		// Confirm commits the row's typed values before the next row is touched.
		scheduled.findViewById(R.id.confirm_button).performClick();

		shown(list, 1).performClick();
		DailyLog_Subcontract_addMore more = open(subs, DailyLog_Subcontract_addMore.class);
		// The picker is used once its three subcontractor rows have loaded, and the first one's
		// box is ticked.
		views(shown(waitRows(more, R.id.list, 3), 0), CheckBox.class).get(0).performClick();
		more.findViewById(R.id.submit_btn).performClick();
		back(subs, more);
		View added = shown(list, 1);
		assertEquals("Apex Concrete", text(subs, R.id.textAddedName));
		type(added, R.id.edit_task_name, "Footing forms");
		type(added, R.id.edit_people, "3");
		type(added, R.id.edit_hours, "24");
		added.findViewById(R.id.confirm_button).performClick();
		subs.findViewById(R.id.submit_btn).performClick();
		back(site, subs);
		// The summary counts both the scheduled and the added entry.
		assertEquals("(2)", text(site, R.id.subconstructor));
		site.findViewById(R.id.submit_btn).performClick();
		back(edit, site);
		site = present(edit, DailyLog_PresentSite.class);
		// Reopening the summary before saving still shows both subcontractors and no employees
		// yet.
		assertEquals("(2) (0)", text(site, R.id.subconstructor) + " " + text(site, R.id.employees));

		site = present(saveAndReopen(logs, edit, site, 2), DailyLog_PresentSite.class);
		assertEquals("(2)", text(site, R.id.subconstructor));
		JSONArray sent = stored("3003", "subcontractors");
		// The scheduled entry is saved by its schedule item id with people, hours and a status
		// code; the added one is saved by subcontractor id with its task.
		assertEquals("5004 2 16 4", sent.getJSONObject(0).getString("scheduled_item_id") + " " + sent.getJSONObject(0).getString("number_of_people")
				+ " " + sent.getJSONObject(0).getString("man_hours") + " " + sent.getJSONObject(0).getString("status_code"));
		assertEquals("501 Footing forms 3 24", sent.getJSONObject(1).getString("subcontractor_id") + " " + sent.getJSONObject(1).getString("task_name")
				+ " " + sent.getJSONObject(1).getString("number_of_people") + " " + sent.getJSONObject(1).getString("man_hours"));
	}

	@Test
	public void othersVisitorsAndEmployeesAreSavedAndAnUntickedEmployeeIsDropped() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit edit = log(logs, 2);
		DailyLog_PresentSite site = present(edit, DailyLog_PresentSite.class);
		DailyLog_Others others = open(site, R.id.Re_other, DailyLog_Others.class);
		LinearLayout rows = (LinearLayout) others.findViewById(R.id.formLayout);
		// Each child of formLayout is a group of three EditTexts, in the order company, contact
		// and number of employees. addMore adds the second group before it is typed into.
		String[][] typed = { { "City Inspections", "Ray Lund", "1" }, { "Metro Water", "Sue Park", "2" } };
		for (int r = 0; r < 2; r++) {
			if (r > 0) others.findViewById(R.id.addMore).performClick();
			for (int f = 0; f < 3; f++) TestFlow.type((EditText) ((ViewGroup) rows.getChildAt(r)).getChildAt(f), typed[r][f]);
		}
		others.findViewById(R.id.submit_btn).performClick();
		back(site, others);
		assertEquals("(2)", text(site, R.id.others));

		DailyLog_Visitors visitors = open(site, R.id.re_visitor, DailyLog_Visitors.class);
		// Ticking two visitor kinds stores them as their names, in the order shown below.
		visitors.findViewById(R.id.ch_Owner).performClick();
		visitors.findViewById(R.id.ch_Architect).performClick();
		visitors.findViewById(R.id.submit_btn).performClick();
		back(site, visitors);
		assertEquals("(2)", text(site, R.id.visitors));

		// The employees at positions 0 and 2 are ticked.
		tickEmployees(site, 0, 2);
		assertEquals("(2)", text(site, R.id.employees));

		edit = saveAndReopen(logs, edit, site, 2);
		site = present(edit, DailyLog_PresentSite.class);
		// All three counts survive the save.
		assertEquals("(2) (2) (2)", text(site, R.id.others) + " " + text(site, R.id.visitors) + " " + text(site, R.id.employees));
		assertEquals("Metro Water Sue Park 2", stored("3003", "others").getJSONObject(1).getString("company_name") + " "
				+ stored("3003", "others").getJSONObject(1).getString("contact_name") + " " + stored("3003", "others").getJSONObject(1).getString("number_of_employees"));
		assertEquals("[\"Owner\",\"Architect\"]", stored("3003", "visitors").toString());

		// Tapping position 0 again unticks it. After the next save only the employee from position
		// 2 remains, with id 1003, and the list has a single entry.
		tickEmployees(site, 0);
		site = present(saveAndReopen(logs, edit, site, 2), DailyLog_PresentSite.class);
		assertEquals("(1)", text(site, R.id.employees));
		JSONObject kept = stored("3003", "employees").getJSONObject(0);
		assertEquals("1003 Carlos Owens", kept.getString("employee_id") + " " + kept.getString("emp_name"));
		assertEquals(1, stored("3003", "employees").length());
	}

	/** Ticks (or unticks) the employees at the rows and submits. */
	static void tickEmployees(DailyLog_PresentSite site, int... positions) {
		// The employee screen is used only after all eight rows have loaded.
		DailyLog_Employees employees = open(site, R.id.Rel_employee, DailyLog_Employees.class);
		ListView list = waitRows(employees, R.id.list, 8);
		for (int p : positions) {
			views(shown(list, p), CheckBox.class).get(0).performClick();
			// Calling getView with the shown row as convertView rebinds it as if it had scrolled
			// off and back. The tick must therefore be kept by the adapter, not only by the box.
			adapter(list).getView(p, shown(list, p), list); // the row scrolls away and back
		}
		employees.findViewById(R.id.submit_btn).performClick();
		back(site, employees);
	}
}
