/*
 * Drives the employee-first time card flow. It picks a day, narrows the employee list by search,
 * and chooses projects; then, for each project, it ticks cost codes, fills in hours and notes, and
 * submits. It checks both the totals on screen and what StubServer stored for each project and
 * day. enter() bundles one project's trip through cost codes and hours and hands results back up
 * the chain in the order the screens finish. line() reads an hours row's holder only once the row
 * is drawn.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static com.valmero.paskr.TimecardsCrewTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TimecardsByEmployeeTest {

	/** On a project's row: ticks cost codes, fills in the hours screen and submits it. */
	static void enter(TimeByEmployeeProjects projects, int row, int[] ticked, Consumer<TimeByEmployeeHoursComments> fill) {
		((TimeByEmployeeProjects.ViewHolder) row(waitRows(projects, R.id.list, 2), row).getTag()).add_hrs_btn.performClick();
		TimeByEmployeeCostCodes codes = open(projects, TimeByEmployeeCostCodes.class);
		// 10 is the project's number of cost codes; ticked holds positions in that list.
		ListView list = waitRows(codes, R.id.po_list, 10);
		for (int i : ticked) ((TimeByEmployeeCostCodes.ViewHolder) row(list, i).getTag()).check1.performClick();
		TimeByEmployeeHoursComments hours = open(codes, R.id.next_btn, TimeByEmployeeHoursComments.class);
		fill.accept(hours);
		hours.findViewById(R.id.submit_btn).performClick();
		// Results go back innermost first, hours to codes and then codes to projects, matching the
		// order in which the screens finish.
		back(codes, hours);
		back(projects, codes);
	}

	static TimeByEmployeeHoursComments.ViewHolder line(TimeByEmployeeHoursComments hours, int position) {
		// Reads the holder from the row on screen, so edits made through it go to the views the
		// screen itself shows.
		return (TimeByEmployeeHoursComments.ViewHolder) shown((ListView) hours.findViewById(R.id.list), position).getTag();
	}

	@Test
	public void oneEmployeesHoursOnTwoProjectsGoOnEachProjectsTimecard() throws Exception {
		Home home = home();
		home.findViewById(R.id.btn_timecards).performClick();
		// The day picked here is the date under which the stored cards are looked up below.
		pickDate(2025, 3, 10);
		TimeCardByEmployee people = open(home, TimeCardByEmployee.class);
		waitRows(people, R.id.po_list, 8);
		type(people, R.id.editSearch, "adam");
		// The search narrows the eight employees to exactly one.
		waitRows(people, R.id.po_list, 1);
		tap(people, R.id.po_list, 0);

		TimeByEmployeeChooseProject choose = open(people, TimeByEmployeeChooseProject.class);
		choose.findViewById(R.id.next_btn).performClick();
		// Clicking Next with no project ticked must give this validation alert instead of opening
		// a new screen.
		assertEquals("Select at least 1 project.", alertMessage());
		alert().dismiss();
		ListView projectList = waitRows(choose, R.id.po_list, 30);
		((TimeByEmployeeChooseProject.ViewHolder) row(projectList, 0).getTag()).check1.performClick();
		((TimeByEmployeeChooseProject.ViewHolder) row(projectList, 1).getTag()).check1.performClick();
		choose.findViewById(R.id.next_btn).performClick();

		TimeByEmployeeProjects projects = open(choose, TimeByEmployeeProjects.class);
		enter(projects, 0, new int[] { 0, 2 }, hours -> {
			// The first cost code shows 6 hours already filled in; the second is typed as 3, so
			// the project's total becomes 9.
			assertEquals("6", line(hours, 0).edit_hours.getText().toString());
			TimeByEmployeeHoursComments.ViewHolder concrete = line(hours, 1);
			type(concrete.edit_hours, "3");
			concrete.commitbtn.performClick();
			TimeByEmployeeAddComment note = open(hours, TimeByEmployeeAddComment.class);
			type(note, R.id.EnterTask, "Forms");
			note.findViewById(R.id.submit_btn).performClick();
			back(hours, note);
		});
		// 6 + 3 = 9, shown with one decimal as 9.0 on the first project's row.
		assertEquals("Total Hours: 9.0", ((TimeByEmployeeProjects.ViewHolder) row(waitRows(projects, R.id.list, 2), 0).getTag()).secondtext.getText().toString());
		enter(projects, 1, new int[] { 1 }, hours -> {
			// A lone "." is not a number of hours, so submitting gives the alert and the screen
			// stays open for the value 8.
			type(line(hours, 0).edit_hours, ".");
			hours.findViewById(R.id.submit_btn).performClick();
			assertEquals("Enter hours for each cost code before submitting.", alertMessage());
			alert().dismiss();
			type(line(hours, 0).edit_hours, "8");
		});
		projects.findViewById(R.id.submit_btn).performClick();
		AlertDialog done = alert();
		assertEquals("Timecards created.", alertMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		back(choose, projects);
		back(people, choose);
		waitUntil(people::isFinishing);

		JSONArray maple = stored("2001", "2025-03-10");
		// entries() gives the name followed by code=hours/comment for each entry. The first
		// project's card also keeps a second employee who was already on it.
		assertEquals("Adam Anders 01-100=6/Layout 03-300=3/Forms", entries(maple.getJSONObject(0)));
		assertEquals("Carlos Owens 03-300=4/", entries(maple.getJSONObject(1)));
		assertEquals("Adam Anders 02-200=8/", entries(stored("2002", "2025-03-10").getJSONObject(0)));

		// Opens the hours screen directly with the extras the flow sends, to check that it reads
		// back the 8 hours saved on the second project's card for that day.
		Intent again = new Intent(home, TimeByEmployeeHoursComments.class).putExtra("project", "Riverside Clinic")
				.putExtra("cost_code_descriptions", new ArrayList<>(Arrays.asList("Site Work")))
				.putExtra("cost_code_ids", new ArrayList<>(Arrays.asList("02-200"))).putExtra("bidid", "2002")
				.putExtra("employee_id", "1001").putExtra("day", "10").putExtra("month", "3").putExtra("year", "2025");
		TimeByEmployeeHoursComments read = Robolectric.buildActivity(TimeByEmployeeHoursComments.class, again).setup().get();
		assertEquals("8", line(read, 0).edit_hours.getText().toString());
	}
}
