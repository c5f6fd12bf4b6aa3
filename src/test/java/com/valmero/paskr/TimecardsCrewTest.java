package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimecardsCrewTest {

	/** The screen's list once it holds that many rows. */
	static ListView list(Activity screen, int id, int rows) {
		ListView list = (ListView) screen.findViewById(id);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** The holder of a row as the list's adapter binds it. */
	static Object row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).getTag();
	}

	/** The holder of a row the list shows on screen. */
	static Object shown(ListView list, int position) {
		waitUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position).getTag();
	}

	/** Types into a field the way the screens keep it: focused, then left. */
	static void type(EditText field, String text) {
		field.setText(text);
		assertTrue(field.requestFocus());
		field.clearFocus();
	}

	/** The stored time card of the project for the date. */
	static JSONArray stored(String bid, String date) throws Exception {
		JSONArray cards = StubServer.data().getJSONArray("timecards");
		for (int i = 0; i < cards.length(); i++)
			if (cards.getJSONObject(i).getString("bid_id").equals(bid) && cards.getJSONObject(i).getString("date").equals(date))
				return cards.getJSONObject(i).getJSONArray("employees");
		return null;
	}

	static String entries(JSONObject employee) throws Exception {
		StringBuilder s = new StringBuilder(employee.getString("employee"));
		JSONArray e = employee.getJSONArray("cost_code_entries");
		for (int i = 0; i < e.length(); i++)
			s.append(" ").append(e.getJSONObject(i).getString("cost_code")).append("=").append(e.getJSONObject(i).getString("cost_code_hour"))
					.append("/").append(e.getJSONObject(i).getString("cost_code_comment"));
		return s.toString();
	}

	@Test
	public void aCrewTimecardIsAddedAndFoundAgainOnItsDate() throws Exception {
		Choose_Project_Work hub = hub("Riverside Clinic");
		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 4, 2);
		AlertDialog ask = alert();
		assertEquals("No time card was entered for this day. Do you want to add Time Card?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TimeCard_Employees crew = open(hub, TimeCard_Employees.class);
		TimeCard_Add_Employees picker = open(crew, TimeCard_Add_Employees.class);
		ListView people = list(picker, R.id.list, 8);
		((TimeCard_Add_Employees.ViewHolder) row(people, 0)).check1.performClick();
		((TimeCard_Add_Employees.ViewHolder) row(people, 2)).check1.performClick();
		picker.findViewById(R.id.submit_btn).performClick();
		back(crew, picker);

		ListView rows = list(crew, R.id.list, 2);
		((TimeCard_Employees.ViewHolder) row(rows, 0)).add_hrs_btn.performClick();
		Timecard_costcard card = open(crew, Timecard_costcard.class);
		TimeCard_Add_CostCard codes = open(card, TimeCard_Add_CostCard.class);
		ListView codeList = list(codes, R.id.list, 10);
		((TimeCard_Add_CostCard.ViewHolder) row(codeList, 0)).check1.performClick();
		((TimeCard_Add_CostCard.ViewHolder) row(codeList, 2)).check1.performClick();
		codes.findViewById(R.id.submit_btn).performClick();
		back(card, codes);

		ListView lines = (ListView) card.findViewById(R.id.list);
		type(((Timecard_costcard.ViewHolder) shown(lines, 0)).edit_hours, "5");
		Timecard_costcard.ViewHolder concrete = (Timecard_costcard.ViewHolder) shown(lines, 1);
		type(concrete.edit_hours, "2.5");
		concrete.commitbtn.performClick();
		TimeCard_commit note = open(card, TimeCard_commit.class);
		((EditText) note.findViewById(R.id.EnterTask)).setText("Footings poured");
		note.findViewById(R.id.submit_btn).performClick();
		card.findViewById(R.id.submit_btn).performClick();
		back(crew, card);

		assertEquals("Total hours : 7.5", ((TimeCard_Employees.ViewHolder) row(rows, 0)).secondtext.getText().toString());
		crew.findViewById(R.id.submit_btn).performClick();
		assertEquals("Time card created.", alertMessage());
		JSONArray saved = stored("2002", "2025-04-02");
		assertEquals("Adam Anders 01-100=5/ 03-300=2.5/Footings poured", entries(saved.getJSONObject(0)));
		assertEquals("Carlos Owens", entries(saved.getJSONObject(1)));

		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 4, 2);
		TimeCard_Employees again = open(hub, TimeCard_Employees.class);
		ListView found = list(again, R.id.list, 2);
		TimeCard_Employees.ViewHolder adam = (TimeCard_Employees.ViewHolder) row(found, 0);
		assertEquals("Adam Anders", adam.textname.getText().toString());
		assertEquals("Total hours : 7.5", adam.secondtext.getText().toString());
		assertEquals(View.INVISIBLE, ((TimeCard_Employees.ViewHolder) row(found, 1)).secondtext.getVisibility());
	}

	@Test
	public void anEmployeeAddedToAFoundTimecardGoesAsNewBesideTheOnesOnIt() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 3, 10);
		TimeCard_Employees crew = open(hub, TimeCard_Employees.class);
		crew.onAddEmployees(crew.findViewById(R.id.list));
		TimeCard_Add_Employees picker = open(crew, TimeCard_Add_Employees.class);
		ListView people = list(picker, R.id.list, 8);
		shown(people, 2);
		((TimeCard_Add_Employees.ViewHolder) row(people, 1)).check1.performClick();
		picker.findViewById(R.id.submit_btn).performClick();
		back(crew, picker);

		crew.findViewById(R.id.submit_btn).performClick();
		assertEquals("Time card saved.", alertMessage());
		JSONArray saved = stored("2001", "2025-03-10");
		assertEquals(3, saved.length());
		assertEquals("Adam Anders 01-100=6/Layout", entries(saved.getJSONObject(0)));
		assertEquals("Carlos Owens 03-300=4/", entries(saved.getJSONObject(1)));
		assertEquals("Beth Hughes", entries(saved.getJSONObject(2)));
	}

	@Test
	public void backingOutOfAPickerOpenedByHandKeepsTheUnsentCrew() throws Exception {
		Choose_Project_Work hub = hub("Riverside Clinic");
		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 4, 3);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TimeCard_Employees crew = open(hub, TimeCard_Employees.class);
		TimeCard_Add_Employees picker = open(crew, TimeCard_Add_Employees.class);
		((TimeCard_Add_Employees.ViewHolder) row(list(picker, R.id.list, 8), 0)).check1.performClick();
		picker.findViewById(R.id.submit_btn).performClick();
		back(crew, picker);

		crew.onAddEmployees(crew.findViewById(R.id.list));
		TimeCard_Add_Employees again = open(crew, TimeCard_Add_Employees.class);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(crew, again);
		assertFalse(crew.isFinishing());
		assertEquals(1, list(crew, R.id.list, 1).getCount());
	}
}
