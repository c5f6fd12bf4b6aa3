/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * timecards, their employees and cost codes. Time cards are kept under the data key "timecards",
 * one per project (bid_id) and date, each with its employees and their cost-code entries.
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class StubTimecards {

	static void register(StubServer s) {
		s.route("/mobile/api/dailylogtimecardemps/", StubTimecards::employees);
		s.route("/mobile/api/expenses/index.cfm", "type", "12", StubTimecards::employeesAndProjects);
		s.route("/mobile/api/timecardcodes/", StubTimecards::codes);
		s.route("/mobile/api/timecardget/", StubTimecards::get);
		s.route("/mobile/api/timecardupdate/", StubTimecards::update);
	}

	static boolean known(String key, String field, String value) {
		return StubServer.find(key, field, value) != null;
	}

	/** The company's employees who can be put on a project's time card. */
	static Object employees(StubServer.Req req) throws Exception {
		if (!known("users", "gc_login_id", req.param("gc_login_id"))) return StubServer.failed("Unknown user.");
		if (!known("projects", "bid_id", req.param("bidid"))) return StubServer.failed("No such project.");
		List<JSONObject> rows = StubServer.records("employees");
		return StubServer.ok("", StubServer.results("Results", new JSONArray(rows), rows.size()));
	}

	/** Expenses type 12: the employees and the projects (no envelope when it answers). */
	static Object employeesAndProjects(StubServer.Req req) throws Exception {
		if (!known("users", "gc_login_id", req.param("gc_login_id"))) return StubServer.failed("Unknown user.");
		JSONArray employees = new JSONArray(), projects = new JSONArray();
		for (JSONObject e : StubServer.records("employees"))
			employees.put(new JSONObject().put("employee_name", e.getString("first_name") + " " + e.getString("last_name"))
					.put("employee_id", e.getString("contact_id")));
		for (JSONObject p : StubServer.records("projects"))
			projects.put(new JSONObject().put("project", p.getString("bid_name")).put("bid_id", p.getString("bid_id"))
					.put("status_id", p.getString("status_id")));
		return new JSONObject().put("employeeList", employees).put("projectList", projects);
	}

	static Object codes(StubServer.Req req) throws Exception {
		if (!known("users", "gc_login_id", req.param("gc_login_id"))) return StubServer.failed("Unknown user.");
		if (!known("projects", "bid_id", req.param("bidid"))) return StubServer.failed("No such project.");
		List<JSONObject> rows = StubServer.records("cost_codes");
		return StubServer.ok("", StubServer.results("Results", new JSONArray(rows), rows.size()));
	}

	/** The date as yyyy-mm-dd, or null when a part is not a number. */
	static String date(String yr, String mth, String dy) {
		try {
			return String.format("%04d-%02d-%02d", Integer.parseInt(yr.trim()), Integer.parseInt(mth.trim()), Integer.parseInt(dy.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static JSONArray cards() throws Exception {
		return StubServer.array("timecards");
	}

	/** The index of the project's time card for the date, or -1. */
	static int cardOf(String bid, String date) throws Exception {
		JSONArray cards = cards();
		for (int i = 0; i < cards.length(); i++)
			if (cards.getJSONObject(i).getString("bid_id").equals(bid) && cards.getJSONObject(i).getString("date").equals(date)) return i;
		return -1;
	}

	static JSONObject byField(JSONArray rows, String field, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString(field).equals(value)) return rows.getJSONObject(i);
		return null;
	}

	static Object get(StubServer.Req req) throws Exception {
		if (!known("users", "gc_login_id", req.param("gc_login_id"))) return StubServer.failed("Unknown user.");
		String date = date(req.param("yr"), req.param("mth"), req.param("dy"));
		int at = date == null ? -1 : cardOf(req.param("bidid"), date);
		if (at < 0) return StubServer.failed("No time card was entered for this day.");
		JSONArray employees = cards().getJSONObject(at).getJSONArray("employees");
		return StubServer.ok("", new JSONObject().put("Result", employees).put("recordcount", employees.length()));
	}

	/**
	 * Saves the posted "Data": the project's time card for the date is found or made; an employee
	 * marked "new" is added and one marked "none" must be on it already; an entry marked "new" is
	 * added with a new daily_hours_id and one marked "updated" changes the entry of that id.
	 */
	static Object update(StubServer.Req req) throws Exception {
		if (!known("users", "gc_login_id", req.param("gc_login_id"))) return StubServer.failed("Unknown user.");
		JSONObject in = new JSONObject(req.param("Data")).getJSONObject("timecard");
		String bid = in.getString("bid_id"), date = date(in.getString("yr"), in.getString("mth"), in.getString("dy"));
		if (!known("projects", "bid_id", bid)) return StubServer.failed("No such project.");
		if (date == null) return StubServer.failed("Please choose a date.");
		int at = cardOf(bid, date);
		JSONObject card = at >= 0 ? new JSONObject(cards().getJSONObject(at).toString())
				: new JSONObject().put("timecard_id", StubServer.nextId("timecards", "timecard_id", 1)).put("bid_id", bid)
						.put("date", date).put("employees", new JSONArray());
		int lastHoursId = 0;
		for (int i = 0; i < cards().length(); i++) {
			JSONArray kept = cards().getJSONObject(i).getJSONArray("employees");
			for (int j = 0; j < kept.length(); j++) {
				JSONArray entries = kept.getJSONObject(j).getJSONArray("cost_code_entries");
				for (int k = 0; k < entries.length(); k++) lastHoursId = Math.max(lastHoursId, entries.getJSONObject(k).getInt("daily_hours_id"));
			}
		}
		JSONArray posted = in.getJSONArray("Employees");
		for (int i = 0; i < posted.length(); i++) {
			JSONObject e = posted.getJSONObject(i);
			JSONObject kept = byField(card.getJSONArray("employees"), "employee_id", e.getString("employee_id"));
			boolean added = e.getString("actiontype").equals("new");
			if (added == (kept != null)) return StubServer.failed(e.getString("employee") + (added ? " is already" : " is not") + " on this time card.");
			if (added) card.getJSONArray("employees").put(kept = new JSONObject().put("employee", e.getString("employee"))
					.put("employee_id", e.getString("employee_id")).put("cost_code_entries", new JSONArray()));
			JSONArray entries = e.getJSONArray("cost_code_entries");
			for (int j = 0; j < entries.length(); j++) {
				JSONObject x = entries.getJSONObject(j), entry;
				if (x.getString("actiontype").equals("new")) {
					kept.getJSONArray("cost_code_entries").put(entry = new JSONObject().put("daily_hours_id", String.valueOf(++lastHoursId)));
				} else if ((entry = byField(kept.getJSONArray("cost_code_entries"), "daily_hours_id", x.getString("daily_hours_id"))) == null) {
					return StubServer.failed("No hours entry " + x.getString("daily_hours_id") + " is on this time card.");
				}
				for (String k : new String[] { "cost_code", "cost_code_description", "cost_code_hour", "cost_code_comment" })
					entry.put(k, x.getString(k));
			}
		}
		if (at >= 0) cards().put(at, card);
		else cards().put(card);
		return StubServer.ok(at >= 0 ? "Time card saved." : "Time card created.",
				new JSONObject().put("timecard_id", card.getString("timecard_id")).put("recordcount", card.getJSONArray("employees").length()));
	}
}
