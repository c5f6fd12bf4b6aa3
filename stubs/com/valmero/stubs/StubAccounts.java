/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for signing
 * in (login, forgot, the master account's clients and users), the usage log, and contact support.
 */
package com.valmero.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class StubAccounts {

	static void register(StubServer s) {
		s.route("/mobile/api/login/", StubAccounts::login);
		s.route("/mobile/api/forgot/", StubAccounts::forgot);
		s.route("/mobile/api/masterclientlogins/", StubAccounts::masterClients);
		s.route("/mobile/api/mastergclogins/", StubAccounts::masterUsers);
		s.route("/api/v1/mobile/log", StubAccounts::log);
		s.route("/mobile/api/contactusget/", StubAccounts::contactUsGet);
		s.route("/mobile/api/contactussend/", StubAccounts::contactUsSend);
	}

	/** The user a token was given to, or null. */
	static JSONObject userOfToken(String token) {
		JSONObject tokens = StubServer.data().optJSONObject("tokens");
		return tokens == null ? null : StubServer.find("users", "gc_login_id", tokens.optString(token));
	}

	static Object login(StubServer.Req req) throws Exception {
		JSONObject user = StubServer.find("users", "username", req.param("username"));
		if (user == null || !user.getString("password").equals(req.params.get("password")))
			return StubServer.failed("The user name or password is incorrect.");
		String token = UUID.randomUUID().toString().replace("-", "");
		JSONObject tokens = StubServer.data().optJSONObject("tokens");
		if (tokens == null) StubServer.data().put("tokens", tokens = new JSONObject());
		tokens.put(token, user.getString("gc_login_id"));
		return StubServer.ok("Signed in.", new JSONObject()
				.put("gc_login_id", user.getString("gc_login_id"))
				.put("master", user.getBoolean("master") ? "1" : "0")
				.put("token", token));
	}

	static Object forgot(StubServer.Req req) throws Exception {
		JSONObject user = StubServer.find("users", "username", req.param("username"));
		if (user == null) return StubServer.failed("No account has the user name " + req.param("username") + ".");
		return StubServer.ok("Instructions to reset the password of " + user.getString("username")
				+ " were sent to the account's e-mail address.", new JSONObject());
	}

	static Object masterClients(StubServer.Req req) throws Exception {
		JSONObject user = userOfToken(req.param("token"));
		if (user == null || !user.getBoolean("master")) return StubServer.failed("Your session has expired. Please sign in again.");
		JSONArray rows = new JSONArray();
		JSONArray ids = user.getJSONArray("clients");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject client = StubServer.find("clients", "gc_client_id", ids.getString(i));
			rows.put(new JSONObject().put("client_name", client.getString("client_name")).put("gc_client_id", client.getString("gc_client_id")));
		}
		return StubServer.ok("", new JSONObject().put("Results", rows));
	}

	static Object masterUsers(StubServer.Req req) throws Exception {
		JSONObject client = StubServer.find("clients", "gc_client_id", req.param("gc_client_id"));
		if (client == null) return StubServer.failed("No such client.");
		JSONArray rows = new JSONArray();
		JSONArray ids = client.getJSONArray("users");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject user = StubServer.find("users", "gc_login_id", ids.getString(i));
			rows.put(new JSONObject().put("username", user.getString("username")).put("gc_login_id", user.getString("gc_login_id")));
		}
		return StubServer.ok("", new JSONObject().put("Results", rows));
	}

	/** PUT of the usage log, with the token as Bearer; the log is kept under "logs". */
	static Object log(StubServer.Req req) throws Exception {
		String auth = req.header("Authorization");
		if (!req.method.equals("PUT") || !auth.startsWith("Bearer ") || userOfToken(auth.substring(7)) == null)
			return new StubServer.Reply(401, "application/json", "{\"Type\":\"error\",\"Message\":\"Unauthorized\"}".getBytes("UTF-8"));
		JSONObject entry = new JSONObject();
		for (String k : new String[] { "gc_login_id", "session_id", "device_type", "os", "log_data", "is_crash_report" })
			entry.put(k, req.params.containsKey(k) ? req.params.get(k) : "");
		StubServer.array("logs").put(entry);
		return StubServer.ok("Log received.", new JSONObject());
	}

	static Object contactUsGet(StubServer.Req req) throws Exception {
		JSONObject user = StubServer.find("users", "gc_login_id", req.param("gc_login_id"));
		if (user == null) return StubServer.failed("Unknown user.");
		JSONObject contact = StubServer.find("contacts", "contact_id", user.getString("contact_id"));
		JSONObject row = new JSONObject()
				.put("company_name", user.getString("company_name"))
				.put("contact_id", user.getString("contact_id"))
				.put("first_name", user.getString("first_name"))
				.put("last_name", user.getString("last_name"))
				.put("office_phone", contact == null ? "" : contact.getString("office_phone"))
				.put("mobile_phone", contact == null ? "" : contact.getString("mobile_phone"));
		return StubServer.ok("", new JSONObject().put("Result", new JSONArray().put(row)));
	}

	static Object contactUsSend(StubServer.Req req) throws Exception {
		if (StubServer.find("users", "gc_login_id", req.param("gc_login_id")) == null) return StubServer.failed("Unknown user.");
		JSONArray requests = StubServer.array("support_requests");
		String id = String.valueOf(requests.length() + 1);
		requests.put(new JSONObject().put("request_id", id)
				.put("gc_login_id", req.param("gc_login_id"))
				.put("comment", req.param("Quest_comm"))
				.put("phone", req.param("Submittedphone"))
				.put("job", req.param("submittedjob"))
				.put("name", req.param("Submittedname")));
		return StubServer.ok("Thank you. Support received your request and will call you back.", new JSONObject().put("request_id", id));
	}
}
