/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * the filing cabinet and its documents.
 * The cabinet's documents are the records under "filing" in the data file, one per document, each
 * with the project's bid_id, the drawer's "type" and the placeholder "file" in stubs/files/ (or an
 * upload) that serves it. The "Daily Logs" and "RFIs" drawers list the records under "daily_logs"
 * and "rfis".
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class StubFiling {

	static final String PATH = "/mobile/api/filingcabinet/index.cfm";

	/** The drawers' names by type, as Filing_List names them. */
	static final Map<String, String> TITLES = new LinkedHashMap<>();

	static {
		String[] t = { "0", "Addenda", "1", "ASIs", "3", "Change Orders", "4", "Contracts", "5", "Daily Logs",
				"6", "Drawings", "9", "Meeting Minutes", "12", "Pay Applications", "13", "Permits", "14", "Photos",
				"15", "Purchase Orders", "18", "RFIs", "20", "Safety Reports", "21", "Schedules", "22",
				"Specifications", "23", "Submittals", "24", "Testing Reports" };
		for (int i = 0; i < t.length; i += 2) TITLES.put(t[i], t[i + 1]);
	}

	static void register(StubServer s) {
		for (String type : new String[] { "0", "1", "13", "20", "21", "22", "24" })
			s.route(PATH, "type", type, req -> documents(s, req));
		s.route(PATH, "type", "3", req -> changeOrders(s, req));
		s.route(PATH, "type", "4", req -> contracts(s, req));
		s.route(PATH, "type", "5", req -> dailyLogs(s, req));
		s.route(PATH, "type", "6", req -> drawings(s, req));
		s.route(PATH, "type", "9", req -> meetings(s, req));
		s.route(PATH, "type", "11", req -> payAppOwners(s, req));
		s.route(PATH, "type", "12", req -> payAppSubs(s, req));
		s.route(PATH, "type", "14", req -> photos(s, req));
		s.route(PATH, "type", "15", req -> purchaseOrders(s, req));
		s.route(PATH, "type", "18", req -> rfis(s, req));
		s.route(PATH, "type", "23", req -> submittals(s, req));
		s.route(PATH, "type", "27", req -> submittalPath(s, req));
		s.route(PATH, "type", "98", req -> fileDrawing(s, req));
		s.route("/mobile/api/photosadd/", req -> addPhoto(s, req));
	}

	/** The project's documents in the drawer of the given type. */
	static List<JSONObject> filed(StubServer.Req req, String type) {
		return StubServer.records("filing").stream()
				.filter(o -> o.optString("bid_id").equals(req.param("bidid")) && o.optString("type").equals(type))
				.collect(Collectors.toList());
	}

	/** The answer's root: the drawer's name as "type" and its entries as "data". */
	static JSONObject answer(StubServer.Req req, JSONArray data) throws Exception {
		return new JSONObject().put("type", TITLES.get(req.param("type"))).put("data", data);
	}

	/** An RFI's document: its file, or else the version 1 RFI form page. */
	static String rfiDocument(StubServer s, JSONObject rfi) throws Exception {
		if (rfi.has("document")) return s.fileUrl(rfi.getString("document"));
		String bid = rfi.getString("bid_id"), id = rfi.getString("rfi_id");
		return s.base() + "/" + StubServer.find("projects", "bid_id", bid).getString("website")
				+ "/reports/rfiformsub.cfm?bidid=" + bid + "&rfid=" + id + "&itemid=" + id;
	}

	static String link(StubServer s, JSONObject doc) {
		return doc.optString("file").isEmpty() ? "" : s.fileUrl(doc.optString("file"));
	}

	/** The entries of a group, created on first use, under the group's key. */
	static JSONArray group(Map<String, JSONObject> groups, String key, JSONObject head, String entries) throws Exception {
		if (!groups.containsKey(key)) groups.put(key, head.put(entries, new JSONArray()));
		return groups.get(key).getJSONArray(entries);
	}

	static Object documents(StubServer s, StubServer.Req req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject d : filed(req, req.param("type")))
			data.put(new JSONObject().put("description", new JSONObject().put("value", d.getString("value")).put("link", link(s, d))));
		return answer(req, data);
	}

	static Object changeOrders(StubServer s, StubServer.Req req) throws Exception {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject d : filed(req, "3")) {
			String party = d.getString("party"), company = d.getString("company");
			group(groups, party + "/" + company, new JSONObject().put(party, company), "data").put(new JSONObject()
					.put("coNum", d.getString("coNum")).put("description", d.getString("description"))
					.put("imported", d.getBoolean("imported")).put("link", link(s, d)));
		}
		return answer(req, new JSONArray(groups.values()));
	}

	static Object contracts(StubServer s, StubServer.Req req) throws Exception {
		JSONObject out = new JSONObject().put("type", TITLES.get("4")).put("ownerA", JSONObject.NULL).put("ownerB", JSONObject.NULL);
		JSONArray subs = new JSONArray();
		for (JSONObject d : filed(req, "4")) {
			JSONObject c = new JSONObject().put("company", d.getString("company")).put("link", link(s, d))
					.put("isImported", d.getBoolean("isImported"));
			if (!d.getString("party").equals("sub")) {
				out.put(d.getString("party"), c);
				continue;
			}
			JSONArray files = new JSONArray(), titles = new JSONArray();
			JSONArray attachments = d.optJSONArray("attachments");
			for (int i = 0; attachments != null && i < attachments.length(); i++) {
				files.put(link(s, attachments.getJSONObject(i)));
				titles.put(attachments.getJSONObject(i).getString("title"));
			}
			subs.put(c.put("attachment", files).put("attachment_title", titles));
		}
		return out.put("subcontractors", subs);
	}

	/** The project's approved daily logs, by date. */
	static Object dailyLogs(StubServer s, StubServer.Req req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject log : StubServer.records("daily_logs"))
			if (log.optString("bid_id").equals(req.param("bidid")) && log.optString("approved").equals("1"))
				data.put(new JSONObject().put("description", new JSONObject().put("value", log.optString("date"))
						.put("link", StubDailyLogs.documentUrl(s, log))));
		return answer(req, data);
	}

	static Object drawings(StubServer s, StubServer.Req req) throws Exception {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject d : filed(req, "6")) {
			JSONObject category = new JSONObject().put("value", d.getString("category")).put("category_id", d.getString("category_id"));
			group(groups, d.getString("category_id"), category, "drawings").put(new JSONObject()
					.put("drawing_description", d.getString("description")).put("s3path", link(s, d))
					.put("drawing_id", d.getString("drawing_id")));
		}
		JSONArray data = new JSONArray();
		for (JSONObject category : groups.values()) data.put(new JSONObject().put("drawingCategory", category));
		return answer(req, data);
	}

	static Object meetings(StubServer s, StubServer.Req req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject d : filed(req, "9"))
			data.put(new JSONObject().put("meeting_date", d.getString("meeting_date"))
					.put("project_minutes", new JSONObject().put("link", link(s, d))));
		return answer(req, data);
	}

	/** The owners' pay applications (type 11): ownerA and ownerB, each possibly with none. */
	static Object payAppOwners(StubServer s, StubServer.Req req) throws Exception {
		JSONObject out = new JSONObject();
		for (String owner : new String[] { "ownerA", "ownerB" }) out.put(owner, new JSONObject().put("company", "").put("data", new JSONArray()));
		for (JSONObject d : filed(req, "11")) {
			JSONObject owner = out.getJSONObject(d.getString("party")).put("company", d.getString("company"));
			owner.getJSONArray("data").put(new JSONObject().put("appNo", d.getString("appNo")).put("viewPayApplication", link(s, d)));
		}
		return out;
	}

	static Object payAppSubs(StubServer s, StubServer.Req req) throws Exception {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject d : filed(req, "12"))
			group(groups, d.getString("company"), new JSONObject().put("companyName", d.getString("company")), "apps")
					.put(new JSONObject().put("appNo", d.getString("appNo")).put("viewBill", link(s, d)));
		return new JSONObject().put("type", TITLES.get("12")).put("subContractor", new JSONArray(groups.values()));
	}

	static Object photos(StubServer s, StubServer.Req req) throws Exception {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject d : filed(req, "14"))
			group(groups, d.getString("album"), new JSONObject().put("value", d.getString("album")), "photos")
					.put(new JSONObject().put("description", d.getString("description")).put("image", link(s, d)));
		JSONArray data = new JSONArray();
		for (JSONObject album : groups.values()) data.put(new JSONObject().put("album", album));
		return answer(req, data);
	}

	static Object purchaseOrders(StubServer s, StubServer.Req req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject d : filed(req, "15"))
			data.put(new JSONObject().put("type", d.getString("kind")).put("companyName", d.getString("companyName"))
					.put("po_num", new JSONObject().put("value", d.getString("po_num")).put("link", link(s, d))));
		return answer(req, data);
	}

	/** The project's RFIs, by number and subject, each with its document. */
	static Object rfis(StubServer s, StubServer.Req req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject rfi : StubServer.records("rfis"))
			if (rfi.optString("bid_id").equals(req.param("bidid")))
				data.put(new JSONObject().put("description", new JSONObject()
						.put("value", "RFI " + rfi.getString("number") + " " + rfi.getString("subject"))
						.put("link", rfiDocument(s, rfi))));
		return answer(req, data);
	}

	/** Packages of submittal items (ver=2), each item with its attachments. */
	static Object submittals(StubServer s, StubServer.Req req) throws Exception {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject d : filed(req, "23")) {
			JSONArray attachments = new JSONArray();
			JSONArray filed = d.optJSONArray("attachments");
			for (int i = 0; filed != null && i < filed.length(); i++) {
				JSONObject a = filed.getJSONObject(i);
				attachments.put(new JSONObject().put("link", link(s, a)).put("itemDecription", a.getString("itemDecription"))
						.put("finalStatus", a.getString("finalStatus")));
			}
			JSONObject head = new JSONObject().put("packageNo", d.getString("packageNo")).put("package", d.getString("package"));
			group(groups, d.getString("packageNo"), head, "submittalItems").put(new JSONObject().put("id", d.getString("id"))
					.put("itemNo", d.getString("itemNo")).put("itemDecription", d.getString("itemDecription"))
					.put("finalStatus", d.getString("finalStatus")).put("link", link(s, d))
					.put("submittalAttachments", attachments));
		}
		return answer(req, new JSONArray(groups.values()));
	}

	/** The current document of a submittal item (extra_payload = its id). */
	static Object submittalPath(StubServer s, StubServer.Req req) throws Exception {
		for (JSONObject d : filed(req, "23"))
			if (d.getString("id").equals(req.param("extra_payload"))) return new JSONObject().put("path", link(s, d));
		return StubServer.failed("No submittal item " + req.param("extra_payload") + ".");
	}

	/** A drawing filed again (multipart, type 98): the uploaded PDF becomes the drawing's file. */
	static Object fileDrawing(StubServer s, StubServer.Req req) throws Exception {
		StubServer.Part pdf = req.files.get("file");
		for (JSONObject d : filed(req, "6")) {
			if (!d.getString("drawing_id").equals(req.param("drawing_id")) || !d.getString("category_id").equals(req.param("category_id")))
				continue;
			if (pdf == null || pdf.bytes.length == 0) return StubServer.failed("No PDF was sent.");
			String name = "drawing-" + d.getString("drawing_id") + "-" + System.nanoTime() + ".pdf";
			s.store(name, "application/pdf", pdf.bytes);
			d.put("file", name).put("published", req.param("publish").equals("1"));
			return StubServer.ok("The drawing was filed.", null);
		}
		return StubServer.failed("No such drawing.");
	}

	/** One photo of a group (multipart "Image"); the group's name is its album in the Photos drawer. */
	static Object addPhoto(StubServer s, StubServer.Req req) throws Exception {
		StubServer.Part image = req.files.get("Image");
		if (StubServer.find("projects", "bid_id", req.param("bidid")) == null) return StubServer.failed("No such project.");
		if (image == null || image.bytes.length == 0) return StubServer.failed("No photo was sent.");
		if (req.param("description").isEmpty()) return StubServer.failed("Please enter Name Group");
		String name = "photo-" + req.param("bidid") + "-" + System.nanoTime() + ".jpg";
		s.store(name, "image/jpeg", image.bytes);
		StubServer.data().getJSONArray("filing").put(new JSONObject().put("bid_id", req.param("bidid")).put("type", "14")
				.put("album", req.param("description")).put("description", req.param("description")).put("file", name));
		return StubServer.ok("Photo added.", null);
	}
}
