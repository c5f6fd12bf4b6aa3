/*
 * Checks what a daily log keeps after it is sent and reopened, for both log versions. The tests
 * write into the shared static lists and fields of ConstantClass and DailyLog_Edit, as the
 * sub-screens would. They then send, reopen the same row, and expect record ids such as 4001 and
 * 4006, which shows the lists were rebuilt from the stored record. The first test also follows the
 * token renewal and log upload that come after a send.
 */
package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Saving and submitting a log, and what comes back when it is opened again. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogSaveTest {

	@Test
	public void backSaveNowStoresTheLogAndReopeningShowsItWithItsPeopleOnSite() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit edit = log(logs, 1);
		// Opening log 1 has already filled the static employee names from the stored record,
		// before anything is changed.
		assertEquals(Arrays.asList("Carlos Owens"), ConstantClass.emp_name);
		DailyLog_Edit.important_events = "Crane arrives Friday";
		ConstantClass.vistor.add("Owner");

		// The token is read before sending so the renewed one can be compared with it afterwards.
		String token = edit.getSharedPreferences("Preferences", 0).getString("token", "");
		assertEquals("The daily log was saved.", send(edit, true));
		// After a send the app renews its token and sends its log (PaskrAuth), presses included, then clears it.
		waitUntil(() -> String.valueOf(StubServer.data().optJSONArray("logs")).contains("daily log send success"));
		assertTrue(StubServer.data().getJSONArray("logs").getJSONObject(0).getString("log_data").contains("Pressed Projects"));
		assertNotEquals(token, edit.getSharedPreferences("Preferences", 0).getString("token", ""));
		assertEquals("", edit.getSharedPreferences("Preferences", 0).getString("log", ""));

		// Reopening replaces the statics. Each list carries its record id, and the visitors are
		// the stored Inspector followed by the added Owner.
		log(logs, 1);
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
		DailyLog_Edit edit = log(logs, 1);
		assertEquals("4", text(edit, R.id.present_btn));
		assertEquals("03-300 Concrete", ConstantClass.arraySavedEmployees.get(0).getTask());
		// What the present-on-site screens leave: a removed machine and a new visitor.
		ConstantClass.arraySavedEquipment.get(0).setActionType("delete");
		// A visitor with id "0" and action "new" becomes a stored record. After reopening it is
		// second, behind the existing 4006.
		ConstantClass.arraySavedOthers.add(new Others("0", "Harbor Supply", "0", "Driver", "1", "0", "new"));
		((CheckBox) edit.findViewById(R.id.submit_check)).setChecked(true);

		// With submit_check ticked, the answer is the submitted message and the record's submitted
		// field becomes "1".
		assertEquals("The daily log was submitted to the project manager.", send(edit, false));

		log(logs, 1);
		// The equipment entry marked "delete" is gone after reopening, leaving the list empty.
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
