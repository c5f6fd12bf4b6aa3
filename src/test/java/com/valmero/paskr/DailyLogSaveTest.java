package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Saving and submitting a log, and what comes back when it is opened again. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogSaveTest {

	static final String V1 = "Maple Street Offices", V2 = "Riverside Clinic";

	/** The project's daily logs for March 2026, picked with the month picker. */
	static Daily_Logs march(String project) throws Exception {
		Choose_Project_Work hub = hub(project);
		hub.findViewById(R.id.DailyLogs).performClick();
		Daily_Logs logs = open(hub, Daily_Logs.class);
		ListView list = (ListView) logs.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		logs.findViewById(R.id.setdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(2026, 2, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return logs;
	}

	/** Taps the month's row and returns the editor once the log has loaded. */
	static DailyLog_Edit row(Daily_Logs logs, int position) {
		ListView list = (ListView) logs.findViewById(R.id.list);
		list.getAdapter().getView(position, null, list).performClick();
		return loaded(open(logs, DailyLog_Edit.class));
	}

	static DailyLog_Edit loaded(DailyLog_Edit edit) {
		waitUntil(() -> !edit.progressDialog.isShowing() && edit.responseSchedule != null);
		return edit;
	}

	/** Presses the button (submit, or Back's SAVE NOW), returns the server's message and leaves with OK. */
	static String send(DailyLog_Edit edit, boolean back) {
		if (back) {
			edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			edit.findViewById(R.id.submit_btn).performClick();
		}
		waitUntil(() -> !edit.progressDialog.isShowing());
		AlertDialog answer = alert();
		String message = shadowOf(answer).getMessage().toString();
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(edit::isFinishing);
		return message;
	}

	static JSONObject stored(String id) {
		return StubServer.find("daily_logs", "daily_log_id", id);
	}

	@Test
	public void backSaveNowStoresTheLogAndReopeningShowsItWithItsPeopleOnSite() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit edit = row(logs, 1);
		assertEquals(Arrays.asList("Carlos Owens"), ConstantClass.emp_name);
		DailyLog_Edit.important_events = "Crane arrives Friday";
		ConstantClass.vistor.add("Owner");

		assertEquals("The daily log was saved.", send(edit, true));

		row(logs, 1);
		assertEquals("Crane arrives Friday", DailyLog_Edit.important_events);
		assertEquals(Arrays.asList("4001"), ConstantClass.dlog_e_id);
		assertEquals(Arrays.asList("4002"), ConstantClass.dlog_o_id);
		assertEquals(Arrays.asList("4003"), ConstantClass.dlog_s_id);
		assertEquals(Arrays.asList("Inspector", "Owner"), ConstantClass.vistor);
		assertEquals("Adam Anders", stored("3002").getString("completed_by"));
	}

	@Test
	public void aVersionTwoLogKeepsItsListsAndTakesWhatThePresentOnSiteScreensChanged() throws Exception {
		Daily_Logs logs = march(V2);
		DailyLog_Edit edit = row(logs, 1);
		assertEquals("4", ((android.widget.TextView) edit.findViewById(R.id.present_btn)).getText().toString());
		assertEquals("Concrete", ConstantClass.arraySavedEmployees.get(0).getTask());
		// What the present-on-site screens leave: a removed machine and a new visitor.
		ConstantClass.arraySavedEquipment.get(0).setActionType("delete");
		ConstantClass.arraySavedOthers.add(new Others("0", "Harbor Supply", "0", "Driver", "1", "0", "new"));
		((CheckBox) edit.findViewById(R.id.submit_check)).setChecked(true);

		assertEquals("The daily log was submitted to the project manager.", send(edit, false));

		row(logs, 1);
		assertEquals(0, ConstantClass.arraySavedEquipment.size());
		assertEquals(2, ConstantClass.arraySavedOthers.size());
		assertEquals("4006", ConstantClass.arraySavedOthers.get(0).getDlog_o_id());
		assertEquals("Driver", ConstantClass.arraySavedOthers.get(1).getContactName());
		assertEquals("4004", ConstantClass.arraySavedEmployees.get(0).getDlog_e_id());
		assertEquals("Dana Brooks", ConstantClass.arraySavedEmployees.get(0).getName());
		assertEquals("4007", ConstantClass.arraySavedContractors.get(0).getDlog_s_id());
		assertEquals("1", stored("3005").getString("submitted"));
	}
}
