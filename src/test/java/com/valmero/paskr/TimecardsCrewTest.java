/*
 * Drives the project-first crew time card. From a project's hub it picks a day, then either
 * accepts the add prompt or opens the card already stored; it adds employees, enters an employee's
 * cost codes and hours, submits, and compares the card StubServer stored. stored() and entries()
 * read that data and flatten an employee to one string; TimecardsByEmployeeTest reuses both
 * through a static import. Every test starts from sign-in, so the server data is reset between
 * tests.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

	/** The stored time card of the project for the date. */
	static JSONArray stored(String bid, String date) throws Exception {
		// Scans the timecards array for the first card whose bid_id and date strings both match.
		// It returns null when none does, and a caller's getJSONObject then throws.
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
		// A day with no card brings up this prompt; its positive button starts a new card.
		assertEquals("No time card was entered for this day. Do you want to add Time Card?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TimeCard_Employees crew = open(hub, TimeCard_Employees.class);
		TimeCard_Add_Employees picker = open(crew, TimeCard_Add_Employees.class);
		ListView people = waitRows(picker, R.id.list, 8);
		((TimeCard_Add_Employees.ViewHolder) row(people, 0).getTag()).check1.performClick();
		((TimeCard_Add_Employees.ViewHolder) row(people, 2).getTag()).check1.performClick();
		picker.findViewById(R.id.submit_btn).performClick();
		back(crew, picker);

		ListView rows = waitRows(crew, R.id.list, 2);
		((TimeCard_Employees.ViewHolder) row(rows, 0).getTag()).add_hrs_btn.performClick();
		Timecard_costcard card = open(crew, Timecard_costcard.class);
		TimeCard_Add_CostCard codes = open(card, TimeCard_Add_CostCard.class);
		ListView codeList = waitRows(codes, R.id.list, 10);
		((TimeCard_Add_CostCard.ViewHolder) row(codeList, 0).getTag()).check1.performClick();
		((TimeCard_Add_CostCard.ViewHolder) row(codeList, 2).getTag()).check1.performClick();
		codes.findViewById(R.id.submit_btn).performClick();
		back(card, codes);

		ListView lines = (ListView) card.findViewById(R.id.list);
		// Rows are read with shown(), so the hours go into the views the card screen has on
		// screen.
		type(((Timecard_costcard.ViewHolder) shown(lines, 0).getTag()).edit_hours, "5");
		Timecard_costcard.ViewHolder concrete = (Timecard_costcard.ViewHolder) shown(lines, 1).getTag();
		type(concrete.edit_hours, "2.5");
		// The second line's commit button opens the note screen for that cost code.
		concrete.commitbtn.performClick();
		TimeCard_commit note = open(card, TimeCard_commit.class);
		type(note, R.id.EnterTask, "Footings poured");
		note.findViewById(R.id.submit_btn).performClick();
		card.findViewById(R.id.submit_btn).performClick();
		back(crew, card);

		// 5 + 2.5 = 7.5 hours for the first employee.
		assertEquals("Total hours : 7.5", ((TimeCard_Employees.ViewHolder) row(rows, 0).getTag()).secondtext.getText().toString());
		crew.findViewById(R.id.submit_btn).performClick();
		assertEquals("Time card created.", alertMessage());
		JSONArray saved = stored("2002", "2025-04-02");
		assertEquals("Adam Anders 01-100=5/ 03-300=2.5/Footings poured", entries(saved.getJSONObject(0)));
		// The second employee has no cost code entries, so entries() gives only the name.
		assertEquals("Carlos Owens", entries(saved.getJSONObject(1)));

		// Picking the same day again finds the stored card, so no prompt appears and the crew
		// screen opens directly.
		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 4, 2);
		TimeCard_Employees again = open(hub, TimeCard_Employees.class);
		ListView found = waitRows(again, R.id.list, 2);
		TimeCard_Employees.ViewHolder adam = (TimeCard_Employees.ViewHolder) row(found, 0).getTag();
		assertEquals("Adam Anders", adam.textname.getText().toString());
		assertEquals("Total hours : 7.5", adam.secondtext.getText().toString());
		// An employee with no hours has the total hidden with INVISIBLE rather than GONE, so the
		// row keeps its space.
		assertEquals(View.INVISIBLE, ((TimeCard_Employees.ViewHolder) row(found, 1).getTag()).secondtext.getVisibility());
	}

	/** The crew of Maple Street Offices' time card for the day in March 2025. */
	static TimeCard_Employees crew(int day) throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 3, day);
		return open(hub, TimeCard_Employees.class);
	}

	@Test
	public void anEmployeeAddedToAFoundTimecardGoesAsNewBesideTheOnesOnItDrawnOrNot() throws Exception {
		TimeCard_Employees crew = crew(11);
		tap(crew.getWindow().getDecorView(), "Add Employees");
		TimeCard_Add_Employees picker = open(crew, TimeCard_Add_Employees.class);
		ListView people = waitRows(picker, R.id.list, 8);
		((TimeCard_Add_Employees.ViewHolder) shown(people, 1).getTag()).check1.performClick();
		// The last of the eight rows lies below the visible ones, so the crew check below covers
		// an employee whose picker row was never drawn.
		assertTrue(people.getLastVisiblePosition() < 7); // Hana's row is not drawn
		picker.findViewById(R.id.submit_btn).performClick();
		back(crew, picker);

		ListView rows = (ListView) crew.findViewById(R.id.list);
		StringBuilder shownCrew = new StringBuilder();
		for (int i = 0; i < adapter(rows).getCount(); i++)
			shownCrew.append(((TimeCard_Employees.ViewHolder) row(rows, i).getTag()).textname.getText()).append("; ");
		// The crew is shown sorted by name, while the stored card below keeps another order.
		assertEquals("Beth Hughes; Dana Brooks; Eli Ito; Hana Jensen; ", shownCrew.toString());
		crew.findViewById(R.id.submit_btn).performClick();
		assertEquals("Time card saved.", alertMessage());
		JSONArray saved = stored("2001", "2025-03-11");
		// Four employees are stored: the one at index 2 has the card's 01-100 entry at 8 hours,
		// and the one at index 3 has no entries.
		assertEquals(4, saved.length());
		assertEquals("Hana Jensen 01-100=8/", entries(saved.getJSONObject(2)));
		assertEquals("Beth Hughes", entries(saved.getJSONObject(3)));
	}

	@Test
	public void hoursTypedOnACardStayWhenTheirRowIsDrawnAgain() throws Exception {
		TimeCard_Employees crew = crew(10);
		((TimeCard_Employees.ViewHolder) row(waitRows(crew, R.id.list, 2), 0).getTag()).add_hrs_btn.performClick();
		Timecard_costcard card = open(crew, Timecard_costcard.class);
		ListView lines = (ListView) card.findViewById(R.id.list);
		View line = shown(lines, 0);
		EditText hours = ((Timecard_costcard.ViewHolder) line.getTag()).edit_hours;
		type(hours, "7");
		// Handing the row back as the convertView for the same position imitates ListView
		// recycling it; the typed 7 must survive the rebind.
		adapter(lines).getView(0, line, lines); // scrolled away and back
		assertEquals("7", hours.getText().toString());
		// Focusing the field and leaving it again must not lose the value either.
		assertTrue(hours.requestFocus()); // touched, and left
		hours.clearFocus();
		card.findViewById(R.id.submit_btn).performClick();
		back(crew, card);

		crew.findViewById(R.id.submit_btn).performClick();
		assertEquals("Time card saved.", alertMessage());
		// The stored entry carries the typed 7 and keeps its Layout comment.
		assertEquals("Adam Anders 01-100=7/Layout", entries(stored("2001", "2025-03-10").getJSONObject(0)));
	}

	@Test
	public void backingOutOfAPickerOpenedByHandKeepsTheUnsentCrew() throws Exception {
		Choose_Project_Work hub = hub("Riverside Clinic");
		hub.findViewById(R.id.TimeCard).performClick();
		pickDate(2025, 4, 3);
		// This day has no card, so the prompt is accepted to start one.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TimeCard_Employees crew = open(hub, TimeCard_Employees.class);
		TimeCard_Add_Employees picker = open(crew, TimeCard_Add_Employees.class);
		((TimeCard_Add_Employees.ViewHolder) row(waitRows(picker, R.id.list, 8), 0).getTag()).check1.performClick();
		picker.findViewById(R.id.submit_btn).performClick();
		back(crew, picker);

		tap(crew.getWindow().getDecorView(), "Add Employees");
		TimeCard_Add_Employees again = open(crew, TimeCard_Add_Employees.class);
		// Backing out of the second picker returns no selection. The crew screen must stay open
		// and still list the one employee not yet submitted.
		pressBack(again);
		back(crew, again);
		assertFalse(crew.isFinishing());
		waitRows(crew, R.id.list, 1);
	}
}
