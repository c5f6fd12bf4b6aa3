/*
 * Checks that the site conditions and events screens of both log versions send what was entered
 * with the log. Version one screens (V1's log 2, record 3003) are left with back after their
 * submit, which hands their values to the editor. Version two screens (V2's log 1, record 3005)
 * open with the saved values already filled in. Each test ends by saving without submitting and
 * reading the record's site_conditions or events object.
 */
package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Site conditions and events of both versions, sent with the log. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogSiteTest {

	@Test
	public void versionOneSiteConditionsFetchTheReadingsAndGoOutWithTheLog() throws Exception {
		DailyLog_Edit edit = log(march(V1), 2);
		DailyLog_SiteCondition site = open(edit, R.id.site_conditions_btn, DailyLog_SiteCondition.class);
		// The toggle fetches temperature readings in the background; the progress dialog closing
		// marks their arrival.
		site.findViewById(R.id.ToggleButton01).performClick();
		waitUntil(() -> !site.progressDialog.isShowing());
		String seven = text(site, R.id.sevenAM), four = text(site, R.id.fourPM);
		// The readings depend on what was fetched, so only their form is checked (digits with one
		// decimal), and the same texts must appear in the record.
		assertTrue(seven.matches("\\d+\\.\\d") && four.matches("\\d+\\.\\d"));
		// Each choose opens a chooser screen, ticks one box and returns the choice. Precipitation
		// then shows "Heavy" on the site screen.
		choose(site, R.id.wethercond, DailyLog_Weather_condition.class, R.id.ch_sunny);
		choose(site, R.id.perciption, DailyLog_Precipitation.class, R.id.ch_heavy);
		choose(site, R.id.re_site, DailyLog_select_site_condition.class, R.id.ch_Dry);
		assertEquals("Heavy", text(site, R.id.Text_preception));
		site.findViewById(R.id.submit_btn).performClick();
		// The values reach the editor when the site screen returns to it, so this step comes
		// before the send.
		back(edit, site);

		assertEquals("The daily log was saved.", send(edit, false));
		JSONObject stored = stored("3003").getJSONObject("site_conditions");
		assertEquals(seven, stored.getString("temp_7"));
		assertEquals(four, stored.getString("temp_4"));
		assertEquals("Sunny", stored.getString("weather"));
		assertEquals("Heavy", stored.getString("precipitation"));
		assertEquals("Dry", stored.getString("site_condition"));
	}

	@Test
	public void versionTwoSiteConditionsKeepEachSegmentsReadings() throws Exception {
		DailyLog_Edit edit = log(march(V2), 1);
		DailyLog_SiteVersionTwo site = open(edit, R.id.site_conditions_btn, DailyLog_SiteVersionTwo.class);
		// The record's saved site condition fills the field before anything is changed.
		assertEquals("Wet", text(site, R.id.editSite));
		site.findViewById(R.id.editSite).performClick();
		popupItem(R.id.itemSite_muddy);
		type(site, R.id.editRainfall, "1.2");
		// After this click on the weather check, the record's weather_day is "0".
		site.findViewById(R.id.checkWeather).performClick();
		// Segment two has its own temperature, 46 from the record, while segment one's 41 goes out
		// untouched.
		site.findViewById(R.id.seg_two).performClick();
		assertEquals("46", text(site, R.id.editTemp));
		type(site, R.id.editTemp, "48");
		site.findViewById(R.id.editConditions).performClick();
		popupItem(R.id.itemCondition_snow);
		// No back call follows on version two: its submit alone carries the values into the send.
		site.findViewById(R.id.submit_btn).performClick();

		assertEquals("The daily log was saved.", send(edit, false));
		JSONObject stored = stored("3005").getJSONObject("site_conditions");
		assertEquals("Muddy", stored.getString("site_conditions"));
		assertEquals("1.2", stored.getString("rainfall_amount"));
		assertEquals("0", stored.getString("weather_day"));
		assertEquals("48", stored.getString("temperature_2"));
		assertEquals("Snow", stored.getString("conditions_2"));
		assertEquals("41", stored.getString("temperature_1"));
	}

	@Test
	public void versionOneEventsGoOutWithTheLog() throws Exception {
		DailyLog_Edit edit = log(march(V1), 2);
		DailyLog_Events events = open(edit, R.id.events_btn, DailyLog_Events.class);
		// These three fields become tasks_working_on, site_visitors_comments and important_events
		// in the record.
		type(events, R.id.EnterTask, "Setting anchor bolts");
		type(events, R.id.EnterVisitors, "Owner's representative");
		type(events, R.id.EnterImportant, "Concrete truck late");
		events.findViewById(R.id.submit_btn).performClick();
		back(edit, events);

		assertEquals("The daily log was saved.", send(edit, false));
		JSONObject stored = stored("3003").getJSONObject("events");
		assertEquals("Setting anchor bolts", stored.getString("tasks_working_on"));
		assertEquals("Owner's representative", stored.getString("site_visitors_comments"));
		assertEquals("Concrete truck late", stored.getString("important_events"));
	}

	@Test
	public void versionTwoEventsStartFromTheSavedTextsAndCanBeCleared() throws Exception {
		DailyLog_Edit edit = log(march(V2), 1);
		DailyLog_EventsVersionTwo events = open(edit, R.id.events_btn, DailyLog_EventsVersionTwo.class);
		assertEquals("Slab preparation", text(events, R.id.editTasks));
		// Clear asks first. The positive answer empties the tasks field asynchronously, hence the
		// wait.
		events.findViewById(R.id.button_clear).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(events, R.id.editTasks).isEmpty());
		type(events, R.id.editTasks, "Pouring the slab");
		events.findViewById(R.id.submit_btn).performClick();
		back(edit, events);

		assertEquals("The daily log was saved.", send(edit, false));
		JSONObject stored = stored("3005").getJSONObject("events");
		assertEquals("Pouring the slab", stored.getString("tasks_working_on"));
		// The comments still carry their saved text after the clear and go out as before.
		assertEquals("Rain delay in the morning", stored.getString("comments_events_changes"));
	}
}
