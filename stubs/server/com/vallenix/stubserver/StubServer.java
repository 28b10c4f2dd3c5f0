/*
 * Stand-in for the app's server, which cannot be had here (stubs/server, compiled with the TEST
 * sources only, never into the app). A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
 * that answers the requests of the app's *Api classes. It keeps its data in memory, seeded at start
 * from stubs/server/data.json (or the file named by the system property "stubserver.data"), and
 * computes every answer from what it holds and what it is sent. The app is pointed at it through its
 * own host setting: ApeUrl.setHost("127.0.0.1:" + port), TrumanUrl.setHost(...).
 *
 * Start: new StubServer().start(0) from a test (port 0 = any free port; getPort() tells it, stop()
 * ends it), or from a command, which prints the port:
 *   java -cp <test classes>:<gson jar> com.vallenix.stubserver.StubServer [port]
 *
 * How routes are written (UniRoutes: practice side; TrumanRoutes: lecture side):
 * - TrumanRoutes.register(StubServer server) is called once at construction, after UniRoutes.
 * - server.route(method, pattern, handler) registers a route that needs a session (401 without
 *   one); server.publicRoute(...) one that answers without. A pattern is a path whose "{name}"
 *   segments match any one segment, e.g. "/android/{prefix}/lectures/{lectureId}". When several
 *   patterns match a path, the one with the most literal segments wins; a path matched under another
 *   method only gets 405, no match at all 404.
 * - A handler is (Request req) -> Reply. req.var("lectureId") / req.intVar(...) read path segments;
 *   req.param / intParam / has read query and form parameters (form bodies are merged in);
 *   req.json() / req.text() / req.body read a raw body; req.user is the session user (null on a
 *   public route without a session); req.rootUrl() is "http://host:port" as the client addressed it.
 * - Reply.json(JsonElement), Reply.text(String), Reply.bytes(contentType, byte[]), Reply.empty()
 *   (200, no body), Reply.status(code); reply.header(name, value) adds a header. Throwing
 *   new StubServer.Fail(code) answers that status from anywhere.
 * - Data: server.data() is the whole store (gson JsonObject, mutable; the handlers run one at a
 *   time); server.truman() is its "truman" object, seeded from data.json's "truman" key.
 *   server.list(key) is a top-level array of the store (made if missing); find(array, field, id)
 *   the first object whose field equals id; newId() a fresh id; now() the server clock; startTime()
 *   when the server started (seed times may be kept relative to it).
 * - Users and sessions: users live in data "users" ({id, phone, email, password, nickname, ...});
 *   userById(id), findUser(phone or email). login(user, reply) opens a session and sets the "sess"
 *   cookie on the reply; sessionUser(token) looks a session token up; userJson(user) is the user
 *   as login answers it. decrypt(base64) undoes the app's RsaUtils.encrypt (400 when it cannot).
 * - UniRoutes serves /android/users/login and /android/users/settings (the same paths the lecture
 *   LoginApi and UserInfoSetting use, with their forms), and /android/sydw/order/address/my
 *   (logistics, read by uni LogisticsApi). /android/{prefix}/apps (VersionApi, and the uni
 *   InnerTestVersionApi with userType/envType, which reads it as InnerTestVersion) is left to
 *   TrumanRoutes.
 * - png(width, height, rgb) makes a small solid PNG; gson() the shared Gson; ids("1,2") parses an id
 *   list; page(array, start, len) cuts a page.
 */
package com.vallenix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

public class StubServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson GSON = new Gson();
	private static final String SESSION_COOKIE = "sess";

	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	/**
	 * Ends the handling of a request with this status.
	 */
	public static class Fail extends RuntimeException {
		final int status;

		public Fail(int status) {
			super("HTTP " + status);
			this.status = status;
		}
	}

	public static class Reply {
		int status = 200;
		String contentType;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public static Reply json(JsonElement json) {
			return bytes("application/json; charset=UTF-8", json.toString().getBytes(UTF8));
		}

		public static Reply text(String text) {
			return bytes("text/plain; charset=UTF-8", text.getBytes(UTF8));
		}

		public static Reply bytes(String contentType, byte[] body) {
			Reply reply = new Reply();
			reply.contentType = contentType;
			reply.body = body;
			return reply;
		}

		public static Reply empty() {
			return new Reply();
		}

		public static Reply status(int status) {
			Reply reply = new Reply();
			reply.status = status;
			return reply;
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	public static class Request {
		public final String method;
		public final String path;
		public final byte[] body;
		public JsonObject user;
		final Map<String, String> vars = new HashMap<String, String>();
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> headers = new HashMap<String, String>();

		Request(String method, String path, byte[] body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}

		public String var(String name) {
			return vars.get(name);
		}

		public int intVar(String name) {
			try {
				return Integer.parseInt(vars.get(name));
			} catch (NumberFormatException e) {
				throw new Fail(404);
			}
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		public String param(String name) {
			return params.get(name);
		}

		/**
		 * The parameter as a number; def when it is not sent, 400 when it is no number.
		 */
		public int intParam(String name, int def) {
			String value = params.get(name);
			if (value == null || value.isEmpty()) {
				return def;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				throw new Fail(400);
			}
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}

		public String text() {
			return new String(body, UTF8);
		}

		public JsonElement json() {
			try {
				return JsonParser.parseString(text());
			} catch (RuntimeException e) {
				throw new Fail(400);
			}
		}

		public String rootUrl() {
			return "http://" + header("Host");
		}
	}

	private static class Route {
		final String method;
		final String[] segments;
		final boolean open;
		final Handler handler;
		final int literals;

		Route(String method, String pattern, boolean open, Handler handler) {
			this.method = method;
			this.segments = pattern.split("/");
			this.open = open;
			this.handler = handler;
			int n = 0;
			for (String segment : segments) {
				if (!segment.startsWith("{")) {
					n++;
				}
			}
			this.literals = n;
		}

		boolean match(String[] path, Map<String, String> vars) {
			if (path.length != segments.length) {
				return false;
			}
			for (int i = 0; i < path.length; i++) {
				if (segments[i].startsWith("{")) {
					vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
				} else if (!segments[i].equals(path[i])) {
					return false;
				}
			}
			return true;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();
	private final JsonObject data;
	private final PrivateKey privateKey;
	private final long startTime = System.currentTimeMillis();
	private int lastId;
	private HttpServer http;

	/**
	 * Loads stubs/server/data.json (relative to the working directory) or the file named by the
	 * system property "stubserver.data".
	 */
	public StubServer() throws IOException {
		this(new File(System.getProperty("stubserver.data", "stubs/server/data.json")));
	}

	public StubServer(File dataFile) throws IOException {
		data = JsonParser.parseString(new String(readAll(new FileInputStream(dataFile)), UTF8)).getAsJsonObject();
		try {
			byte[] der = Base64.getMimeDecoder().decode(data.get("rsaPrivateKey").getAsString());
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		} catch (Exception e) {
			throw new IOException("no usable rsaPrivateKey in " + dataFile, e);
		}
		lastId = maxId(data);
		if (!data.has("truman")) {
			data.add("truman", new JsonObject());
		}
		new UniRoutes(this);
		TrumanRoutes.register(this);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getPort());
	}

	// ------------------------------ lifecycle ------------------------------

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				serve(exchange);
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ------------------------------ router ------------------------------

	public void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, false, handler));
	}

	public void publicRoute(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, true, handler));
	}

	private void serve(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Request req = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				readAll(exchange.getRequestBody()));
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			req.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		}
		parseParams(query, req.params);
		String contentType = req.header("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			parseParams(new String(req.body, UTF8), req.params);
		}
		Reply reply;
		synchronized (this) {
			try {
				reply = dispatch(req);
			} catch (Fail e) {
				reply = Reply.status(e.status);
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.status(500);
			}
		}
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		if (reply.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		if (reply.body == null || req.method.equals("HEAD")) {
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
	}

	private Reply dispatch(Request req) throws Exception {
		String[] path = req.path.split("/");
		Route best = null;
		boolean otherMethod = false;
		for (Route route : routes) {
			Map<String, String> vars = new HashMap<String, String>();
			if (route.match(path, vars)) {
				if (!route.method.equals(req.method)) {
					otherMethod = true;
				} else if (best == null || route.literals > best.literals) {
					best = route;
					req.vars.clear();
					req.vars.putAll(vars);
				}
			}
		}
		if (best == null) {
			throw new Fail(otherMethod ? 405 : 404);
		}
		req.user = sessionUser(cookie(req, SESSION_COOKIE));
		if (req.user == null && !best.open) {
			throw new Fail(401);
		}
		return best.handler.handle(req);
	}

	private static void parseParams(String text, Map<String, String> params) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/**
	 * A cookie the request carries, or null.
	 */
	public static String cookie(Request req, String name) {
		String header = req.header("Cookie");
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals(name)) {
				return pair[1].replace("\"", "");
			}
		}
		return null;
	}

	// ------------------------------ sessions and users ------------------------------

	/**
	 * Opens a session for the user and sets its cookie on the reply.
	 */
	public Reply login(JsonObject user, Reply reply) {
		return login(user, SESSION_COOKIE, reply);
	}

	/**
	 * The same, under another cookie name (the partner sign-in stand-in leaves "auth").
	 */
	public Reply login(JsonObject user, String cookie, Reply reply) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(token, user.get("id").getAsInt());
		return reply.header("Set-Cookie", cookie + "=" + token + "; Path=/");
	}

	public JsonObject sessionUser(String token) {
		Integer id = token == null ? null : sessions.get(token);
		return id == null ? null : userById(id);
	}

	public JsonObject userById(int id) {
		return find(list("users"), "id", id);
	}

	/**
	 * The user with this phone number or email address, or null.
	 */
	public JsonObject findUser(String account) {
		for (JsonElement element : list("users")) {
			JsonObject user = element.getAsJsonObject();
			if (account.equals(optString(user, "phone")) || account.equalsIgnoreCase(optString(user, "email"))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The user as login and the user urls answer it (uni User and lecture User fields).
	 */
	public JsonObject userJson(JsonObject user) {
		JsonObject json = new JsonObject();
		json.addProperty("id", user.get("id").getAsInt());
		json.addProperty("nickname", optString(user, "nickname"));
		JsonObject quiz = find(list("quizzes"), "id", optInt(user, "quizId"));
		if (quiz != null) {
			JsonObject q = new JsonObject();
			q.addProperty("id", quiz.get("id").getAsInt());
			q.addProperty("name", quiz.get("name").getAsString());
			json.add("quiz", q);
		}
		json.addProperty("examDate", optString(user, "examDate"));
		long expireTime = user.has("expireTime") ? user.get("expireTime").getAsLong() : 0;
		json.addProperty("expireTime", expireTime);
		json.addProperty("expired", isExpired(user));
		return json;
	}

	/**
	 * A paid period that ended; an expireTime of 0 is an account that does not expire.
	 */
	public boolean isExpired(JsonObject user) {
		long expireTime = user.has("expireTime") ? user.get("expireTime").getAsLong() : 0;
		return expireTime > 0 && expireTime < now();
	}

	/**
	 * Undoes the app's RsaUtils.encrypt: RSA/ECB/PKCS1Padding, Base64. 400 when the text is no
	 * such cipher text.
	 */
	public String decrypt(String base64) {
		if (base64 == null) {
			throw new Fail(400);
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), UTF8);
		} catch (Exception e) {
			throw new Fail(400);
		}
	}

	// ------------------------------ data ------------------------------

	public JsonObject data() {
		return data;
	}

	public JsonObject truman() {
		return data.getAsJsonObject("truman");
	}

	public JsonArray list(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	public static JsonObject find(JsonArray array, String field, int id) {
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(field) && object.get(field).getAsInt() == id) {
				return object;
			}
		}
		return null;
	}

	public int newId() {
		return ++lastId;
	}

	public long now() {
		return System.currentTimeMillis();
	}

	public long startTime() {
		return startTime;
	}

	public static Gson gson() {
		return GSON;
	}

	public static String optString(JsonObject object, String field) {
		return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
	}

	public static int optInt(JsonObject object, String field) {
		return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsInt() : 0;
	}

	/**
	 * "1,2,3" as numbers; null or "" gives none, anything else not a number 400.
	 */
	public static int[] ids(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] ids = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				ids[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			throw new Fail(400);
		}
		return ids;
	}

	public static JsonArray page(JsonArray all, int start, int len) {
		JsonArray page = new JsonArray();
		for (int i = Math.max(start, 0); i < all.size() && i < start + len; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	/**
	 * The largest "id" anywhere in the seed, so newId() never hands out a seeded one.
	 */
	private static int maxId(JsonElement element) {
		int max = 0;
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				if (entry.getKey().endsWith("id") || entry.getKey().endsWith("Id")) {
					JsonElement value = entry.getValue();
					if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
						max = Math.max(max, value.getAsInt());
					}
				}
				max = Math.max(max, maxId(entry.getValue()));
			}
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				max = Math.max(max, maxId(item));
			}
		}
		return max;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ------------------------------ images ------------------------------

	/**
	 * A PNG of the given size in one colour (0xRRGGBB).
	 */
	public static byte[] png(int width, int height, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(0x89);
		png.write('P');
		png.write('N');
		png.write('G');
		png.write(0x0d);
		png.write(0x0a);
		png.write(0x1a);
		png.write(0x0a);
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(8); // bit depth
		header.write(2); // truecolour
		header.write(0);
		header.write(0);
		header.write(0);
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
		writeInt(out, content.length);
		byte[] typeBytes = type.getBytes(UTF8);
		out.write(typeBytes, 0, 4);
		out.write(content, 0, content.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
