/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * purchase orders and expenses. Purchases live under "purchases" (a record without a date is a
 * number handed out by type 10 and not yet saved), payment types under "payment_types"; the
 * project cost codes are the data file's "cost_codes".
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

class StubPurchases {

	static final String EXPENSES = "/mobile/api/expenses/index.cfm";

	static void register(StubServer s) {
		s.route(EXPENSES, "type", "99", StubPurchases::list);
		s.route(EXPENSES, "type", "10", StubPurchases::newNumber);
		s.route(EXPENSES, "type", "4", StubPurchases::paymentTypes);
		s.route(EXPENSES, "type", "6", StubPurchases::costCodes);
		s.route("/mobile/api/expense/getPO", req -> get(s, req));
		s.route("/mobile/api/expense/savePODetails", StubPurchases::save);
		s.route("/mobile/api/updatepophoto/", req -> photo(s, req));
	}

	/** The saved purchases of a project: a bare array of {PO_number, date, cost, expense_id}. */
	static Object list(StubServer.Req req) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject p : StubServer.records("purchases"))
			if (p.getString("bid_id").equals(req.param("bidid")) && !p.getString("date").isEmpty())
				rows.put(new JSONObject().put("PO_number", p.getString("po_number")).put("date", p.getString("date"))
						.put("cost", p.getString("amount")).put("expense_id", p.getString("expense_id")));
		return rows;
	}

	/** Hands out the next expense id and, for a purchase order, the project's next PO number. */
	static Object newNumber(StubServer.Req req) throws Exception {
		String bid = req.param("bidid");
		if (StubServer.find("projects", "bid_id", bid) == null) return StubServer.failed("No such project.");
		String po = "";
		if (req.param("is_purchace_order").equals("1")) {
			int n = 1;
			for (JSONObject p : StubServer.records("purchases"))
				if (p.getString("bid_id").equals(bid) && !p.getString("po_number").isEmpty()) n++;
			po = bid + "-" + String.format("%03d", n);
		}
		String id = StubServer.nextId("purchases", "expense_id", 7001);
		StubServer.data().getJSONArray("purchases").put(new JSONObject().put("expense_id", id).put("bid_id", bid)
				.put("po_number", po).put("date", ""));
		return new JSONObject().put("new_PO_number", po).put("expense_id", id);
	}

	static Object paymentTypes(StubServer.Req req) throws Exception {
		return StubServer.data().getJSONArray("payment_types");
	}

	static Object costCodes(StubServer.Req req) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject c : StubServer.records("cost_codes"))
			rows.put(new JSONObject().put("cost_item", c.getString("cost_code_opt_descript")).put("division_id", c.getString("cost_code_opt_val")));
		return rows;
	}

	static JSONObject purchase(StubServer.Req req) throws Exception {
		JSONObject p = StubServer.find("purchases", "expense_id", req.param("expense_id"));
		return p != null && p.getString("bid_id").equals(req.param(req.params.containsKey("bid_id") ? "bid_id" : "bidid")) ? p : null;
	}

	/** One purchase with its payment type's name, its cost codes' names and its photo's URL. */
	static Object get(StubServer s, StubServer.Req req) throws Exception {
		JSONObject p = purchase(req);
		if (p == null || p.getString("date").isEmpty()) return StubServer.failed("No such purchase.");
		JSONObject pay = StubServer.find("payment_types", "payment_type_id", p.getString("payment_type"));
		JSONArray codes = new JSONArray();
		JSONArray items = p.getJSONArray("cost_items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject code = StubServer.find("cost_codes", "cost_code_opt_val", item.getString("cost_code_id"));
			codes.put(new JSONObject().put("cost_code_id", item.getString("cost_code_id"))
					.put("item_description", code == null ? "" : code.getString("cost_code_opt_descript"))
					.put("cost_code_price", item.getString("cost_code_price")));
		}
		String photo = p.optString("photo");
		return new JSONObject().put("bidid", p.getString("bid_id")).put("po_number", p.getString("po_number"))
				.put("expense_id", p.getString("expense_id"))
				.put("project", StubServer.find("projects", "bid_id", p.getString("bid_id")).getString("bid_name"))
				.put("amount", p.getString("amount")).put("paid_via", pay == null ? "" : pay.getString("payment_details"))
				.put("payment_type_id", p.getString("payment_type")).put("total", p.getString("total"))
				.put("has_photo", photo.isEmpty() ? "0" : "1").put("vendor_company_name", p.getString("vendor"))
				.put("vendor_id", p.getString("vendor_id")).put("description", p.getString("description"))
				.put("invoice_number", p.getString("invoice_number")).put("cost_codes", codes)
				.put("photo_data", photo.isEmpty() ? new JSONArray() : new JSONArray().put(s.fileUrl(photo)));
	}

	/** Saves the fields of a purchase whose number type 10 handed out. */
	static Object save(StubServer.Req req) throws Exception {
		JSONObject p = purchase(req);
		if (p == null) return StubServer.failed("No such purchase.");
		for (String f : new String[] { "po_number", "vendor", "vendor_id", "date", "payment_type", "amount", "description", "invoice_number", "total" })
			p.put(f, req.param(f));
		p.put("cost_items", new JSONArray(req.param("cost_items").isEmpty() ? "[]" : req.param("cost_items")));
		return StubServer.ok("Saved.", null);
	}

	/** Keeps the receipt photo (multipart "photo_data") and serves it as the purchase's photo. */
	static Object photo(StubServer s, StubServer.Req req) throws Exception {
		JSONObject p = purchase(req);
		StubServer.Part part = req.files.get("photo_data");
		if (p == null || part == null) return StubServer.failed("No such purchase or no photo.");
		String name = "receipt-" + p.getString("expense_id") + ".jpg";
		s.store(name, part.contentType, part.bytes);
		p.put("photo", name);
		return StubServer.ok("Photo saved.", null);
	}
}
