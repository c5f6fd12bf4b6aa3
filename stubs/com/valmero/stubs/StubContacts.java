/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * contacts, companies, trades, project statuses, projects and their contacts.
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class StubContacts {

	static void register(StubServer s) {
		s.route("/mobile/api/statuses/", StubContacts::statuses);
		s.route("/mobile/api/projectsbystatus/", req -> projectsByStatus(s, req));
		s.route("/mobile/api/firstnamesearch/", req -> contacts(req, c -> c.getString("first_name").toLowerCase().startsWith(req.param("firstname").toLowerCase())));
		s.route("/mobile/api/contactbycompid/", req -> contacts(req, c -> c.getString("company_id").equals(req.param("companyid"))));
		s.route("/mobile/api/contactsbyproject/", req -> {
			JSONObject p = StubServer.find("projects", "bid_id", req.param("bidid"));
			if (p == null) return StubServer.failed("No such project.");
			return contacts(req, c -> holds(p.getJSONArray("contacts"), c.getString("contact_id")));
		});
		s.route("/mobile/api/companysearch/", req -> companies(req, c -> true, req.param("companyname")));
		s.route("/mobile/api/companiesbytrade/", req -> companies(req,
				c -> holds(c.getJSONArray("trade_ids"), req.param("tradeid")), req.param("company_name")));
		s.route("/mobile/api/tradesbytradename/", StubContacts::trades);
		s.route("/mobile/api/contactquickadd/", StubContacts::quickAdd);
	}

	static boolean holds(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++)
			if (a.optString(i).equals(value)) return true;
		return false;
	}

	interface Filter {
		boolean keep(JSONObject record) throws Exception;
	}

	/** A page of the contacts the filter keeps, with the keys the contact lists read. */
	static Object contacts(StubServer.Req req, Filter filter) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StubServer.records("contacts")) {
			if (!filter.keep(c)) continue;
			JSONObject row = new JSONObject();
			for (String k : new String[] { "first_name", "last_name", "company_name", "contact_id", "office_phone", "email_address", "mobile_phone" })
				row.put(k, c.getString(k));
			rows.add(row);
		}
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	/** A page of the companies the filter keeps whose name holds the typed text. */
	static Object companies(StubServer.Req req, Filter filter, String name) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StubServer.records("companies"))
			if (filter.keep(c) && c.getString("company_name").toLowerCase().contains(name.toLowerCase()))
				rows.add(new JSONObject().put("company_id", c.getString("company_id")).put("company_name", c.getString("company_name")));
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	static Object trades(StubServer.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : StubServer.records("trades"))
			if (t.getString("trade_name").toLowerCase().contains(req.param("tradename").toLowerCase()))
				rows.add(new JSONObject().put("trade_name", t.getString("trade_name")).put("trade_id", t.getString("trade_id")));
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	/**
	 * Stores the posted contact (the JSON text in "data"), under the company of that name or a new
	 * one; refuses a contact without a company or a first name. Not an envelope: {result, company, contact}.
	 */
	static Object quickAdd(StubServer.Req req) throws Exception {
		JSONObject in = new JSONObject(req.params.get("data"));
		String companyName = in.getString("company_name").trim();
		if (companyName.isEmpty() || in.getString("first_name").trim().isEmpty()) return new JSONObject().put("result", false);
		JSONObject company = null;
		for (JSONObject c : StubServer.records("companies"))
			if (c.getString("company_name").equalsIgnoreCase(companyName)) company = c;
		if (company == null) {
			company = new JSONObject().put("company_id", StubServer.nextId("companies", "company_id", 500)).put("company_name", companyName)
					.put("trade_ids", new JSONArray()).put("office_phone", in.getString("office_phone")).put("address", in.getString("address1"));
			StubServer.data().getJSONArray("companies").put(company);
		}
		JSONObject contact = new JSONObject(in.toString()).put("contact_id", StubServer.nextId("contacts", "contact_id", 1001))
				.put("company_id", company.getString("company_id")).put("company_name", company.getString("company_name"));
		StubServer.data().getJSONArray("contacts").put(contact);
		return new JSONObject().put("result", true)
				.put("company", new JSONObject().put("company_name", company.getString("company_name")))
				.put("contact", new JSONObject().put("company_id", contact.getString("company_id")).put("first_name", contact.getString("first_name"))
						.put("last_name", contact.getString("last_name")).put("contact_id", contact.getString("contact_id")));
	}

	static Object statuses(StubServer.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject st : StubServer.records("statuses"))
			rows.add(new JSONObject().put("status_name", st.getString("status_name")).put("status_id", st.getString("status_id")));
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	/** statusid "100" is every project, "101" the awarded ones, else one status; bid_name searches. */
	static Object projectsByStatus(StubServer s, StubServer.Req req) throws Exception {
		String status = req.param("statusid");
		String name = req.param("bid_name").toLowerCase();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : StubServer.records("projects")) {
			boolean inStatus = status.equals("100") || (status.equals("101") ? p.getBoolean("awarded") : p.getString("status_id").equals(status));
			if (!inStatus || !p.getString("bid_name").toLowerCase().contains(name)) continue;
			String video = p.getString("videourl");
			rows.add(new JSONObject().put("bid_id", p.getString("bid_id")).put("bid_name", p.getString("bid_name"))
					.put("videourl", video.isEmpty() ? "" : s.fileUrl(video))
					.put("versions", p.getJSONObject("versions")));
		}
		JSONObject answer = StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
		return answer.put("Drawers", StubServer.data().getJSONArray("drawers"));
	}
}
