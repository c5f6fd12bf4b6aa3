/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * RFIs (requests for information): the project's list, the pickers' contacts, specifications and
 * drawings, saving an RFI and its photos, viewing, answering and forwarding one, and the version 1
 * RFI form page. RFIs live under "rfis"; their documents ("document", shown in version 2) are files
 * in stubs/files/, or the form page for an RFI the app added.
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class StubRfi {

	static void register(StubServer s) throws Exception {
		s.route("/mobile/api/rfilist/", StubRfi::list);
		s.route("/mobile/api/rfisubmitto/", StubRfi::submitTo);
		s.route("/mobile/api/rfispecs/", StubRfi::specs);
		s.route("/mobile/api/rfidrawings/", StubRfi::drawings);
		s.route("/mobile/api/rfiaddupdate/", StubRfi::addUpdate);
		s.route("/mobile/api/rfiphotopost/", req -> photoPost(s, req));
		s.route("/mobile/api/rfiview/", req -> view(s, req));
		s.route("/mobile/api/rfipostanswer/", StubRfi::postAnswer);
		s.route("/mobile/api/rfipostforward/", StubRfi::postForward);
		// The form page's path starts with the project's website; the data file names them.
		Set<String> websites = new HashSet<>();
		for (JSONObject p : StubServer.records("projects")) websites.add(p.getString("website"));
		for (String website : websites) s.route("/" + website + "/reports/rfiformsub.cfm", StubRfi::formPage);
	}

	/** The project's RFI version: 2 or 1. */
	static int version(String bidId) throws Exception {
		JSONObject p = StubServer.find("projects", "bid_id", bidId);
		return p != null && p.getJSONObject("versions").optString("rfi").equals("2") ? 2 : 1;
	}

	static List<JSONObject> ofProject(String bidId) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : StubServer.records("rfis"))
			if (r.getString("bid_id").equals(bidId)) rows.add(r);
		return rows;
	}

	/** Each RFI of the project; "respond" is set for an open RFI submitted to the signed-in user. */
	static Object list(StubServer.Req req) throws Exception {
		JSONObject user = StubServer.find("users", "gc_login_id", req.param("gc_login_id"));
		if (user == null) return StubServer.failed("Please sign in again.");
		JSONArray rows = new JSONArray();
		for (JSONObject r : ofProject(req.param("bidid"))) {
			boolean mine = r.optString("closed_by").isEmpty() && r.getString("submitted_to").equals(user.getString("contact_id"));
			rows.put(new JSONObject().put("rfi_id", r.getString("rfi_id")).put("rfi_name", r.getString("number") + " - " + r.getString("subject"))
					.put("respond", mine ? "1" : "").put("forwarded", r.optString("forwarded_to").isEmpty() ? "0" : "1"));
		}
		int vnum = version(req.param("bidid"));
		JSONObject payload = new JSONObject().put("Results", rows).put("vnum", vnum);
		if (vnum == 2) {
			JSONArray codes = new JSONArray();
			for (JSONObject c : StubServer.records("cost_codes"))
				codes.put(new JSONObject().put("division_id", c.getString("cost_code_opt_val"))
						.put("display_text", c.getString("cost_code_opt_val") + " " + c.getString("cost_code_opt_descript")));
			payload.put("cost_codes", codes);
		}
		return StubServer.ok("", payload);
	}

	/** The project's contacts (submit to, copy to, forward to). */
	static Object submitTo(StubServer.Req req) throws Exception {
		JSONObject p = StubServer.find("projects", "bid_id", req.param("bidid"));
		if (p == null) return StubServer.failed("No such project.");
		List<JSONObject> rows = new ArrayList<>();
		JSONArray ids = p.getJSONArray("contacts");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = StubServer.find("contacts", "contact_id", ids.getString(i));
			rows.add(new JSONObject().put("contact_id", c.getString("contact_id")).put("first_name", c.getString("first_name")).put("last_name", c.getString("last_name")));
		}
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	static Object specs(StubServer.Req req) throws Exception {
		List<JSONObject> rows = StubServer.records("rfi_specs");
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	static Object drawings(StubServer.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : StubServer.records("rfi_drawings"))
			if (d.getString("bid_id").equals(req.param("bidid"))) rows.add(d);
		return StubServer.ok("", StubServer.results("Results", StubServer.page(rows, req), rows.size()));
	}

	/** The "rfi" object of a save or an answer: version 2 posts it as "data", version 1 as "Data". */
	static JSONObject rfiOf(StubServer.Req req) throws Exception {
		String data = req.param(req.param("vnum").equals("2") ? "data" : "Data");
		return data.isEmpty() ? null : new JSONObject(data).optJSONObject("rfi");
	}

	/** Saves a new RFI (empty rfi_id) or updates one; version 2 names its spec and drawing by id. */
	static Object addUpdate(StubServer.Req req) throws Exception {
		JSONObject in = rfiOf(req);
		if (in == null || StubServer.find("projects", "bid_id", in.optString("bid_id")) == null) return StubServer.failed("No RFI was sent.");
		if (in.optString("subject").trim().isEmpty() || in.optString("submitted_to").isEmpty())
			return StubServer.failed("An RFI needs a subject and someone to submit it to.");
		String bidId = in.getString("bid_id");
		JSONObject r = StubServer.find("rfis", "rfi_id", in.optString("rfi_id"));
		if (r == null) {
			r = new JSONObject().put("rfi_id", StubServer.nextId("rfis", "rfi_id", 3001)).put("bid_id", bidId)
					.put("number", String.format("%03d", ofProject(bidId).size() + 1)).put("response", "").put("closed_by", "")
					.put("forwarded_to", "").put("created_by", req.param("gc_login_id"));
			StubServer.array("rfis").put(r);
		}
		for (String k : new String[] { "subject", "requested_info", "submitted_to", "date_required", "specification", "drawing", "discipline", "cost_code" })
			r.put(k, in.optString(k));
		r.put("copy_to", in.optJSONArray("copy_to") == null ? new JSONArray() : in.getJSONArray("copy_to"));
		if (req.param("vnum").equals("2")) {
			JSONObject spec = StubServer.find("rfi_specs", "specification_id", in.optString("specification"));
			JSONObject drawing = StubServer.find("rfi_drawings", "drawing_id", in.optString("drawing"));
			r.put("specification", spec == null ? "" : spec.getString("spec")).put("drawing", drawing == null ? "" : drawing.getString("drawing_description"));
		}
		return StubServer.ok("RFI " + r.getString("number") + " was saved.", new JSONObject().put("rfi", new JSONObject().put("rfi_id", r.getString("rfi_id"))));
	}

	/** One photo of an RFI; the part is "Image" in version 1 and "image" in version 2. */
	static Object photoPost(StubServer s, StubServer.Req req) throws Exception {
		JSONObject r = StubServer.find("rfis", "rfi_id", req.param("rfi_id"));
		if (r == null) return StubServer.failed("No such RFI.");
		int version = version(r.getString("bid_id"));
		StubServer.Part part = req.files.get(version == 2 ? "image" : "Image");
		if (part == null || part.bytes.length == 0) return StubServer.failed("No photo was sent.");
		int id = 1;
		for (JSONObject o : StubServer.records("rfis"))
			id += o.optJSONArray("photos") == null ? 0 : o.getJSONArray("photos").length();
		String file = "rfi-" + r.getString("rfi_id") + "-" + id + ".jpg";
		if (!r.has("photos")) r.put("photos", new JSONArray());
		r.getJSONArray("photos").put(new JSONObject().put("photo_id", id).put("filename", s.store(file, part.contentType, part.bytes))
				.put("for_discussion", req.param("for_discussion")));
		return StubServer.ok("Photo saved.", version == 2 ? new JSONObject().put("dailylog", new JSONObject().put("dphot_id", id)) : new JSONObject());
	}

	/** One RFI, with the keys of its four readers; vnum is the one asked for. */
	static Object view(StubServer s, StubServer.Req req) throws Exception {
		JSONObject r = StubServer.find("rfis", "rfi_id", req.param("Rfi_id"));
		JSONObject p = StubServer.find("projects", "bid_id", req.param("bidid"));
		if (r == null || p == null || !r.getString("bid_id").equals(p.getString("bid_id"))) return StubServer.failed("No such RFI.");
		JSONObject row = new JSONObject().put("rfi_number_gc", r.getString("number")).put("rfi_x", r.getString("subject"))
				.put("information_requested", r.getString("requested_info")).put("response", r.getString("response"))
				.put("closed_by", r.getString("closed_by")).put("path", StubFiling.rfiDocument(s, r));
		return StubServer.ok("", new JSONObject().put("Results", new JSONArray().put(row)).put("recordcount", 1)
				.put("website", p.getString("website")).put("vnum", req.intParam("vnum", version(p.getString("bid_id")))));
	}

	/** The answer; its reply carries Type and Message inside Payload too, where the app reads them. */
	static Object postAnswer(StubServer.Req req) throws Exception {
		JSONObject in = rfiOf(req);
		JSONObject r = in == null ? null : StubServer.find("rfis", "rfi_id", in.optString("rfi_id"));
		JSONObject answer = r == null || !r.getString("bid_id").equals(in.optString("bid_id")) ? StubServer.failed("No such RFI.")
				: in.optString("response").trim().isEmpty() ? StubServer.failed("Please enter a response.") : null;
		if (answer == null) {
			r.put("response", in.getString("response")).put("answered_by", req.param("gc_login_id"))
					.put("response_photos", in.optJSONArray("photos") == null ? new JSONArray() : in.getJSONArray("photos"));
			answer = StubServer.ok("Your response to RFI " + r.getString("number") + " was sent.", new JSONObject());
		}
		return answer.put("Payload", new JSONObject().put("Type", answer.getString("Type")).put("Message", answer.getString("Message")));
	}

	static Object postForward(StubServer.Req req) throws Exception {
		JSONObject r = StubServer.find("rfis", "rfi_id", req.param("rfi_id"));
		String to = StubServer.contactName(req.param("contact_id"), "");
		if (r == null || !r.getString("bid_id").equals(req.param("bidid"))) return StubServer.failed("No such RFI.");
		if (to.isEmpty()) return StubServer.failed("Please choose someone to forward the RFI to.");
		r.put("forwarded_to", req.param("contact_id")).put("forwarded_by", req.param("gc_login_id"));
		return StubServer.ok("RFI " + r.getString("number") + " was forwarded to " + to + ".", new JSONObject());
	}

	/** The version 1 RFI form page, as the viewer loads it (bidid, rfid). */
	static Object formPage(StubServer.Req req) throws Exception {
		JSONObject r = StubServer.find("rfis", "rfi_id", req.param("rfid"));
		String html = r == null || !r.getString("bid_id").equals(req.param("bidid")) ? "<html><body>No such RFI.</body></html>" : "<html><body><h1>RFI " + r.getString("number") + ": " + r.getString("subject") + "</h1><p>Submitted to "
				+ StubServer.contactName(r.getString("submitted_to"), "") + ", required by " + r.getString("date_required") + "</p><h2>Question</h2><p>"
				+ r.getString("requested_info") + "</p><h2>Response</h2><p>" + r.getString("response") + "</p></body></html>";
		return new StubServer.Reply(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
	}
}
