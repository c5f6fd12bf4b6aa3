package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SiteCrewV1Test {

	/** Signs in, opens the project's daily logs and starts a log for today; returns its editor. */
	static DailyLog_Edit edit(String project) throws Exception {
		Choose_Project_Work hub = hub(project);
		hub.findViewById(R.id.DailyLogs).performClick();
		Daily_Logs logs = open(hub, Daily_Logs.class);
		logs.findViewById(R.id.add_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		return open(logs, DailyLog_Edit.class);
	}

	/** Hands a screen's result back to the screen that started it. */
	static void back(Activity caller, Intent started, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The list's row at a position once it is laid out. */
	static View row(ListView list, int position) {
		waitUntil(() -> list.getChildAt(position) != null);
		return list.getChildAt(position);
	}

	/** The first view of the type in a row (rows that number their views by position). */
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Types into a field as a user does: the field takes the focus, then the text. */
	static void type(EditText field, String text) {
		assertTrue(field.requestFocus());
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	static void type(View row, int id, String text) {
		type((EditText) row.findViewById(id), text);
	}

	@Test
	public void subcontractors() throws Exception {
		DailyLog_Edit edit = edit("Maple Street Offices");
		edit.findViewById(R.id.present_btn).performClick();
		DailyLog_PresentSite site = open(edit, DailyLog_PresentSite.class);
		String employees = ((TextView) site.findViewById(R.id.employees)).getText().toString();
		site.findViewById(R.id.re_construct).performClick();
		Intent toSubs = shadowOf(site).peekNextStartedActivity();
		New_Subcontractor subs = open(site, New_Subcontractor.class);
		ListView list = (ListView) subs.findViewById(R.id.theList);
		waitUntil(() -> list.getAdapter() != null);
		((Button) row(list, list.getAdapter().getCount() - 1)).performClick();
		Intent toMore = shadowOf(subs).peekNextStartedActivity();
		DailyLog_Subcontract_addMore more = open(subs, DailyLog_Subcontract_addMore.class);
		ListView choices = (ListView) more.findViewById(R.id.list);
		waitUntil(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 3);
		first(row(choices, 1), CheckBox.class).performClick();
		more.findViewById(R.id.submit_btn).performClick();
		back(subs, toMore, more);
		View added = row(list, 0);
		assertEquals("Bright Electric", ((TextView) added.findViewById(R.id.textAddedName)).getText().toString());
		type(added, R.id.edit_task_name, "Panel wiring");
		type(added, R.id.edit_people, "3");
		type(added, R.id.edit_hours, "24");
		added.findViewById(R.id.confirm_button).performClick();
		subs.findViewById(R.id.submit_btn).performClick();
		back(site, toSubs, subs);
		assertEquals("(1)", ((TextView) site.findViewById(R.id.subconstructor)).getText().toString());
		assertEquals(employees, ((TextView) site.findViewById(R.id.employees)).getText().toString());
	}

	@Test
	public void othersAndVisitors() throws Exception {
		DailyLog_Edit edit = edit("Maple Street Offices");
		edit.findViewById(R.id.present_btn).performClick();
		DailyLog_PresentSite site = open(edit, DailyLog_PresentSite.class);
		site.findViewById(R.id.Re_other).performClick();
		Intent toOthers = shadowOf(site).peekNextStartedActivity();
		DailyLog_Others others = open(site, DailyLog_Others.class);
		LinearLayout rows = (LinearLayout) others.findViewById(R.id.formLayout);
		ViewGroup first = (ViewGroup) rows.getChildAt(0);
		type((EditText) first.getChildAt(0), "City Inspections");
		type((EditText) first.getChildAt(1), "Ray Lund");
		type((EditText) first.getChildAt(2), "1");
		others.findViewById(R.id.addMore).performClick();
		ViewGroup second = (ViewGroup) rows.getChildAt(1);
		assertEquals("City Inspections", ((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
		type((EditText) second.getChildAt(0), "Metro Water");
		type((EditText) second.getChildAt(1), "Sue Park");
		type((EditText) second.getChildAt(2), "2");
		others.findViewById(R.id.submit_btn).performClick();
		back(site, toOthers, others);
		assertEquals("(2)", ((TextView) site.findViewById(R.id.others)).getText().toString());

		site.findViewById(R.id.re_visitor).performClick();
		Intent toVisitors = shadowOf(site).peekNextStartedActivity();
		DailyLog_Visitors visitors = open(site, DailyLog_Visitors.class);
		visitors.findViewById(R.id.ch_Owner).performClick();
		visitors.findViewById(R.id.ch_Architect).performClick();
		visitors.findViewById(R.id.submit_btn).performClick();
		back(site, toVisitors, visitors);
		assertEquals("(2)", ((TextView) site.findViewById(R.id.visitors)).getText().toString());
	}
}
