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
