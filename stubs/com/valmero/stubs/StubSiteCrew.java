/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * daily logs' present-on-site lists (employees' tasks, subcontractors, contacts).
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class StubSiteCrew {

	static void register(StubServer s) {
		s.route("/mobile/api/dailyloggetlcodes/", StubSiteCrew::costCodes);
		s.route("/mobile/api/dailylogjobtypes/", StubSiteCrew::jobTypes);
		s.route("/mobile/api/dailylogsubs/", StubSiteCrew::subs);
		s.route("/mobile/api/contactsearch/", StubSiteCrew::contactSearch);
	}

	/** The cost codes an employee's hours can go to, as a bare array of id and name. */
	static Object costCodes(StubServer.Req req) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject c : StubServer.records("cost_codes"))
			rows.put(new JSONObject().put("id", c.getString("cost_code_opt_val"))
					.put("name", c.getString("cost_code_opt_val") + " " + c.getString("cost_code_opt_descript")));
		return rows;
	}

	static Object jobTypes(StubServer.Req req) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject j : StubServer.records("job_types"))
			rows.put(new JSONObject().put("id", j.getString("id")).put("name", j.getString("name")));
		return rows;
	}

	/** A task's name by its cost code (division) or job type id, as the app showed it; "" when neither. */
	static String taskName(String divisionId, String jobTypeId) {
		JSONObject code = StubServer.find("cost_codes", "cost_code_opt_val", divisionId);
		if (code != null) return code.optString("cost_code_opt_val") + " " + code.optString("cost_code_opt_descript");
		JSONObject job = StubServer.find("job_types", "id", jobTypeId);
		return job == null ? "" : job.optString("name");
	}

	/** The project's subcontractors; a subcontractor's id is its company's id. */
	static Object subs(StubServer.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject sub : StubServer.records("subcontracts")) {
			if (!sub.getString("bid_id").equals(req.param("bidid"))) continue;
			JSONObject company = StubServer.find("companies", "company_id", sub.getString("company_id"));
			rows.add(new JSONObject().put("sub_name", sub.getString("sub_name"))
					.put("subcontractor_id", company.getString("company_id"))
					.put("company_name", company.getString("company_name")));
		}
		return StubServer.ok("", StubServer.results("Results", new JSONArray(rows), rows.size()));
	}

	/** Contacts whose name or company holds the key, as a bare array. */
	static Object contactSearch(StubServer.Req req) throws Exception {
		String key = req.param("key").toLowerCase();
		JSONArray rows = new JSONArray();
		for (JSONObject c : StubServer.records("contacts")) {
			String name = c.getString("first_name") + " " + c.getString("last_name");
			if (!(name + "\n" + c.getString("company_name")).toLowerCase().contains(key)) continue;
			rows.put(new JSONObject().put("contactId", c.getString("contact_id")).put("firstName", c.getString("first_name"))
					.put("lastName", c.getString("last_name")).put("name", name)
					.put("companyId", c.getString("company_id")).put("companyName", c.getString("company_name")));
		}
		return rows;
	}
}
