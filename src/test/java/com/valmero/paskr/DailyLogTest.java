/*
 * Holds the helpers every daily log test uses, and tests the month list and opening logs. march
 * opens a project's hub and switches the list to March 2026. log taps a row and waits, through
 * ready, until the log and its schedule count have loaded. send leaves the editor through submit
 * or Back's SAVE NOW and returns the server's answer, and stored reads a record by its id. The
 * other daily log classes call these in the order march, log, make changes, send, stored.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The month list, opening a log (new, unapproved, approved) and its photos; helpers for the area's tests. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogTest {

	/**
	 * V1 is used by the version one tests and V2 by the version two tests.
	 */
	static final String V1 = "Maple Street Offices", V2 = "Riverside Clinic";

	/** The project's daily logs for March 2026, picked with the month picker. */
	static Daily_Logs march(String project) throws Exception {
		Daily_Logs logs = open(hub(project), R.id.DailyLogs, Daily_Logs.class);
		// The current month's list must load first so that its adapter can be told apart from
		// March's.
		ListView list = loaded(logs, R.id.list);
		Adapter thisMonth = list.getAdapter();
		logs.findViewById(R.id.setdate).performClick();
		pickDate(2026, 3, 1);
		// An identity comparison, since the new month's data arrives as a new adapter object.
		waitUntil(() -> list.getAdapter() != thisMonth); // March's list, a new adapter
		return logs;
	}

	/** Taps the month's row and returns the editor once the log has loaded. */
	static DailyLog_Edit log(Daily_Logs logs, int position) {
		row((ListView) logs.findViewById(R.id.list), position).performClick();
		return ready(open(logs, DailyLog_Edit.class));
	}

	/** The log once loaded and its schedule counted (each log the tests open has schedule items). */
	static DailyLog_Edit ready(DailyLog_Edit edit) {
		// The progress dialog closing is not enough on its own: the schedule count is filled in
		// afterwards, and "0 " with its trailing space is the text shown before it arrives.
		waitUntil(() -> !edit.progressDialog.isShowing() && !text(edit, R.id.schedule_btn).equals("0 "));
		return edit;
	}

	/** Presses the button (submit, or Back's SAVE NOW), returns the server's message and leaves with OK. */
	static String send(DailyLog_Edit edit, boolean back) {
		if (back) {
			// Back asks whether to save, and the positive button is SAVE NOW.
			pressBack(edit);
			alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			edit.findViewById(R.id.submit_btn).performClick();
		}
		// The request runs while the progress dialog shows; the answer alert is read only after it
		// closes.
		waitUntil(() -> !edit.progressDialog.isShowing());
		AlertDialog answer = alert();
		String message = shadowOf(answer).getMessage().toString();
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK on the answer closes the editor, so the helper waits for it to finish before a test
		// reopens the log.
		waitUntil(edit::isFinishing);
		return message;
	}

	static JSONObject stored(String id) {
		// Looks up a daily_logs record by daily_log_id, for example "3003" for V1's log 2.
		return StubServer.find("daily_logs", "daily_log_id", id);
	}

	/** Opens the chooser the view starts, taps the box there and hands the choice back. */
	static void choose(Activity from, int view, Class<? extends Activity> screen, int box) {
		Activity chooser = open(from, view, screen);
		chooser.findViewById(box).performClick();
		// back returns the chooser's result to the screen it was opened from.
		back(from, chooser);
	}

	@Test
	public void theMonthListShowsEachLogAndMarksTheApprovedOnes() throws Exception {
		Daily_Logs logs = march(V1);
		assertEquals("Mar 2026", text(logs, R.id.date_button));
		ListView list = (ListView) logs.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Each row view carries a Daily_Logs.ViewHolder tag. Row 0 (March 2) is approved and row 1
		// (March 3) is not.
		Daily_Logs.ViewHolder approved = (Daily_Logs.ViewHolder) row(list, 0).getTag();
		Daily_Logs.ViewHolder open = (Daily_Logs.ViewHolder) row(list, 1).getTag();
		assertEquals("Monday, March 2, 2026", approved.textcompany.getText().toString());
		assertEquals("Tuesday, March 3, 2026", open.textcompany.getText().toString());
		// The icon is checked by the drawable resource it was made from: the blue check mark for
		// approved logs and the gray arrow otherwise.
		assertEquals(R.drawable.bluecheckmark_small, shadowOf(approved.image.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.gray_arrow, shadowOf(open.image.getBackground()).getCreatedFromResId());
	}

	@Test
	public void addingADayOpensItsLogWithItsCounts() throws Exception {
		Daily_Logs logs = march(V2);
		logs.findViewById(R.id.add_btn).performClick();
		// The add button's picker creates the March 10 log. For V2 it opens with 2 schedule items,
		// no photos and nobody present.
		pickDate(2026, 3, 10);
		DailyLog_Edit edit = ready(open(logs, DailyLog_Edit.class));
		assertEquals("3-10-2026", text(edit, R.id.show_date));
		assertEquals("2 ", text(edit, R.id.schedule_btn));
		assertEquals("0 ", text(edit, R.id.add_photos_btn));
		assertEquals("0", text(edit, R.id.present_btn));
		// ConstantClass.dailyLogID holds the new record's id, so the created record can be found
		// without knowing the id in advance.
		assertEquals("2026-03-10", stored(ConstantClass.dailyLogID).getString("date"));
	}

	@Test
	public void anUnapprovedLogOpensWithWhatWasSaved() throws Exception {
		DailyLog_Edit edit = log(march(V1), 1);
		assertEquals("3-3-2026", text(edit, R.id.show_date));
		assertEquals("3 ", text(edit, R.id.schedule_btn));
		assertEquals("1 ", text(edit, R.id.add_photos_btn));
		assertEquals("Cloudy", ConstantClass.DAILY_LOGS_WEATHERCONDITION);
		// The opened log's values land in static fields where they can be read directly; the 7 AM
		// reading keeps one decimal, as "38.0".
		assertEquals("38.0", ConstantClass.DAILY_LOGS_7AM);
		assertEquals("Forming footings", DailyLog_Edit.tasks_working_on);
		assertEquals("1", ConstantClass.DAILY_LOGS_EMPLOYEES);
	}

	@Test
	public void anApprovedLogShowsItsDocument() throws Exception {
		Daily_Logs logs = march(V1);
		// An approved row opens the PDF viewer instead of the editor.
		row((ListView) logs.findViewById(R.id.list), 0).performClick();
		DailyLog_PdfView pdf = open(logs, DailyLog_PdfView.class);
		String url = pdf.getIntent().getStringExtra("PDFURL");
		// The URL passed as the PDFURL extra is loaded into the WebView unchanged.
		assertTrue(url, url.endsWith("/dailylogdocument/?daily_log_id=3001"));
		assertEquals(url, shadowOf((WebView) pdf.findViewById(R.id.webview1)).getLastLoadedUrl());
	}

	@Test
	public void viewPhotosShowsTheLogsPhotosAndOpensOne() throws Exception {
		DailyLog_Edit edit = log(march(V1), 1);
		// Item 0 of the photos button's list is View Photos; items 1 and 2 add photos.
		tapItem(edit, R.id.add_photos_btn, 0); // View Photos
		DailyLog_Photos photos = open(edit, DailyLog_Photos.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/files/dailylog-photo.png"));
		tap(photos, R.id.gridview, 0);
		// Tapping a cell starts a viewer with that cell's URL as the photoUrl extra.
		assertEquals(grid.getAdapter().getItem(0), nextStarted(photos).getStringExtra("photoUrl"));
	}
}
