/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * punch lists. Items live under the data key "punch_items" (their photos are file names, served
 * from stubs/files/ or from what was uploaded).
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class StubPunchList {

	static void register(StubServer s) {
		s.route("/mobile/api/punchlist/", req -> list(s, req));
		s.route("/mobile/api/punchlistselectsub/", StubPunchList::subcontractors);
		s.route("/mobile/api/punchlistadditem/", StubPunchList::addItem);
		s.route("/mobile/api/punchlistphotopost/index.cfm", req -> addPhoto(s, req));
		s.route("/mobile/api/punchlistclose/", StubPunchList::close);
		s.route("/mobile/api/punchlistviewitem/", StubPunchList::viewItem);
	}

	/** The project's items, grouped by room in the order the rooms first come. */
	static Object list(StubServer s, StubServer.Req req) throws Exception {
		Map<String, JSONArray> rooms = new LinkedHashMap<>();
		int total = 0;
		for (JSONObject it : StubServer.records("punch_items")) {
			if (!it.getString("bid_id").equals(req.param("bidid"))) continue;
			JSONObject contact = StubServer.find("contacts", "contact_id", it.getString("contact_id"));
			JSONArray photos = new JSONArray(), names = it.getJSONArray("photos");
			for (int i = 0; i < names.length(); i++) photos.put(s.fileUrl(names.getString(i)));
			rooms.computeIfAbsent(it.getString("room_no"), k -> new JSONArray()).put(new JSONObject()
					.put("pl_item_id", it.getString("pl_item_id")).put("bid_id", it.getString("bid_id"))
					.put("description", it.getString("description")).put("open_or_closed", it.getString("open_or_closed"))
					.put("open_date", it.getString("open_date")).put("closed_date", it.getString("closed_date"))
					.put("subcontractor", contact.getString("company_name"))
					.put("subemployee", contact.getString("first_name") + " " + contact.getString("last_name"))
					.put("photos", photos));
			total++;
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, JSONArray> room : rooms.entrySet())
			result.put(new JSONObject().put("room_no", room.getKey()).put("items", room.getValue()));
		return StubServer.ok("", new JSONObject().put("Result", result).put("recordcount", total));
	}

	/** The project's contacts from companies other than the signed-in user's. */
	static Object subcontractors(StubServer.Req req) throws Exception {
		JSONObject user = StubServer.find("users", "gc_login_id", req.param("gc_login_id"));
		JSONObject project = StubServer.find("projects", "bid_id", req.param("bidid"));
		if (user == null || project == null) return StubServer.failed("Unknown project.");
		JSONArray rows = new JSONArray();
		JSONArray ids = project.getJSONArray("contacts");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = StubServer.find("contacts", "contact_id", ids.getString(i));
			if (!c.getString("company_name").equals(user.getString("company_name")))
				rows.put(new JSONObject().put("contact_id", c.getString("contact_id")).put("company_name", c.getString("company_name")));
		}
		return StubServer.ok("", StubServer.results("Results", rows, rows.length()));
	}

	/** Data is {"punchlist":{...}}; the answer's Type is also inside Payload, where the app reads it. */
	static Object addItem(StubServer.Req req) throws Exception {
		JSONObject in = new JSONObject(req.param("Data")).getJSONObject("punchlist");
		if (StubServer.find("projects", "bid_id", in.getString("bid_id")) == null
				|| StubServer.find("contacts", "contact_id", in.getString("contact_id")) == null)
			return StubServer.failed("Unknown project or subcontractor.").put("Payload", new JSONObject().put("Type", "Failed"));
		String id = StubServer.nextId("punch_items", "pl_item_id", 3001);
		StubServer.data().getJSONArray("punch_items").put(new JSONObject().put("pl_item_id", id)
				.put("bid_id", in.getString("bid_id")).put("room_no", in.getString("location").trim())
				.put("description", in.getString("Description")).put("contact_id", in.getString("contact_id"))
				.put("open_or_closed", "Open").put("open_date", in.getString("date_opened"))
				.put("due_date", in.getString("due_date")).put("closed_date", "").put("closed_by", "")
				.put("photos", new JSONArray()));
		return StubServer.ok("Item created.", new JSONObject().put("Type", "ok").put("recordcount", "1").put("pl_item_id", id));
	}

	static Object addPhoto(StubServer s, StubServer.Req req) throws Exception {
		JSONObject item = StubServer.find("punch_items", "pl_item_id", req.param("PL_Item_Id"));
		StubServer.Part image = req.files.get("Image");
		if (item == null || image == null) return StubServer.failed("No photo was received for this item.");
		JSONArray photos = item.getJSONArray("photos");
		String name = "punch_" + item.getString("pl_item_id") + "_" + (photos.length() + 1) + ".jpg";
		s.store(name, image.contentType, image.bytes);
		photos.put(name);
		return StubServer.ok("Photo uploaded.", null);
	}

	/** Reached as multipart (from the list) and form-encoded (from the closing photos). */
	static Object close(StubServer.Req req) throws Exception {
		JSONObject item = StubServer.find("punch_items", "pl_item_id", req.param("PL_Item_Id"));
		JSONObject user = StubServer.find("users", "gc_login_id", req.param("gc_login_id"));
		if (item == null || user == null || !item.getString("bid_id").equals(req.param("Bid_id")))
			return StubServer.failed("The item could not be found.");
		if (!item.getString("open_or_closed").equals("Open")) return StubServer.failed("The item is already closed.");
		item.put("open_or_closed", "Closed").put("closed_date", req.param("Date_closed"))
				.put("closed_by", user.getString("first_name") + " " + user.getString("last_name"));
		return StubServer.ok("Item closed.", new JSONObject());
	}

	static Object viewItem(StubServer.Req req) throws Exception {
		JSONObject it = StubServer.find("punch_items", "pl_item_id", req.param("Pl_item_id"));
		if (it == null || !it.getString("bid_id").equals(req.param("bidid"))) return StubServer.failed("The item could not be found.");
		JSONObject row = new JSONObject().put("pl_item_id", it.getString("pl_item_id")).put("bid_id", it.getString("bid_id"))
				.put("room_no", it.getString("room_no")).put("description", it.getString("description"))
				.put("date_closed", it.getString("closed_date")).put("closed_by", it.getString("closed_by"))
				.put("due_date", it.getString("due_date"));
		return StubServer.ok("", new JSONObject().put("Results", new JSONArray().put(row)));
	}
}
