package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

	static Daily_Logs logs;
	static DailyLog_Edit edit;

	/** Opens the project's March log at the row and its present-on-site summary. */
	static <T extends Activity> T summary(String project, int row, Class<T> summary) throws Exception {
		logs = DailyLogTest.march(project);
		return present(DailyLogTest.row(logs, row), summary);
	}

	static <T extends Activity> T present(DailyLog_Edit log, Class<T> summary) {
		edit = log;
		edit.findViewById(R.id.present_btn).performClick();
		return open(edit, summary);
	}

	/** Opens one of the summary's lists. */
	static <T extends Activity> T list(Activity summary, int row, Class<T> screen) {
		summary.findViewById(row).performClick();
		return open(summary, screen);
	}

	/** Submits the summary, saves the log, opens it again and returns its summary. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T saveAndReopen(T summary, int row) {
		summary.findViewById(R.id.submit_btn).performClick();
		back(edit, summary);
		assertEquals("The daily log was saved.", DailyLogTest.send(edit, false));
		return present(DailyLogTest.row(logs, row), (Class<T>) summary.getClass());
	}

	static JSONArray stored(String id, String list) throws Exception {
		return DailyLogTest.stored(id).getJSONObject("present_on_site").getJSONArray(list);
	}

	/** The list's row at a position once the list is laid out. */
	static View row(ListView list, int position) {
		waitUntil(() -> !list.isLayoutRequested() && list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first view of the type in a row (for rows that number their views by position). */
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Types into a field as a user does: the field takes the focus (the device's), then the text. */
	static void type(EditText field, String text) {
		assertTrue(field.requestFocus());
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	static void type(View row, int id, String text) {
		type((EditText) row.findViewById(id), text);
	}

	@Test
	public void subcontractorsOfTheScheduleAndAddedOnesAreSavedAndComeBack() throws Exception {
		DailyLog_PresentSite site = summary("Maple Street Offices", 2, DailyLog_PresentSite.class);
		New_Subcontractor subs = list(site, R.id.re_construct, New_Subcontractor.class);
		ListView list = (ListView) subs.findViewById(R.id.theList);
		waitUntil(() -> list.getAdapter() != null);
		View scheduled = row(list, 0);
		assertEquals("Electrical rough-in - Bright Electric", text(subs, R.id.description));
		type(scheduled, R.id.edit_people, "2");
		type(scheduled, R.id.edit_hours, "16");
		scheduled.findViewById(R.id.edit_date_complete).performClick();
		pickDate(2026, 3, 20);
		waitUntil(() -> text(subs, R.id.textPercent).equals("11%"));
		scheduled.findViewById(R.id.confirm_button).performClick();

		row(list, 1).performClick();
		DailyLog_Subcontract_addMore more = open(subs, DailyLog_Subcontract_addMore.class);
		ListView choices = (ListView) more.findViewById(R.id.list);
		waitUntil(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 3);
		first(row(choices, 0), CheckBox.class).performClick();
		more.findViewById(R.id.submit_btn).performClick();
		back(subs, more);
		View added = row(list, 1);
		assertEquals("Apex Concrete", text(subs, R.id.textAddedName));
		type(added, R.id.edit_task_name, "Footing forms");
		type(added, R.id.edit_people, "3");
		type(added, R.id.edit_hours, "24");
		added.findViewById(R.id.confirm_button).performClick();
		subs.findViewById(R.id.submit_btn).performClick();
		back(site, subs);
		assertEquals("(2)", text(site, R.id.subconstructor));
		site.findViewById(R.id.submit_btn).performClick();
		back(edit, site);
		site = present(edit, DailyLog_PresentSite.class);
		assertEquals("(2) (0)", text(site, R.id.subconstructor) + " " + text(site, R.id.employees));

		site = saveAndReopen(site, 2);
		assertEquals("(2)", text(site, R.id.subconstructor));
		JSONArray sent = stored("3003", "subcontractors");
		assertEquals("5004 2 16 4", sent.getJSONObject(0).getString("scheduled_item_id") + " " + sent.getJSONObject(0).getString("number_of_people")
				+ " " + sent.getJSONObject(0).getString("man_hours") + " " + sent.getJSONObject(0).getString("status_code"));
		assertEquals("501 Footing forms 3 24", sent.getJSONObject(1).getString("subcontractor_id") + " " + sent.getJSONObject(1).getString("task_name")
				+ " " + sent.getJSONObject(1).getString("number_of_people") + " " + sent.getJSONObject(1).getString("man_hours"));
	}

	@Test
	public void othersVisitorsAndEmployeesAreSavedAndAnUntickedEmployeeIsDropped() throws Exception {
		DailyLog_PresentSite site = summary("Maple Street Offices", 2, DailyLog_PresentSite.class);
		DailyLog_Others others = list(site, R.id.Re_other, DailyLog_Others.class);
		LinearLayout rows = (LinearLayout) others.findViewById(R.id.formLayout);
		String[][] typed = { { "City Inspections", "Ray Lund", "1" }, { "Metro Water", "Sue Park", "2" } };
		for (int r = 0; r < 2; r++) {
			if (r > 0) others.findViewById(R.id.addMore).performClick();
			for (int f = 0; f < 3; f++) type((EditText) ((ViewGroup) rows.getChildAt(r)).getChildAt(f), typed[r][f]);
		}
		others.findViewById(R.id.submit_btn).performClick();
		back(site, others);
		assertEquals("(2)", text(site, R.id.others));

		DailyLog_Visitors visitors = list(site, R.id.re_visitor, DailyLog_Visitors.class);
		visitors.findViewById(R.id.ch_Owner).performClick();
		visitors.findViewById(R.id.ch_Architect).performClick();
		visitors.findViewById(R.id.submit_btn).performClick();
		back(site, visitors);
		assertEquals("(2)", text(site, R.id.visitors));

		tickEmployees(site, 0, 2);
		assertEquals("(2)", text(site, R.id.employees));

		site = saveAndReopen(site, 2);
		assertEquals("(2) (2) (2)", text(site, R.id.others) + " " + text(site, R.id.visitors) + " " + text(site, R.id.employees));
		assertEquals("Metro Water Sue Park 2", stored("3003", "others").getJSONObject(1).getString("company_name") + " "
				+ stored("3003", "others").getJSONObject(1).getString("contact_name") + " " + stored("3003", "others").getJSONObject(1).getString("number_of_employees"));
		assertEquals("[\"Owner\",\"Architect\"]", stored("3003", "visitors").toString());

		tickEmployees(site, 0);
		site = saveAndReopen(site, 2);
		assertEquals("(1)", text(site, R.id.employees));
		JSONObject kept = stored("3003", "employees").getJSONObject(0);
		assertEquals("1003 Carlos Owens", kept.getString("employee_id") + " " + kept.getString("emp_name"));
		assertEquals(1, stored("3003", "employees").length());
	}

	/** Ticks (or unticks) the employees at the rows and submits. */
	static void tickEmployees(DailyLog_PresentSite site, int... positions) {
		DailyLog_Employees employees = list(site, R.id.Rel_employee, DailyLog_Employees.class);
		ListView list = (ListView) employees.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		for (int p : positions) first(row(list, p), CheckBox.class).performClick();
		employees.findViewById(R.id.submit_btn).performClick();
		back(site, employees);
	}
}
