/*
 * Robolectric tests drive the daily-log schedule screen row by row. Each test opens a March log
 * from the shared fixtures, clicks the Yes, No, confirm and date controls on list rows, and picks
 * dates in the newest date-picker dialog. It then checks either the JSON stored for record "3002"
 * or the lists the screen rebuilds on reopening. Row helpers wait for the list to fill first, so
 * every row lookup assumes the rows are already laid out.
 */
package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

/** The day's schedule: answering and confirming its items, and the checks before submitting to the PM. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogScheduleTest {

	/**
	 * Waits for three rows, the row count of the V1 fixture; the V2 test waits for its own two
	 * rows instead.
	 */
	static DailyLog_Schedule schedule(DailyLog_Edit edit) {
		DailyLog_Schedule schedule = open(edit, R.id.schedule_btn, DailyLog_Schedule.class);
		waitRows(schedule, R.id.theList, 3);
		return schedule;
	}

	static View item(DailyLog_Schedule schedule, int position) {
		return row((ListView) schedule.findViewById(R.id.theList), position);
	}

	/**
	 * The stored completion dates are epoch seconds for the last second of a day in UTC, written
	 * as a decimal string; for example, day 6 gives 2026-03-06T23:59:59Z.
	 */
	static String seconds(int day) {
		return String.valueOf(LocalDate.of(2026, 3, day).atTime(23, 59, 59).toEpochSecond(ZoneOffset.UTC));
	}

	/** Submits with "submit to project manager" ticked and returns the check's message. */
	static String submitToPm(DailyLog_Edit edit) {
		((CheckBox) edit.findViewById(R.id.submit_check)).setChecked(true);
		// The refusal or success text comes back as the message of the alert that the submit click
		// raises.
		edit.findViewById(R.id.submit_btn).performClick();
		return alertMessage();
	}

	@Test
	public void answeringAndConfirmingTheScheduleGoesOutWithTheSubmittedLog() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit edit = log(logs, 1);
		DailyLog_Schedule schedule = schedule(edit);
		View footings = item(schedule, 0), rebar = item(schedule, 1), framing = item(schedule, 2);
		assertEquals("Rebar Delivered?", text(rebar, R.id.description));
		// These steps answer Yes on footings, answer No on rebar with a completion date, and move
		// the framing end date.
		footings.findViewById(R.id.yes_button).performClick();
		rebar.findViewById(R.id.no_button).performClick();
		rebar.findViewById(R.id.edit_completion).performClick();
		pickDate(2026, 3, 6);
		TextView percent = (TextView) framing.findViewById(R.id.percentComplete);
		assertEquals("10%", percent.getText().toString());
		framing.findViewById(R.id.edit_date).performClick();
		pickDate(2026, 3, 11);
		// The percentage is polled rather than read once, so a delayed recalculation after the new
		// end date still passes.
		waitUntil(() -> percent.getText().toString().equals("20%"));
		framing.findViewById(R.id.confirm_button).performClick();
		schedule.findViewById(R.id.submit_btn).performClick();

		((CheckBox) edit.findViewById(R.id.submit_check)).setChecked(true);
		assertEquals("The daily log was submitted to the project manager.", send(edit, false));
		JSONArray tasks = stored("3002").getJSONArray("scheduled_tasks");
		// The Yes answer on the first row is stored as status code "5".
		assertEquals("5", tasks.getJSONObject(0).getString("status_code"));
		assertEquals(seconds(6), tasks.getJSONObject(1).getString("proposed_completion_date"));
		assertEquals(seconds(11), tasks.getJSONObject(2).getString("proposed_completion_date"));

		// Reopening the log rebuilds the lists from the stored data. Yes/No rows give "1" or "0",
		// the Yes row has an empty completion date, and only framing appears in the ongoing lists.
		DailyLog_Schedule again = schedule(log(logs, 1));
		assertEquals(Arrays.asList("1", "0"), again.arrayListButtonYes);
		assertEquals(Arrays.asList("", "03/06/2026"), again.arrayListCompletingDate);
		assertEquals(Arrays.asList("03/11/2026"), again.arrayOngoingEndString);
		assertEquals(Arrays.asList("20%"), again.arrayOngoingProgress);
	}

	static int pickerDay() {
		return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth();
	}

	@Test
	public void eachDatePickerStartsAtItsRowsDateAndNoAfterYesShowsTheClearedDate() throws Exception {
		DailyLog_Schedule schedule = schedule(log(march(V1), 1));
		View footings = item(schedule, 0), rebar = item(schedule, 1);
		footings.findViewById(R.id.no_button).performClick();
		footings.findViewById(R.id.edit_completion).performClick();
		pickDate(2026, 3, 6);
		rebar.findViewById(R.id.no_button).performClick();
		rebar.findViewById(R.id.edit_completion).performClick();
		pickDate(2026, 3, 9);
		footings.findViewById(R.id.edit_completion).performClick();
		// The picker starts at this row's own date, 6, and not at 9, the date last picked on
		// rebar.
		assertEquals(6, pickerDay());
		pickDate(2026, 3, 6);

		// Switching back to No after Yes must show the completion date cleared.
		footings.findViewById(R.id.yes_button).performClick();
		footings.findViewById(R.id.no_button).performClick();
		assertEquals("", text(footings, R.id.edit_completion));
	}

	@Test
	public void aRowRedrawnForAnotherItemShowsThatItemsConfirmationAndDate() throws Exception {
		DailyLog_Schedule schedule = open(log(march(V2), 1), R.id.schedule_btn, DailyLog_Schedule.class);
		ListView list = waitRows(schedule, R.id.theList, 2);
		View slab = item(schedule, 0);
		slab.findViewById(R.id.confirm_button).performClick();
		// Passing slab as the recycled view makes getView redraw it as the second item.
		View columns = adapter(list).getView(1, slab, list); // the row scrolls away and comes back as the next item
		// The redrawn row must show the second item's own button colour, not the confirmed style
		// slab was just given.
		assertEquals(Color.parseColor("#CFCFCF"), ((ColorDrawable) columns.findViewById(R.id.confirm_button).getBackground()).getColor());
		columns.findViewById(R.id.edit_date).performClick();
		pickDate(2026, 3, 20);
		item(schedule, 0).findViewById(R.id.edit_date).performClick();
		// The date picked on the recycled row must not leak into row 0, which still opens at day
		// 10.
		assertEquals(10, pickerDay());
	}

	@Test
	public void submittingBeforeTheScheduleWasConfirmedIsRefused() throws Exception {
		DailyLog_Edit edit = log(march(V1), 1);
		// Submitting before the schedule screen was ever confirmed is refused, and the record
		// stays unsubmitted.
		assertEquals("Schedule items have not been confirmed. Go to the schedule screen.", submitToPm(edit));
		assertFalse(stored("3002").has("submitted"));
	}

	@Test
	public void anItemLeftWithoutYesOrNoIsNamedAsSuch() throws Exception {
		DailyLog_Edit edit = log(march(V1), 1);
		// Confirming with no answers passes the first check, so the Yes/No check is the one that
		// names the gap.
		schedule(edit).findViewById(R.id.submit_btn).performClick();
		assertEquals("Missing Yes / No confirmation in Schedule.  Go to the schedule to complete.", submitToPm(edit));
		assertFalse(stored("3002").has("submitted"));
	}
}
