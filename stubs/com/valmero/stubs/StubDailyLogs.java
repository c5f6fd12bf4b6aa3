/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * daily logs (month list, the log, weather, schedule, photos, save).
 *
 * A log lives in "daily_logs" (daily_log_id, bid_id, date yyyy-MM-dd, approved) with what was
 * saved: site_conditions, events, present_on_site (subcontractors, others, employees, equipment,
 * visitors), photos and scheduled_tasks. Both versions' keys are kept side by side, so each
 * version's answer takes the keys it reads. A project's schedule is "schedule_items" (start,
 * end; company_id marks a subcontractor's task, which the schedule screen leaves to the
 * subcontractor screen). Dates go out in seconds and come back in milliseconds, at noon UTC.
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class StubDailyLogs {

	static final String[] LISTS = { "subcontractors", "dlog_s_id", "others", "dlog_o_id", "employees", "dlog_e_id",
			"equipment", "dlog_eq_id" };

	static void register(StubServer s) {
		s.route("/mobile/api/dailylogsbyjob/", req -> month(s, req));
		s.route("/mobile/api/dailylogget/", req -> get(s, req));
		s.route("/mobile/api/dailylogupdatepus/", StubDailyLogs::save);
		s.route("/mobile/api/dailylogschedules/", StubDailyLogs::schedules);
		s.route("/mobile/api/dailylogstaskprogress/", StubDailyLogs::progress);
		s.route("/mobile/api/dailyloggetweather/", StubDailyLogs::weather);
		s.route("/mobile/api/dailylogphotopost/", req -> photo(s, req));
		s.route("/mobile/api/dailylogdocument/", StubDailyLogs::document);
	}

	/** The approved log's document: a page the app's WebView shows. */
	static String documentUrl(StubServer s, JSONObject log) throws Exception {
		return s.base() + "/mobile/api/dailylogdocument/?daily_log_id=" + log.getString("daily_log_id");
	}

	static Object month(StubServer s, StubServer.Req req) throws Exception {
		if (StubServer.find("projects", "bid_id", req.param("bidid")) == null) return StubServer.failed("Project not found");
		List<JSONObject> logs = new ArrayList<>();
		for (JSONObject log : StubServer.records("daily_logs")) {
			LocalDate d = LocalDate.parse(log.getString("date"));
			if (log.getString("bid_id").equals(req.param("bidid")) && d.getYear() == req.intParam("yr", 0) && d.getMonthValue() == req.intParam("mth", 0))
				logs.add(log);
		}
		logs.sort(Comparator.comparing(l -> l.optString("date")));
		JSONArray rows = new JSONArray();
		for (JSONObject log : logs) {
			LocalDate d = LocalDate.parse(log.getString("date"));
			boolean approved = log.getString("approved").equals("1");
			rows.put(new JSONObject().put("daily_log_title", d.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)))
					.put("daily_log_id", log.getString("daily_log_id")).put("approved", log.getString("approved"))
					.put("pdfurl", approved ? documentUrl(s, log) : "").put("daily_log_day", String.valueOf(d.getDayOfMonth()))
					.put("daily_log_month", String.valueOf(d.getMonthValue())).put("daily_log_year", String.valueOf(d.getYear())));
		}
		return StubServer.ok("", StubServer.results("Result", rows, rows.length()));
	}

	/** The project's log of the date; a date with none gets a blank log (the app has no create call). */
	static Object get(StubServer s, StubServer.Req req) throws Exception {
		String bid = req.param("bidid");
		if (StubServer.find("projects", "bid_id", bid) == null) return StubServer.failed("Project not found");
		LocalDate d = date(req);
		if (d == null) return StubServer.failed("Please choose a valid date");
		JSONObject log = logOf(bid, d, true);
		JSONObject site = section(log, "site_conditions"), events = section(log, "events"), pos = section(log, "present_on_site");
		JSONObject out = new JSONObject().put("daily_log_id", log.getString("daily_log_id")).put("bid_id", bid);
		JSONArray photos = new JSONArray();
		boolean v2 = req.param("daily_log").equals("2");
		for (JSONObject p : StubServer.list(log, "photos")) {
			String file = p.getString("photo_file");
			JSONObject photo = pick(p, "dphot_id").put("photo_file", file.startsWith("http") ? file : s.fileUrl(file));
			photos.put(v2 ? photo.put("picthedate", p.optString("thedate")) : photo.put("thedate", p.optString("thedate"))
					.put("bid_id", bid).put("daily_log_id", log.getString("daily_log_id")));
		}
		out.put("photos", photos);
		JSONObject present = new JSONObject();
		if (v2) {
			out.put("log_date", log.getString("date"));
			JSONObject conditions = pick(site, "site_conditions", "rainfall_amount").put("weather_day", site.optString("weather_day", "0"));
			for (int i = 1; i <= 4; i++)
				for (String k : new String[] { "temperature_", "visibility_", "humidity_", "wind_chill_", "pressure_", "wind_speed_", "conditions_" })
					conditions.put(k + i, site.optString(k + i));
			out.put("site_conditions", conditions).put("events", pick(events, "tasks_working_on", "comments_events_changes"));
			present.put("others", rows(pos, "others", "company_id", "company_name", "contact_id", "contact_name", "number_of_employees", "dlog_o_id"));
			present.put("subcontractors", rows(pos, "subcontractors", "dlog_s_id", "subcontractor_id", "man_hours", "number_of_people", "task_name", "company_name", "sub_name"));
			present.put("equipment", rows(pos, "equipment", "vendor_owner", "description", "company_id", "dlog_eq_id", "return_on"));
			JSONArray employees = rows(pos, "employees", "dlog_e_id", "job_type_code_id", "hours", "employee_id", "division_id");
			for (int i = 0; i < employees.length(); i++) {
				JSONObject e = employees.getJSONObject(i);
				e.put("employee_name", StubServer.contactName(e.getString("employee_id"), "")).put("task_name", StubSiteCrew.taskName(e.getString("division_id"), e.getString("job_type_code_id")));
			}
			present.put("employees", employees);
			return StubServer.ok("", new JSONObject().put("dailylog", out.put("present_on_site", present)));
		}
		out.put("thedate", log.getString("date")).put("approved", log.getString("approved"));
		for (String k : new String[] { "approval_date", "submitted_by", "approver_name", "completed_by", "approver_id" })
			out.put(k, log.optString(k));
		JSONObject conditions = pick(site, "temp_7", "temp_10", "temp_2", "temp_4", "weather", "site_condition", "precipitation");
		out.put("site_conditions", conditions.put("materials", rows(site, "materials", "material_on_site", "material_id", "material_name")));
		out.put("events", pick(events, "site_visitors_comments", "important_events", "tasks_working_on"));
		present.put("subcontractors", rows(pos, "subcontractors", "dlog_s_id", "subcontractor_id", "man_hours", "number_of_people", "company_name", "sub_name"));
		present.put("others", rows(pos, "others", "number_of_employees", "contact_name", "company_name", "dlog_o_id"));
		present.put("visitors", pos.optJSONArray("visitors") == null ? new JSONArray() : pos.getJSONArray("visitors"));
		JSONArray employees = rows(pos, "employees", "dlog_e_id", "employee_id");
		for (int i = 0; i < employees.length(); i++) {
			JSONObject e = employees.getJSONObject(i);
			e.put("emp_name", StubServer.contactName(e.getString("employee_id"), StubServer.list(pos, "employees").get(i).optString("emp_name")));
		}
		present.put("employees", employees);
		out.put("present_on_site", present);
		return StubServer.ok("", new JSONObject().put("recordcount", "1").put("dailylog", out));
	}

	/**
	 * Stores what the app sends. Rows of the present-on-site lists and photos are matched by their
	 * id: "delete" removes the row, a known id updates it, anything else is added with a new id.
	 * Rows the app leaves out stay (it sends some lists only after their screen was opened), but for
	 * version 1's employees.
	 */
	static Object save(StubServer.Req req) throws Exception {
		JSONObject sent = new JSONObject(req.param("data")).getJSONObject("dailylog");
		JSONObject log = StubServer.find("daily_logs", "daily_log_id", sent.optString("daily_log_id"));
		if (log == null) return StubServer.failed("This daily log was not found. Please open it again.");
		if (log.getString("approved").equals("1")) return StubServer.failed("This daily log is approved and can no longer be changed.");
		for (String part : new String[] { "site_conditions", "events" }) {
			JSONObject into = section(log, part), from = sent.optJSONObject(part);
			for (int i = 0; from != null && i < from.length(); i++) into.put(from.names().getString(i), from.get(from.names().getString(i)));
		}
		JSONObject pos = section(log, "present_on_site"), sentPos = sent.optJSONObject("present_on_site");
		// Version 1 always sends every employee it keeps: one it leaves out was unticked.
		JSONArray kept = pos.optJSONArray("employees"), sentEmployees = sent.optString("daily_log").equals("2") || sentPos == null ? null : sentPos.optJSONArray("employees");
		for (int i = kept == null || sentEmployees == null ? -1 : kept.length() - 1; i >= 0; i--)
			if (StubServer.row(StubServer.list(sentPos, "employees"), "dlog_e_id", kept.getJSONObject(i).optString("dlog_e_id")) == null) kept.remove(i);
		for (int i = 0; sentPos != null && i < LISTS.length; i += 2)
			merge(pos, LISTS[i], LISTS[i + 1], sentPos.optJSONArray(LISTS[i]));
		if (sentPos != null && sentPos.has("visitors")) pos.put("visitors", sentPos.getJSONArray("visitors"));
		merge(log, "photos", "dphot_id", sent.optJSONArray("photos"));
		merge(log, "scheduled_tasks", "scheduled_item_id", sent.optJSONArray("scheduled_tasks"));
		String user = req.param("gc_login_id");
		JSONObject u = StubServer.find("users", "gc_login_id", user);
		log.put("completed_by", u == null ? "" : u.getString("first_name") + " " + u.getString("last_name"));
		boolean submit = sent.optString("submit_to_pm").equals("1");
		if (submit) log.put("submitted", "1").put("submitted_by", log.getString("completed_by"));
		return StubServer.ok(submit ? "The daily log was submitted to the project manager." : "The daily log was saved.",
				new JSONObject().put("recordcount", "1").put("dailylog", new JSONObject().put("daily_log_id", log.getString("daily_log_id"))));
	}

	static void merge(JSONObject holder, String list, String idKey, JSONArray sent) throws Exception {
		if (sent == null) return;
		if (!holder.has(list)) holder.put(list, new JSONArray());
		JSONArray kept = holder.getJSONArray(list);
		for (int i = 0; i < sent.length(); i++) {
			JSONObject row = sent.getJSONObject(i);
			String action = row.optString("actiontype");
			row.remove("actiontype");
			int at = -1;
			for (int k = 0; k < kept.length() && !row.optString(idKey).isEmpty(); k++)
				if (kept.getJSONObject(k).optString(idKey).equals(row.optString(idKey))) at = k;
			if (action.equals("delete")) {
				if (at >= 0) kept.remove(at);
			} else if (at < 0 || row.optString(idKey).equals("0")) {
				kept.put(list.equals("scheduled_tasks") ? row : row.put(idKey, newId(idKey)));
			} else if (list.equals("scheduled_tasks")) {
				kept.put(at, row);
			} else {
				for (int k = 0; k < row.length(); k++) kept.getJSONObject(at).put(row.names().getString(k), row.get(row.names().getString(k)));
			}
		}
	}

	/**
	 * The schedule items of the date: "completing" ends that day, "starting_or_ongoing" runs over
	 * it; each with what the log saved for it. "cf_tasks" are the log's subcontractors with no
	 * schedule item.
	 */
	static Object schedules(StubServer.Req req) throws Exception {
		LocalDate d = date(req);
		JSONObject log = d == null ? null : logOf(req.param("bidid"), d, false);
		JSONArray completing = new JSONArray(), ongoing = new JSONArray(), added = new JSONArray();
		for (JSONObject item : StubServer.records("schedule_items")) {
			if (d == null || !item.getString("bid_id").equals(req.param("bidid"))) continue;
			LocalDate start = LocalDate.parse(item.getString("start")), end = LocalDate.parse(item.getString("end"));
			JSONObject saved = log == null ? null : StubServer.row(StubServer.list(log, "scheduled_tasks"), "scheduled_item_id", item.getString("id"));
			JSONObject row = pick(item, "description", "id");
			if (end.equals(d)) {
				String status = saved == null ? "" : saved.optString("status_code");
				if (status.equals("4") || status.equals("5")) row.put("statusCodeSaved", status);
				if (status.equals("4") && !saved.optString("proposed_completion_date").isEmpty()) row.put("dateEndSaved", millis(saved.getString("proposed_completion_date")));
				completing.put(row.put("isMaterial", item.optString("isMaterial", "0")));
			} else if (!start.isAfter(d) && d.isBefore(end)) {
				row.put("dateEnd", String.valueOf(end.atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000)).put("progress", percent(start, d, end));
				if (item.has("company_id")) {
					JSONObject company = StubServer.find("companies", "company_id", item.getString("company_id"));
					row.put("resource", new JSONObject().put("locked", "true").put("companyName", company.getString("company_name")).put("id", item.getString("company_id")));
					saved = log == null ? null : StubServer.row(StubServer.list(section(log, "present_on_site"), "subcontractors"), "scheduled_item_id", item.getString("id"));
					row.put("numberOfPeople", saved == null ? "0" : saved.optString("number_of_people", "0"));
					row.put("manHours", saved == null || saved.optString("man_hours").isEmpty() ? "0" : saved.getString("man_hours"));
					if (saved != null) row.put("dailySiteVisitorId", saved.getString("dlog_s_id"));
				} else {
					row.put("resource", new JSONObject().put("locked", "false"));
				}
				if (saved != null && !saved.optString("proposed_completion_date").isEmpty()) {
					row.put("dateEndSaved", millis(saved.getString("proposed_completion_date")));
					row.put("progressProjected", percent(start, d, day(saved.getString("proposed_completion_date"))));
				}
				ongoing.put(row);
			}
		}
		for (JSONObject sub : log == null ? new ArrayList<JSONObject>() : StubServer.list(section(log, "present_on_site"), "subcontractors")) {
			if (!sub.optString("scheduled_item_id").isEmpty()) continue;
			added.put(new JSONObject().put("taskName", sub.optString("task_name")).put("numberOfPeople", sub.optString("number_of_people"))
					.put("manHours", sub.optString("man_hours", "0")).put("dailySiteVisitorId", sub.getString("dlog_s_id"))
					.put("resource", new JSONObject().put("companyName", sub.optString("company_name")).put("id", sub.optString("subcontractor_id"))));
		}
		return new JSONObject().put("completing", completing).put("starting_or_ongoing", ongoing).put("cf_tasks", added);
	}

	/** The share of an item done on the log's date if it were to end on the proposed date. */
	static Object progress(StubServer.Req req) throws Exception {
		JSONObject item = StubServer.find("schedule_items", "id", req.param("scheduledItemId"));
		LocalDate d = date(req);
		if (item == null || d == null || req.param("proposedCompletionDate").isEmpty()) return new JSONObject().put("error", "Schedule item not found");
		return new JSONObject().put("progressProjected", percent(LocalDate.parse(item.getString("start")), d, day(req.param("proposedCompletionDate"))));
	}

	/** Readings of the date at 7, 10, 2 and 4: a seasonal curve with a small day-to-day swing. */
	static Object weather(StubServer.Req req) throws Exception {
		LocalDate d = date(req);
		if (d == null) return StubServer.failed("Please choose a valid date");
		double base = 55 - 22 * Math.cos(2 * Math.PI * (d.getDayOfYear() - 20) / 365.0) + (d.getDayOfMonth() * 7 % 5) - 2;
		JSONArray rows = new JSONArray();
		String[] keys = { "temp_7", "temp_10", "temp_2", "temp_4" };
		double[] shift = { -8, -3, 4, 2 };
		for (int i = 0; i < 4; i++) rows.put(new JSONObject().put(keys[i], String.format(Locale.US, "%.1f", base + shift[i])));
		return StubServer.ok("", StubServer.results("Results", rows, 4));
	}

	static Object photo(StubServer s, StubServer.Req req) throws Exception {
		JSONObject log = StubServer.find("daily_logs", "daily_log_id", req.param("daily_log_id"));
		StubServer.Part image = req.files.get("image");
		if (log == null) return StubServer.failed("This daily log was not found. Please open it again.");
		if (image == null || image.bytes.length == 0) return StubServer.failed("No photo was received.");
		String id = newId("dphot_id"), file = "dailylog-" + log.getString("daily_log_id") + "-" + id + ".jpg";
		s.store(file, "image/jpeg", image.bytes);
		if (!log.has("photos")) log.put("photos", new JSONArray());
		log.getJSONArray("photos").put(new JSONObject().put("dphot_id", id).put("photo_file", file).put("thedate", log.getString("date")).put("title", image.fileName));
		return StubServer.ok("The photo was added to the daily log.", new JSONObject());
	}

	static Object document(StubServer.Req req) throws Exception {
		JSONObject log = StubServer.find("daily_logs", "daily_log_id", req.param("daily_log_id"));
		if (log == null) return new StubServer.Reply(404, "text/plain", new byte[0]);
		StringBuilder page = new StringBuilder("<html><body><h1>").append(StubServer.find("projects", "bid_id", log.getString("bid_id")).getString("bid_name"))
				.append("</h1><h2>Daily log ").append(log.getString("date")).append("</h2><p>Approved by ").append(log.optString("approver_name"))
				.append(" on ").append(log.optString("approval_date")).append("</p><ul>");
		for (String part : new String[] { "site_conditions", "events" }) {
			JSONObject o = section(log, part);
			for (int i = 0; o.names() != null && i < o.names().length(); i++)
				if (o.get(o.names().getString(i)) instanceof String) page.append("<li>").append(o.names().getString(i)).append(": ").append(o.getString(o.names().getString(i))).append("</li>");
		}
		for (int i = 0; i < LISTS.length; i += 2)
			page.append("<li>").append(LISTS[i]).append(": ").append(StubServer.list(section(log, "present_on_site"), LISTS[i]).size()).append("</li>");
		page.append("<li>photos: ").append(StubServer.list(log, "photos").size()).append("</li></ul></body></html>");
		return new StubServer.Reply(200, "text/html", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	static LocalDate date(StubServer.Req req) {
		try {
			return LocalDate.of(req.intParam("yr", 0), req.intParam("mth", 0), req.intParam("dy", 0));
		} catch (Exception e) {
			return null;
		}
	}

	static JSONObject logOf(String bid, LocalDate d, boolean create) throws Exception {
		for (JSONObject log : StubServer.records("daily_logs"))
			if (log.getString("bid_id").equals(bid) && log.getString("date").equals(d.toString())) return log;
		if (!create) return null;
		JSONObject log = new JSONObject().put("daily_log_id", StubServer.nextId("daily_logs", "daily_log_id", 3001)).put("bid_id", bid)
				.put("date", d.toString()).put("approved", "0");
		StubServer.data().getJSONArray("daily_logs").put(log);
		return log;
	}

	static JSONObject section(JSONObject o, String key) throws Exception {
		if (!o.has(key)) o.put(key, new JSONObject());
		return o.getJSONObject(key);
	}

	/** A new object with the keys' values, "" where one is missing. */
	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, from.optString(k));
		return o;
	}

	static JSONArray rows(JSONObject from, String key, String... keys) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : StubServer.list(from, key)) a.put(pick(r, keys));
		return a;
	}

	/** One above the largest id of this name in any log's lists. */
	static String newId(String idKey) {
		int max = 4000;
		for (JSONObject log : StubServer.records("daily_logs")) {
			List<JSONObject> rows = StubServer.list(log, "photos");
			JSONObject pos = log.optJSONObject("present_on_site");
			for (int i = 0; pos != null && i < LISTS.length; i += 2) rows.addAll(StubServer.list(pos, LISTS[i]));
			for (JSONObject r : rows) max = Math.max(max, r.optInt(idKey, 0));
		}
		return String.valueOf(max + 1);
	}

	static LocalDate day(String seconds) {
		return LocalDate.ofEpochDay(Math.floorDiv(Long.parseLong(seconds), 86400));
	}

	static String millis(String seconds) {
		return String.valueOf(day(seconds).atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000);
	}

	static String percent(LocalDate start, LocalDate d, LocalDate end) {
		long all = Math.max(1, ChronoUnit.DAYS.between(start, end));
		return Math.max(0, Math.min(100, Math.round(100.0 * ChronoUnit.DAYS.between(start, d) / all))) + "%";
	}
}
