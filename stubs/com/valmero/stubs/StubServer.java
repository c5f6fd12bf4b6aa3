/*
 * Stand-in for the app's server, for tests and the start example only (not part of the app).
 * A small HTTP server (com.sun.net.httpserver) on this machine. It routes by path only, since the app
 * names several hosts for the one server; reads query strings, form-encoded and multipart bodies;
 * keeps its data in memory, loaded from stubs/data.json; and serves the documents and photos it lists
 * under /files/. Each area registers its endpoints from its own Stub* class.
 */
package com.valmero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

	/** An endpoint: answers a request with a JSONObject, JSONArray, String or Reply. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** A part of a multipart body that carried a file. */
	public static class Part {
		public String fileName, contentType;
		public byte[] bytes;
	}

	/** One request: its method, path, headers, and the fields of its query string and body. */
	public static class Req {
		public String method, path;
		public Map<String, List<String>> headers;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Part> files = new LinkedHashMap<>();

		/** The field's value, trimmed (the app sends some with stray spaces), or "" when absent. */
		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		public int intParam(String name, int otherwise) {
			try {
				return Integer.parseInt(param(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> h : headers.entrySet())
				if (h.getKey() != null && h.getKey().equalsIgnoreCase(name)) return h.getValue().get(0);
			return "";
		}
	}

	/** A reply other than JSON: a status, a content type and bytes. */
	public static class Reply {
		final int status;
		final String contentType;
		final byte[] bytes;

		public Reply(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private static StubServer running;

	private final HttpServer http;
	private final String base;
	private final Map<String, List<Object[]>> routes = new HashMap<>();
	private final Map<String, Reply> stored = new ConcurrentHashMap<>();
	private JSONObject data;

	/**
	 * Starts the server once, on a free port of this machine, and points the app at it through the
	 * system property "paskr.server". Call it before the app's ConstantClass is first used.
	 */
	public static synchronized StubServer start() throws Exception {
		if (running == null) System.setProperty("paskr.server", new StubServer().base);
		return running;
	}

	/** The running server's data, as the app's requests have left it. */
	public static JSONObject data() {
		return running.data;
	}

	private StubServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		reset();
		running = this;
		StubAccounts.register(this);
		StubContacts.register(this);
		StubTimecards.register(this);
		StubDailyLogs.register(this);
		StubSiteCrew.register(this);
		StubPunchList.register(this);
		StubRfi.register(this);
		StubFiling.register(this);
		StubPurchases.register(this);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Reloads the data file and forgets what was uploaded. */
	public synchronized void reset() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), StandardCharsets.UTF_8));
		stored.clear();
	}

	public String base() {
		return base;
	}

	/** Registers an endpoint for a path; "index.cfm" and a trailing slash don't count. */
	public void route(String path, Route route) {
		route(path, null, null, route);
	}

	/** Registers an endpoint for a path and one value of a field, as for expenses' "type". */
	public void route(String path, String field, String value, Route route) {
		routes.computeIfAbsent(normalise(path), k -> new ArrayList<>()).add(new Object[] { field, value, route });
	}

	/** Keeps uploaded bytes and answers with the URL that serves them. */
	public String store(String name, String contentType, byte[] bytes) {
		stored.put(name, new Reply(200, contentType, bytes));
		return fileUrl(name);
	}

	/** The URL of a stored upload or of a placeholder file in stubs/files/. */
	public String fileUrl(String name) {
		return base + "/files/" + name;
	}

	public static JSONObject envelope(String type, String message, Object payload) throws Exception {
		JSONObject o = new JSONObject();
		o.put("Type", type);
		o.put("Message", message);
		o.put("Code", type.equals("ok") ? "200" : "400");
		if (payload != null) o.put("Payload", payload);
		return o;
	}

	public static JSONObject ok(String message, Object payload) throws Exception {
		return envelope("ok", message, payload);
	}

	public static JSONObject failed(String message) throws Exception {
		return envelope("Failed", message, new JSONObject());
	}

	/** Payload {"Results": rows, "recordcount": total} as the list endpoints answer. */
	public static JSONObject results(String key, JSONArray rows, int total) throws Exception {
		return new JSONObject().put(key, rows).put("recordcount", total);
	}

	/** The rows of one page: Skip rows on, at most Limit of them (all when Limit is empty). */
	public static JSONArray page(List<JSONObject> rows, Req req) {
		int skip = Math.max(0, req.intParam("Skip", 0));
		int limit = req.intParam("Limit", rows.size());
		JSONArray out = new JSONArray();
		for (int i = skip; i < rows.size() && i < skip + limit; i++) out.put(rows.get(i));
		return out;
	}

	/** The records of a top-level array of the data file, as a list. */
	public static List<JSONObject> records(String key) {
		return list(running.data, key);
	}

	/** The objects of an object's array, as a list (empty when it has none). */
	public static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) rows.add(a.optJSONObject(i));
		return rows;
	}

	/** A top-level array of the data file, made empty when it is not there yet. */
	public static JSONArray array(String key) throws Exception {
		if (!running.data.has(key)) running.data.put(key, new JSONArray());
		return running.data.getJSONArray(key);
	}

	/** The first record of a top-level array whose field has the value, or null. */
	public static JSONObject find(String key, String field, String value) {
		return row(records(key), field, value);
	}

	/** The first of the rows whose field has the value, or null. */
	public static JSONObject row(List<JSONObject> rows, String field, String value) {
		for (JSONObject r : rows)
			if (r.optString(field).equals(value)) return r;
		return null;
	}

	/** A contact's first and last name, or the other text when there is no such contact. */
	public static String contactName(String contactId, String otherwise) {
		JSONObject c = find("contacts", "contact_id", contactId);
		return c == null ? otherwise : c.optString("first_name") + " " + c.optString("last_name");
	}

	/** A new id, one above the largest of a field in a top-level array. */
	public static String nextId(String key, String field, int first) {
		int max = first - 1;
		for (JSONObject o : records(key)) max = Math.max(max, o.optInt(field, first - 1));
		return String.valueOf(max + 1);
	}

	private static String normalise(String path) {
		if (path.endsWith("index.cfm")) path = path.substring(0, path.length() - "index.cfm".length());
		while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
		return path;
	}

	private void serve(HttpExchange ex) {
		Reply reply;
		try {
			Req req = read(ex);
			reply = answer(req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Reply answer(Req req) throws Exception {
		if (req.path.startsWith("/files/")) {
			String name = URLDecoder.decode(req.path.substring("/files/".length()), "UTF-8");
			Reply kept = stored.get(name);
			if (kept != null) return kept;
			File f = new File("stubs/files", name);
			if (!f.isFile()) return new Reply(404, "text/plain", new byte[0]);
			return new Reply(200, contentType(name), Files.readAllBytes(f.toPath()));
		}
		List<Object[]> candidates = routes.get(normalise(req.path));
		if (candidates != null) {
			synchronized (this) {
				for (Object[] c : candidates) {
					if (c[0] == null || req.param((String) c[0]).equals(c[1])) {
						Object out = ((Route) c[2]).handle(req);
						if (out instanceof Reply) return (Reply) out;
						return new Reply(200, "application/json", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		}
		System.err.println("Stand-in server: no endpoint for " + req.method + " " + req.path + " " + req.params);
		return new Reply(404, "text/plain", new byte[0]);
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".html")) return "text/html";
		return "application/octet-stream";
	}

	private static Req read(HttpExchange ex) throws Exception {
		Req req = new Req();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getRawPath();
		req.headers = ex.getRequestHeaders();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) fields(query, req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = req.header("Content-Type");
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
		} else {
			fields(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	/** Splits k=v&k=v; values the app sent raw (not URL-encoded) are kept as they came. */
	private static void fields(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Req req) throws Exception {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delimiter, start);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // the CRLF before the next delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName == null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				Part p = new Part();
				p.fileName = fileName;
				p.bytes = content;
				int ct = head.toLowerCase().indexOf("content-type:");
				p.contentType = ct < 0 ? contentType(fileName) : head.substring(ct + 13).split("\r\n")[0].trim();
				req.files.put(name, p);
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
