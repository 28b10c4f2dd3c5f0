/*
 * Part of the stand-in server (stubs/server, test sources only): the routes of the lecture side
 * (truman), registered on a StubServer by register(server). See StubServer for the router API.
 *
 * Seed: data.json "truman" holds teachers, people (assistants and other room users: id,
 * nickname), keynotes (id, title, pageCount), lectures, episodes, orders, comments, chats (messages
 * kept for a room), apps (the version answers, by envType) and pay (the pay channels' ids and keys).
 * Times in the seed are minutes from the server start ("...Minutes"), so an episode is upcoming,
 * live or over whenever the server runs. An episode with "media" has a recording: its "script"
 * (entries {at (ms into the media), page | stroke [[x, y], ...] | erase | chat {userId, type,
 * content}}) gives the cmd chunks, the strokes of each keynote page and chat messages of its room;
 * rtp chunks are filler bytes. The room of an episode has the episode's id. A user takes part in a
 * lecture once an order of theirs for it is paid; orders made through the app stay unpaid
 * (markOrderPaid is for test code only), a free lecture is taken by freepay. A gift address given
 * for an order also goes into the top-level "logistics" list (served by UniRoutes), unsent.
 */
package com.vallenix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TrumanRoutes {

	private static final String PREFIX = "/android/sydw";
	private static final long MINUTE = 60 * 1000L;
	/**
	 * The live room opens this long before an episode starts.
	 */
	private static final long ROOM_OPEN_MS = 30 * MINUTE;
	private static final int RTP_CHUNK_BYTES = 4096;

	private final StubServer server;

	private TrumanRoutes(StubServer server) {
		this.server = server;
	}

	public static void register(StubServer server) {
		new TrumanRoutes(server).registerRoutes();
	}

	/**
	 * For test code only: the order counts as paid from now on (its lecture is then the user's).
	 */
	public static void markOrderPaid(StubServer server, int orderId) {
		synchronized (server) {
			JsonObject order = StubServer.find(new TrumanRoutes(server).list("orders"), "id", orderId);
			if (order == null) {
				throw new IllegalArgumentException("no order " + orderId);
			}
			order.addProperty("paid", true);
		}
	}

	private void registerRoutes() {
		// catalogue and lectures
		server.publicRoute("GET", PREFIX + "/lectures", req -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : list("lectures")) {
				if (intOr(e.getAsJsonObject(), "status", 1) == 1) {
					all.add(lectureJson(e.getAsJsonObject(), req.user));
				}
			}
			return listReply(pageOf(all, req));
		});
		server.publicRoute("GET", PREFIX + "/lectures/{lectureId}",
				req -> StubServer.Reply.json(lectureJson(lecture(req.intVar("lectureId")), req.user)));
		server.route("GET", PREFIX + "/lectures/my", req -> {
			int status = req.intParam("status", 0);
			JsonArray mine = new JsonArray();
			for (JsonObject lecture : myLectures(req.user)) {
				int playStatus = playStatus(lecture);
				if (status == 0 || (status == 1 && playStatus == 1) || (status == 2 && playStatus == 0)
						|| (status == 3 && playStatus >= 2)) {
					mine.add(lectureJson(lecture, req.user));
				}
			}
			return listReply(pageOf(mine, req));
		});
		server.route("GET", PREFIX + "/my/search", req -> {
			String q = req.param("q") == null ? "" : req.param("q").trim().toLowerCase(Locale.ROOT);
			JsonArray found = new JsonArray();
			for (JsonObject lecture : myLectures(req.user)) {
				if (matches(lecture, q)) {
					found.add(lectureJson(lecture, req.user));
				}
			}
			return listReply(StubServer.page(found, req.intParam("start", 0), req.intParam("len", 20)));
		});

		// episodes
		server.route("GET", "/android/episodes", req -> {
			String filter = req.param("filter");
			JsonArray episodes = new JsonArray();
			for (JsonObject episode : sortedEpisodes()) {
				if (takesPartInEpisode(req.user, episode) && inFilter(episode, filter)) {
					episodes.add(episodeJson(episode, req.user));
				}
			}
			return listReply(pageOf(episodes, req));
		});
		server.route("GET", PREFIX + "/episodes/list", req -> {
			JsonObject lecture = lecture(req.intParam("lectureId", 0));
			String filter = req.param("filter");
			JsonArray episodes = new JsonArray();
			for (JsonObject episode : lectureEpisodes(lecture)) {
				if (inFilter(episode, filter)) {
					episodes.add(episodeJson(episode, req.user));
				}
			}
			return StubServer.Reply.json(episodes);
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}",
				req -> StubServer.Reply.json(episodeJson(episode(req.intVar("episodeId")), req.user)));
		server.route("GET", PREFIX + "/episodes/teacher/{teacherId}", req -> {
			int teacherId = req.intVar("teacherId");
			JsonArray episodes = new JsonArray();
			List<JsonObject> sorted = sortedEpisodes();
			Collections.reverse(sorted);
			for (JsonObject episode : sorted) {
				if (StubServer.optInt(episode, "teacherId") == teacherId) {
					episodes.add(teacherEpisodeJson(episode, req.user));
				}
			}
			JsonObject result = new JsonObject();
			result.add("pageInfo", pageInfo(episodes.size()));
			result.add("list", pageOf(episodes, req));
			return StubServer.Reply.json(result);
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}/assistants", req -> {
			JsonObject episode = episode(req.intVar("episodeId"));
			return StubServer.Reply.json(episode.has("assistantIds") ? episode.get("assistantIds") : new JsonArray());
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}/downloads/users", req -> {
			JsonObject result = new JsonObject();
			result.add("datas", roomUsers(episode(req.intVar("episodeId"))));
			return StubServer.Reply.json(result);
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}/downloads/students", req -> {
			JsonArray users = roomUsers(episode(req.intVar("episodeId")));
			JsonObject result = new JsonObject();
			result.add("datas", StubServer.page(users, req.intParam("start", 0), req.intParam("len", 20)));
			return StubServer.Reply.json(result);
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}/downloads/meta", req -> {
			JsonObject episode = recorded(req.user, req.intVar("episodeId"));
			return StubServer.Reply.json(metaJson(episode));
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}/downloads/media", req -> {
			JsonObject episode = recorded(req.user, req.intVar("episodeId"));
			JsonObject media = episode.getAsJsonObject("media");
			int chunkId = req.intParam("chunkId", -1);
			String type = req.param("type");
			if ("cmd".equals(type) && chunkId >= 0 && chunkId < media.get("cmdChunkCount").getAsInt()) {
				return StubServer.Reply.bytes("text/plain; charset=UTF-8", cmdChunk(episode, chunkId));
			}
			if ("rtp".equals(type) && chunkId >= 0 && chunkId < media.get("rtpChunkCount").getAsInt()) {
				return StubServer.Reply.bytes("application/octet-stream", rtpChunk(episode, chunkId));
			}
			throw new StubServer.Fail(404);
		});

		// keynotes, strokes, chat, handouts, images
		server.route("GET", PREFIX + "/keynotes", req -> {
			JsonObject episode = episode(req.intParam("episodeId", 0));
			JsonObject keynote = keynote(StubServer.optInt(episode, "keynoteId"));
			JsonObject meta = new JsonObject();
			meta.addProperty("id", keynote.get("id").getAsInt());
			meta.addProperty("pageCount", keynote.get("pageCount").getAsInt());
			meta.addProperty("length", keynotePdf(keynote).length);
			return StubServer.Reply.json(meta);
		});
		server.route("GET", PREFIX + "/keynotes/{keynoteId}", req -> {
			JsonObject keynote = keynote(req.intVar("keynoteId"));
			if (!req.has("page")) {
				return StubServer.Reply.bytes("application/pdf", keynotePdf(keynote));
			}
			int page = req.intParam("page", 0);
			if (page < 0 || page >= keynote.get("pageCount").getAsInt()) {
				throw new StubServer.Fail(404);
			}
			return StubServer.Reply.bytes("image/png", StubServer.png(640, 480, pageColour(page)));
		});
		server.route("GET", PREFIX + "/strokes", req -> {
			JsonObject episode = episode(req.intParam("episodeId", 0));
			if (req.intParam("keynoteId", 0) != StubServer.optInt(episode, "keynoteId")) {
				return StubServer.Reply.json(new JsonArray());
			}
			long strokeId = req.has("strokeId") ? Long.parseLong(req.param("strokeId")) : Long.MAX_VALUE;
			return StubServer.Reply.json(pageStrokes(episode, req.intParam("pageNum", 0), strokeId));
		});
		server.route("GET", PREFIX + "/messages/latest", req -> {
			long before = req.has("messageId") ? Long.parseLong(req.param("messageId")) : 0;
			int num = req.intParam("num", 20);
			List<JsonObject> messages = roomMessages(req.intParam("roomId", 0));
			JsonArray page = new JsonArray();
			for (int i = messages.size() - 1; i >= 0 && page.size() < num; i--) {
				JsonObject message = messages.get(i);
				if (before <= 0 || message.get("id").getAsLong() < before) {
					page.add(message);
				}
			}
			return StubServer.Reply.json(page);
		});
		server.route("GET", PREFIX + "/materials/{materialId}", req -> {
			String materialId = req.var("materialId");
			for (JsonObject episode : sortedEpisodes()) {
				if (materialId.equals(StubServer.optString(episode, "materialId"))) {
					return StubServer.Reply.bytes("application/pdf",
							pdf(new String[] {"Handout " + materialId, "Episode " + episode.get("id").getAsInt()}));
				}
			}
			throw new StubServer.Fail(404);
		});
		server.publicRoute("GET", "/api/images/{imageId}", req -> {
			int width = Math.min(Math.max(req.intParam("width", 100), 1), 1000);
			int height = Math.min(Math.max(req.intParam("height", 100), 1), 1000);
			int rgb = 0x808080 | (req.var("imageId").hashCode() & 0x7f7f7f);
			return StubServer.Reply.bytes("image/png", StubServer.png(width, height, rgb));
		});

		// comments
		server.route("GET", PREFIX + "/episodes/{episodeId}/comments", req -> {
			int episodeId = episode(req.intVar("episodeId")).get("id").getAsInt();
			int me = req.user.get("id").getAsInt();
			List<JsonObject> comments = comments(episodeId);
			Collections.reverse(comments);
			JsonArray ordered = new JsonArray();
			for (JsonObject comment : comments) {
				if (comment.get("userId").getAsInt() == me) {
					ordered.add(commentJson(comment));
				}
			}
			for (JsonObject comment : comments) {
				if (comment.get("userId").getAsInt() != me) {
					ordered.add(commentJson(comment));
				}
			}
			JsonObject result = new JsonObject();
			result.add("list", pageOf(ordered, req));
			result.add("pageInfo", pageInfo(ordered.size()));
			return StubServer.Reply.json(result);
		});
		server.route("GET", PREFIX + "/episodes/{episodeId}/comments/my", req -> {
			JsonObject comment = myComment(episode(req.intVar("episodeId")).get("id").getAsInt(),
					req.user.get("id").getAsInt());
			if (comment == null) {
				throw new StubServer.Fail(404);
			}
			return StubServer.Reply.json(commentJson(comment));
		});
		server.route("POST", PREFIX + "/episodes/{episodeId}/comments", req -> {
			int episodeId = episode(req.intVar("episodeId")).get("id").getAsInt();
			JsonObject body = req.json().getAsJsonObject();
			double score = body.has("score") ? body.get("score").getAsDouble() : -1;
			if (score < 0 || score > 10) {
				throw new StubServer.Fail(400);
			}
			int me = req.user.get("id").getAsInt();
			JsonObject comment = myComment(episodeId, me);
			if (comment == null) {
				comment = new JsonObject();
				comment.addProperty("id", server.newId());
				comment.addProperty("episodeId", episodeId);
				comment.addProperty("userId", me);
				list("comments").add(comment);
			}
			comment.addProperty("score", (int) Math.round(score));
			comment.addProperty("comment", StubServer.optString(body, "comment") == null ? "" : body.get("comment").getAsString());
			comment.addProperty("createdTime", server.now());
			return StubServer.Reply.empty();
		});

		// orders and pay
		server.route("POST", PREFIX + "/orders", req -> {
			JsonObject lecture = lecture(req.intParam("lecture_id", 0));
			if (salesStatus(lecture) != 0) {
				throw new StubServer.Fail(403);
			}
			JsonObject order = new JsonObject();
			order.addProperty("id", server.newId());
			order.addProperty("userId", req.user.get("id").getAsInt());
			order.addProperty("lectureId", lecture.get("id").getAsInt());
			order.addProperty("price", lecture.get("price").getAsDouble());
			order.addProperty("paid", false);
			order.addProperty("createdTime", server.now());
			list("orders").add(order);
			JsonObject result = new JsonObject();
			result.addProperty("id", order.get("id").getAsInt());
			return StubServer.Reply.json(result);
		});
		server.route("GET", PREFIX + "/pay/ispaid", req -> StubServer.Reply.text(
				String.valueOf(takesPart(req.user, lecture(req.intParam("productId", 0))))));
		server.route("POST", PREFIX + "/pay/{lectureId}/freepay", req -> {
			JsonObject lecture = lecture(req.intVar("lectureId"));
			if (!lecture.has("free") || !lecture.get("free").getAsBoolean() || salesStatus(lecture) != 0) {
				throw new StubServer.Fail(403);
			}
			int me = req.user.get("id").getAsInt();
			JsonObject order = null;
			for (JsonElement e : list("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("userId").getAsInt() == me && o.get("lectureId").getAsInt() == lecture.get("id").getAsInt()
						&& !o.get("paid").getAsBoolean()) {
					order = o;
				}
			}
			if (order == null) {
				throw new StubServer.Fail(404);
			}
			order.addProperty("paid", true);
			return StubServer.Reply.empty();
		});
		server.route("POST", PREFIX + "/pay/mobile", req -> {
			JsonObject order = payableOrder(req);
			JsonObject lecture = lecture(order.get("lectureId").getAsInt());
			JsonObject alipay = truman().getAsJsonObject("pay").getAsJsonObject("alipay");
			Map<String, String> info = new TreeMap<String, String>();
			info.put("_input_charset", "utf-8");
			info.put("body", lecture.get("brief").getAsString());
			info.put("it_b_pay", "30m");
			info.put("notify_url", req.rootUrl() + "/android/sydw/pay/notify");
			info.put("out_trade_no", String.valueOf(order.get("id").getAsInt()));
			info.put("partner", alipay.get("partner").getAsString());
			info.put("payment_type", "1");
			info.put("seller_id", alipay.get("sellerId").getAsString());
			info.put("service", "mobile.securitypay.pay");
			info.put("subject", lecture.get("title").getAsString());
			info.put("total_fee", amount(order, req));
			JsonObject json = new JsonObject();
			for (Map.Entry<String, String> entry : info.entrySet()) {
				json.addProperty(entry.getKey(), entry.getValue());
			}
			// Unlike Alipay, whose sign types are RSA, RSA2 and MD5, this sign is a plain SHA-256
			// hex digest of the key-sorted params joined with '&', followed directly by the pay
			// key. An Alipay client that checks the sign would reject it.
			json.addProperty("sign", digest("SHA-256", joinParams(info) + alipay.get("key").getAsString()));
			json.addProperty("sign_type", "SHA256");
			return StubServer.Reply.json(json);
		});
		server.route("POST", PREFIX + "/pay/weixin", req -> {
			JsonObject order = payableOrder(req);
			JsonObject weixin = truman().getAsJsonObject("pay").getAsJsonObject("weixin");
			Map<String, String> info = new TreeMap<String, String>();
			info.put("appid", weixin.get("appId").getAsString());
			info.put("partnerid", weixin.get("partnerId").getAsString());
			// WeChat Pay issues the prepayid from its own unified order call. Here it is built
			// locally from the order id and the amount with its point removed, so order 7 at 12.50
			// gives "wx7x1250". The sign below follows WeChat's MD5 rule: sorted params, "&key=",
			// then upper case.
			info.put("prepayid", "wx" + order.get("id").getAsInt() + "x" + amount(order, req).replace(".", ""));
			info.put("package", "Sign=WXPay");
			info.put("noncestr", digest("MD5", order.get("id").getAsInt() + ":" + server.now()).substring(0, 16));
			info.put("timestamp", String.valueOf(server.now() / 1000));
			JsonObject json = new JsonObject();
			for (Map.Entry<String, String> entry : info.entrySet()) {
				json.addProperty(entry.getKey(), entry.getValue());
			}
			json.addProperty("sign", digest("MD5", joinParams(info) + "&key=" + weixin.get("key").getAsString())
					.toUpperCase(Locale.ROOT));
			return StubServer.Reply.json(json);
		});
		// The 302 does not go to UnionPay's gateway but to the page below on this server. amount()
		// runs here only so that a quantity below 1 still fails with 400; its result is not used.
		server.route("POST", PREFIX + "/pay/wap", req -> {
			JsonObject order = payableOrder(req);
			amount(order, req);
			return StubServer.Reply.status(302).header("Location",
					req.rootUrl() + "/android/sydw/pay/unionpay?orderId=" + order.get("id").getAsInt());
		});
		// Unlike UnionPay's gateway, this page takes no payment and never changes the order. It
		// only shows the order, its price and whether it is already paid, and links back with
		// result=success or fail from that flag. Only markOrderPaid or freepay can make the result
		// success.
		server.publicRoute("GET", PREFIX + "/pay/unionpay", req -> {
			JsonObject order = order(req.intParam("orderId", 0));
			JsonObject lecture = lecture(order.get("lectureId").getAsInt());
			String back = req.rootUrl() + "/android/sydw/pay/return?orderId=" + order.get("id").getAsInt() + "&result="
					+ (order.get("paid").getAsBoolean() ? "success" : "fail");
			return html("银联支付", "<p>订单 " + order.get("id").getAsInt() + "：" + escape(lecture.get("title").getAsString())
					+ "</p><p>金额 " + String.format(Locale.ROOT, "%.2f", order.get("price").getAsDouble()) + " 元</p>"
					+ "<p>" + (order.get("paid").getAsBoolean() ? "已支付" : "未支付") + "</p>"
					+ "<p><a href=\"" + back + "\">返回</a></p>");
		});
		server.publicRoute("GET", PREFIX + "/pay/return", req -> {
			JsonObject order = order(req.intParam("orderId", 0));
			return html("支付结果", "<p>" + (order.get("paid").getAsBoolean() ? "支付成功" : "支付未完成") + "</p>");
		});

		// gift address and logistics
		server.route("GET", PREFIX + "/orders/{orderId}/address", req -> {
			JsonObject order = myOrder(req, req.intVar("orderId"));
			if (order.has("address")) {
				return StubServer.Reply.json(order.get("address"));
			}
			// an order without an address offers the one given last on another order
			JsonObject last = null;
			for (JsonElement e : list("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("userId").getAsInt() == req.user.get("id").getAsInt() && o.has("address")) {
					last = o.getAsJsonObject("address");
				}
			}
			JsonObject address = last == null ? new JsonObject() : last.deepCopy();
			address.addProperty("userId", req.user.get("id").getAsInt());
			return StubServer.Reply.json(address);
		});
		server.route("POST", PREFIX + "/orders/{orderId}/address", req -> {
			JsonObject order = myOrder(req, req.intVar("orderId"));
			JsonObject body = req.json().getAsJsonObject();
			JsonObject address = new JsonObject();
			address.addProperty("userId", req.user.get("id").getAsInt());
			for (String field : new String[] {"name", "phone", "province", "city", "county", "address", "postcode"}) {
				String value = StubServer.optString(body, field);
				address.addProperty(field, value == null ? "" : value);
			}
			if (address.get("name").getAsString().isEmpty() || address.get("phone").getAsString().isEmpty()) {
				throw new StubServer.Fail(400);
			}
			order.add("address", address);
			shipment(order, address);
			return StubServer.Reply.empty();
		});

		// users and versions
		server.route("GET", "/android/users", req -> {
			JsonArray users = new JsonArray();
			for (int id : StubServer.ids(req.param("userIds"))) {
				JsonObject user = person(id);
				if (user != null) {
					users.add(user);
				}
			}
			return StubServer.Reply.json(users);
		});
		server.publicRoute("POST", "/android/users/ssologin", req -> {
			JsonObject user = server.sessionUser(StubServer.cookie(req, "auth"));
			if (user == null) {
				throw new StubServer.Fail(401);
			}
			return server.login(user, StubServer.Reply.json(server.userJson(user)));
		});
		// Stand-in for the partner sites' sign-in (QQ, Weibo, Renren are not rebuilt): the page of
		// getThirdPartyLoginUrl signs in the seeded partner account of the service ("users" with
		// "service") at once and leaves its "auth" cookie; a service with none leaves no cookie.
		server.publicRoute("GET", "/oauth/login", req -> {
			JsonObject user = null;
			for (JsonElement e : server.list("users")) {
				if (req.param("service").equals(StubServer.optString(e.getAsJsonObject(), "service"))) {
					user = e.getAsJsonObject();
				}
			}
			StubServer.Reply page = StubServer.Reply.bytes("text/html; charset=UTF-8",
					("<html><body>" + (user == null ? "没有账号" : "已登录") + "</body></html>").getBytes(StubServer.UTF8));
			return user == null ? page : server.login(user, "auth", page);
		});
		server.publicRoute("GET", PREFIX + "/apps", req -> {
			String envType = req.param("envType") == null ? "online" : req.param("envType");
			for (JsonElement e : list("apps")) {
				if (envType.equals(StubServer.optString(e.getAsJsonObject(), "envType"))) {
					return StubServer.Reply.json(e);
				}
			}
			throw new StubServer.Fail(404);
		});
	}

	// ------------------------------ store ------------------------------

	private JsonObject truman() {
		return server.truman();
	}

	private JsonArray list(String key) {
		if (!truman().has(key)) {
			truman().add(key, new JsonArray());
		}
		return truman().getAsJsonArray(key);
	}

	private JsonObject lecture(int id) {
		return found(StubServer.find(list("lectures"), "id", id));
	}

	private JsonObject episode(int id) {
		return found(StubServer.find(list("episodes"), "id", id));
	}

	private JsonObject keynote(int id) {
		return found(StubServer.find(list("keynotes"), "id", id));
	}

	private JsonObject order(int id) {
		return found(StubServer.find(list("orders"), "id", id));
	}

	private static JsonObject found(JsonObject object) {
		if (object == null) {
			throw new StubServer.Fail(404);
		}
		return object;
	}

	private static int intOr(JsonObject object, String field, int def) {
		return object.has(field) ? object.get(field).getAsInt() : def;
	}

	/**
	 * A seed time: minutes from the server start.
	 */
	private long time(JsonObject object, String field) {
		return server.startTime() + (long) (object.get(field).getAsDouble() * MINUTE);
	}

	private long startTime(JsonObject episode) {
		return time(episode, "startMinutes");
	}

	private long endTime(JsonObject episode) {
		return startTime(episode) + (long) (episode.get("durationMinutes").getAsDouble() * MINUTE);
	}

	private List<JsonObject> sortedEpisodes() {
		List<JsonObject> episodes = new ArrayList<JsonObject>();
		for (JsonElement e : list("episodes")) {
			episodes.add(e.getAsJsonObject());
		}
		Collections.sort(episodes, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(startTime(a), startTime(b));
			}
		});
		return episodes;
	}

	private List<JsonObject> lectureEpisodes(JsonObject lecture) {
		List<JsonObject> episodes = new ArrayList<JsonObject>();
		for (JsonObject episode : sortedEpisodes()) {
			if (contains(lecture.getAsJsonArray("episodeIds"), episode.get("id").getAsInt())) {
				episodes.add(episode);
			}
		}
		return episodes;
	}

	private List<JsonObject> episodeLectures(JsonObject episode) {
		List<JsonObject> lectures = new ArrayList<JsonObject>();
		for (JsonElement e : list("lectures")) {
			if (contains(e.getAsJsonObject().getAsJsonArray("episodeIds"), episode.get("id").getAsInt())) {
				lectures.add(e.getAsJsonObject());
			}
		}
		return lectures;
	}

	private static boolean contains(JsonArray ids, int id) {
		if (ids != null) {
			for (JsonElement e : ids) {
				if (e.getAsInt() == id) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------ who takes part ------------------------------

	private boolean takesPart(JsonObject user, JsonObject lecture) {
		if (user == null) {
			return false;
		}
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (order.get("userId").getAsInt() == user.get("id").getAsInt()
					&& order.get("lectureId").getAsInt() == lecture.get("id").getAsInt() && order.get("paid").getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	private boolean takesPartInEpisode(JsonObject user, JsonObject episode) {
		for (JsonObject lecture : episodeLectures(episode)) {
			if (takesPart(user, lecture)) {
				return true;
			}
		}
		return false;
	}

	private List<JsonObject> myLectures(JsonObject user) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : list("lectures")) {
			if (takesPart(user, e.getAsJsonObject())) {
				mine.add(e.getAsJsonObject());
			}
		}
		return mine;
	}

	/**
	 * The episode with its recording, for a user who takes part: 403 for others, 404 without a
	 * recording.
	 */
	private JsonObject recorded(JsonObject user, int episodeId) {
		JsonObject episode = episode(episodeId);
		if (!takesPartInEpisode(user, episode)) {
			throw new StubServer.Fail(403);
		}
		if (!episode.has("media") || server.now() < endTime(episode)) {
			throw new StubServer.Fail(404);
		}
		return episode;
	}

	private int studentCount(JsonObject lecture) {
		List<Integer> users = new ArrayList<Integer>();
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			int userId = order.get("userId").getAsInt();
			if (order.get("lectureId").getAsInt() == lecture.get("id").getAsInt() && order.get("paid").getAsBoolean()
					&& !users.contains(userId)) {
				users.add(userId);
			}
		}
		return StubServer.optInt(lecture, "otherStudents") + users.size();
	}

	private int episodeStudentCount(JsonObject episode) {
		int count = 0;
		for (JsonObject lecture : episodeLectures(episode)) {
			count += studentCount(lecture);
		}
		return count;
	}

	/**
	 * Everyone of the room: teacher, assistants, the users who take part and those who wrote in
	 * its chat.
	 */
	private JsonArray roomUsers(JsonObject episode) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(StubServer.optInt(episode, "teacherId"));
		if (episode.has("assistantIds")) {
			for (JsonElement e : episode.getAsJsonArray("assistantIds")) {
				ids.add(e.getAsInt());
			}
		}
		for (JsonElement e : server.list("users")) {
			if (takesPartInEpisode(e.getAsJsonObject(), episode)) {
				ids.add(e.getAsJsonObject().get("id").getAsInt());
			}
		}
		for (JsonObject message : roomMessages(episode.get("id").getAsInt())) {
			ids.add(message.get("userId").getAsInt());
		}
		JsonArray users = new JsonArray();
		List<Integer> added = new ArrayList<Integer>();
		for (int id : ids) {
			JsonObject person = person(id);
			if (person != null && !added.contains(id)) {
				added.add(id);
				users.add(person);
			}
		}
		return users;
	}

	/**
	 * {id, nickname} of a user, teacher or other person of the rooms, or null.
	 */
	private JsonObject person(int id) {
		JsonObject user = server.userById(id);
		String nickname = null;
		if (user != null) {
			nickname = StubServer.optString(user, "nickname");
		} else if (StubServer.find(list("teachers"), "id", id) != null) {
			nickname = StubServer.find(list("teachers"), "id", id).get("name").getAsString();
		} else if (StubServer.find(list("people"), "id", id) != null) {
			nickname = StubServer.find(list("people"), "id", id).get("nickname").getAsString();
		} else {
			return null;
		}
		JsonObject person = new JsonObject();
		person.addProperty("id", id);
		person.addProperty("nickname", nickname);
		return person;
	}

	// ------------------------------ lectures ------------------------------

	/**
	 * 2 before the sale starts, 1 after it ends or when no place is left, else 0.
	 */
	private int salesStatus(JsonObject lecture) {
		long now = server.now();
		if (now < time(lecture, "startSaleMinutes")) {
			return 2;
		}
		int limit = StubServer.optInt(lecture, "studentLimit");
		if (now > time(lecture, "stopSaleMinutes") || (limit > 0 && studentCount(lecture) >= limit)) {
			return 1;
		}
		return 0;
	}

	/**
	 * 0 before the first episode starts, 2 after the last one ends, 1 in between.
	 */
	private int playStatus(JsonObject lecture) {
		List<JsonObject> episodes = lectureEpisodes(lecture);
		long now = server.now();
		if (episodes.isEmpty() || now < startTime(episodes.get(0))) {
			return 0;
		}
		return now >= endTime(episodes.get(episodes.size() - 1)) ? 2 : 1;
	}

	private JsonObject lectureJson(JsonObject lecture, JsonObject user) {
		List<JsonObject> episodes = lectureEpisodes(lecture);
		long now = server.now();
		int finished = 0;
		JsonArray episodeArray = new JsonArray();
		for (JsonObject episode : episodes) {
			if (now >= endTime(episode)) {
				finished++;
			}
			episodeArray.add(episodeJson(episode, user));
		}
		JsonArray teachers = new JsonArray();
		if (lecture.has("teacherIds")) {
			for (JsonElement id : lecture.getAsJsonArray("teacherIds")) {
				teachers.add(teacherJson(id.getAsInt()));
			}
		}
		int studentCount = studentCount(lecture);
		int limit = StubServer.optInt(lecture, "studentLimit");
		JsonObject json = new JsonObject();
		json.addProperty("id", lecture.get("id").getAsInt());
		json.addProperty("title", lecture.get("title").getAsString());
		json.addProperty("brief", lecture.get("brief").getAsString());
		json.addProperty("classHours", episodes.size());
		json.addProperty("desc", lecture.get("desc").getAsString());
		json.addProperty("startSaleTime", time(lecture, "startSaleMinutes"));
		json.addProperty("stopSaleTime", time(lecture, "stopSaleMinutes"));
		json.addProperty("price", lecture.get("price").getAsDouble());
		json.addProperty("free", lecture.has("free") && lecture.get("free").getAsBoolean());
		json.addProperty("paid", takesPart(user, lecture));
		json.addProperty("hasAddress", lecture.has("hasAddress") && lecture.get("hasAddress").getAsBoolean());
		json.addProperty("salesStatus", salesStatus(lecture));
		long start = episodes.isEmpty() ? 0 : startTime(episodes.get(0));
		long end = episodes.isEmpty() ? 0 : endTime(episodes.get(episodes.size() - 1));
		json.addProperty("startTime", start);
		json.addProperty("endTime", end);
		json.addProperty("tutoringStartTime", start);
		json.addProperty("tutoringEndTime", end);
		json.addProperty("availableCount", limit > 0 ? Math.max(0, limit - studentCount) : 0);
		json.addProperty("studentCount", studentCount);
		json.addProperty("studentLimit", limit);
		json.addProperty("status", intOr(lecture, "status", 1));
		json.addProperty("playStatus", playStatus(lecture));
		json.addProperty("playProgress", episodes.isEmpty() ? 0f : (float) finished / episodes.size());
		json.add("teachers", teachers);
		json.add("episodes", episodeArray);
		return json;
	}

	private boolean matches(JsonObject lecture, String q) {
		if (q.isEmpty()) {
			return true;
		}
		List<String> texts = new ArrayList<String>();
		texts.add(lecture.get("title").getAsString());
		texts.add(lecture.get("brief").getAsString());
		if (lecture.has("teacherIds")) {
			for (JsonElement id : lecture.getAsJsonArray("teacherIds")) {
				texts.add(teacherJson(id.getAsInt()).get("name").getAsString());
			}
		}
		for (String text : texts) {
			if (text.toLowerCase(Locale.ROOT).contains(q)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject teacherJson(int id) {
		JsonObject teacher = StubServer.find(list("teachers"), "id", id);
		return teacher == null ? new JsonObject() : teacher;
	}

	// ------------------------------ episodes ------------------------------

	/**
	 * 1 while the room is open (from ROOM_OPEN_MS before the start to the end), 3 once over with
	 * a recording, 2 over without one, 0 before the room opens.
	 */
	private int episodeStatus(JsonObject episode) {
		long now = server.now();
		if (now < startTime(episode) - ROOM_OPEN_MS) {
			return 0;
		}
		if (now < endTime(episode)) {
			return 1;
		}
		return episode.has("media") ? 3 : 2;
	}

	private boolean inFilter(JsonObject episode, String filter) {
		boolean over = server.now() >= endTime(episode);
		if ("live".equals(filter)) {
			return !over;
		}
		if ("replay".equals(filter)) {
			return over;
		}
		return true;
	}

	private JsonObject episodeJson(JsonObject episode, JsonObject user) {
		long now = server.now();
		int id = episode.get("id").getAsInt();
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("title", episode.get("title").getAsString());
		json.addProperty("name", StubServer.optString(episode, "name") == null ? episode.get("title").getAsString()
				: episode.get("name").getAsString());
		json.addProperty("status", episodeStatus(episode));
		json.addProperty("playStatus", now < startTime(episode) ? 0 : now < endTime(episode) ? 1 : 2);
		json.addProperty("startTime", startTime(episode));
		json.addProperty("endTime", endTime(episode));
		json.addProperty("materialId", StubServer.optString(episode, "materialId"));
		json.addProperty("offlineSize", episode.has("media") ? offlineSize(episode) : 0f);
		json.add("teacher", teacherJson(StubServer.optInt(episode, "teacherId")));
		json.add("commentStat", commentStat(id, user));
		JsonArray belongs = new JsonArray();
		for (JsonObject lecture : episodeLectures(episode)) {
			JsonObject belong = new JsonObject();
			belong.addProperty("id", lecture.get("id").getAsInt());
			belong.addProperty("name", lecture.get("title").getAsString());
			belongs.add(belong);
		}
		json.add("belongs", belongs);
		if (user != null && takesPartInEpisode(user, episode)) {
			int userId = user.get("id").getAsInt();
			JsonObject ticket = new JsonObject();
			ticket.addProperty("episodeId", id);
			ticket.addProperty("roomId", id);
			ticket.addProperty("userId", userId);
			ticket.addProperty("sign", digest("SHA-256", userId + ":" + id + ":" + server.startTime()));
			json.add("ticket", ticket);
		}
		return json;
	}

	private JsonObject teacherEpisodeJson(JsonObject episode, JsonObject user) {
		int id = episode.get("id").getAsInt();
		JsonObject json = new JsonObject();
		json.addProperty("title", episode.get("title").getAsString());
		json.addProperty("materialId", StubServer.optString(episode, "materialId"));
		json.addProperty("status", episodeStatus(episode));
		json.addProperty("id", id);
		json.addProperty("enterRoomTimeInterval", (int) (ROOM_OPEN_MS / 1000));
		json.addProperty("startTime", startTime(episode));
		json.addProperty("endTime", endTime(episode));
		json.addProperty("courseId", 100);
		json.addProperty("studentCount", episodeStudentCount(episode));
		json.addProperty("offlineSize", episode.has("media") ? (int) Math.ceil(offlineSize(episode)) : 0);
		json.add("teacher", teacherJson(StubServer.optInt(episode, "teacherId")));
		json.add("commentStat", commentStat(id, user));
		return json;
	}

	private JsonObject metaJson(JsonObject episode) {
		JsonObject media = episode.getAsJsonObject("media");
		JsonObject keynote = keynote(StubServer.optInt(episode, "keynoteId"));
		JsonObject original = new JsonObject();
		original.addProperty("durationMs", media.get("durationMs").getAsLong());
		original.addProperty("cmdChunkCount", media.get("cmdChunkCount").getAsInt());
		original.addProperty("rtpChunkCount", media.get("rtpChunkCount").getAsInt());
		original.addProperty("startTimeMs", startTime(episode));
		// the room's teacher, whom the replay engine reports in its room info
		JsonObject teacher = teacherJson(StubServer.optInt(episode, "teacherId"));
		original.addProperty("teacherId", StubServer.optInt(episode, "teacherId"));
		original.addProperty("teacherName", StubServer.optString(teacher, "name"));
		JsonObject meta = new JsonObject();
		meta.addProperty("id", episode.get("id").getAsInt());
		meta.addProperty("originalMeta", original.toString());
		meta.addProperty("startTimeMs", startTime(episode));
		meta.addProperty("durationMs", media.get("durationMs").getAsLong());
		meta.addProperty("cmdChunkCount", media.get("cmdChunkCount").getAsInt());
		meta.addProperty("rtpChunkCount", media.get("rtpChunkCount").getAsInt());
		meta.addProperty("keynoteId", keynote.get("id").getAsInt());
		meta.addProperty("pageCount", keynote.get("pageCount").getAsInt());
		meta.addProperty("offlineSize", offlineSize(episode));
		meta.addProperty("dataVersion", 1);
		return meta;
	}

	/**
	 * Megabytes of the cmd and rtp chunks.
	 */
	private float offlineSize(JsonObject episode) {
		JsonObject media = episode.getAsJsonObject("media");
		long bytes = 0;
		for (int i = 0; i < media.get("cmdChunkCount").getAsInt(); i++) {
			bytes += cmdChunk(episode, i).length;
		}
		bytes += (long) media.get("rtpChunkCount").getAsInt() * RTP_CHUNK_BYTES;
		return bytes / (1024f * 1024f);
	}

	// ------------------------------ recording ------------------------------

	/**
	 * The commands of the script, each {at, line}, in order; stroke ids are episodeId * 1000 + n
	 * and chat message ids episodeId * 1000 + 500 + n.
	 */
	private List<Object[]> commands(JsonObject episode) {
		int episodeId = episode.get("id").getAsInt();
		int keynoteId = StubServer.optInt(episode, "keynoteId");
		List<Object[]> commands = new ArrayList<Object[]>();
		long lastStrokeId = 0;
		int strokes = 0;
		int chats = 0;
		for (JsonElement e : episode.getAsJsonArray("script")) {
			JsonObject entry = e.getAsJsonObject();
			long at = entry.get("at").getAsLong();
			String line;
			if (entry.has("page")) {
				line = "page " + keynoteId + " " + entry.get("page").getAsInt() + " " + lastStrokeId;
			} else if (entry.has("stroke")) {
				lastStrokeId = episodeId * 1000L + (++strokes);
				StringBuilder points = new StringBuilder("stroke " + lastStrokeId);
				for (JsonElement point : entry.getAsJsonArray("stroke")) {
					points.append(' ').append(point.getAsJsonArray().get(0).getAsFloat()).append(',')
							.append(point.getAsJsonArray().get(1).getAsFloat());
				}
				line = points.toString();
			} else if (entry.has("erase")) {
				line = "erase";
			} else {
				JsonObject chat = entry.getAsJsonObject("chat");
				line = "chat " + (episodeId * 1000L + 500 + (++chats)) + " " + chat.get("userId").getAsInt() + " "
						+ intOr(chat, "type", 0) + " " + chat.get("content").getAsString().replace('\n', ' ');
			}
			commands.add(new Object[] {at, line});
		}
		return commands;
	}

	/**
	 * Chunk n holds the commands of [n * durationMs / count, (n + 1) * durationMs / count).
	 */
	private byte[] cmdChunk(JsonObject episode, int chunkId) {
		JsonObject media = episode.getAsJsonObject("media");
		long duration = media.get("durationMs").getAsLong();
		int count = media.get("cmdChunkCount").getAsInt();
		long from = chunkId * duration / count;
		long to = (chunkId + 1) * duration / count;
		StringBuilder text = new StringBuilder();
		for (Object[] command : commands(episode)) {
			long at = (Long) command[0];
			if (at >= from && (at < to || (chunkId == count - 1 && at <= duration))) {
				text.append(at).append(' ').append(command[1]).append('\n');
			}
		}
		if (text.length() == 0) {
			// an empty body would be no file; a chunk without commands is one blank line
			text.append('\n');
		}
		return text.toString().getBytes(StubServer.UTF8);
	}

	/**
	 * The sound, which nothing here plays: filler bytes.
	 */
	private byte[] rtpChunk(JsonObject episode, int chunkId) {
		byte[] bytes = new byte[RTP_CHUNK_BYTES];
		int seed = episode.get("id").getAsInt() * 31 + chunkId;
		for (int i = 0; i < bytes.length; i++) {
			seed = seed * 1103515245 + 12345;
			bytes[i] = (byte) (seed >>> 16);
		}
		return bytes;
	}

	/**
	 * The strokes on the page once stroke strokeId was drawn (all of the recording for
	 * Long.MAX_VALUE; an erase clears the page it happens on).
	 */
	private JsonArray pageStrokes(JsonObject episode, int pageNum, long strokeId) {
		List<JsonObject> onPage = new ArrayList<JsonObject>();
		if (episode.has("script")) {
			int page = 0;
			for (Object[] command : commands(episode)) {
				String[] parts = ((String) command[1]).split(" ");
				if (parts[0].equals("page")) {
					page = Integer.parseInt(parts[2]);
				} else if (parts[0].equals("erase") && page == pageNum) {
					onPage.clear();
				} else if (parts[0].equals("stroke")) {
					long id = Long.parseLong(parts[1]);
					if (id > strokeId) {
						break;
					}
					if (page == pageNum) {
						JsonArray points = new JsonArray();
						for (int i = 2; i < parts.length; i++) {
							String[] xy = parts[i].split(",");
							JsonObject point = new JsonObject();
							point.addProperty("x", Float.parseFloat(xy[0]));
							point.addProperty("y", Float.parseFloat(xy[1]));
							points.add(point);
						}
						JsonObject content = new JsonObject();
						content.add("points", points);
						JsonObject stroke = new JsonObject();
						stroke.addProperty("id", id);
						stroke.addProperty("content", content.toString());
						onPage.add(stroke);
					}
					if (id == strokeId) {
						break;
					}
				}
			}
		}
		JsonArray strokes = new JsonArray();
		for (JsonObject stroke : onPage) {
			strokes.add(stroke);
		}
		return strokes;
	}

	/**
	 * The messages of a room, oldest first: those kept in "chats" and the chat of the recording of
	 * the episode with that id.
	 */
	private List<JsonObject> roomMessages(int roomId) {
		List<JsonObject> messages = new ArrayList<JsonObject>();
		for (JsonElement e : list("chats")) {
			JsonObject chat = e.getAsJsonObject();
			if (chat.get("roomId").getAsInt() == roomId) {
				messages.add(message(chat.get("id").getAsLong(), chat.get("userId").getAsInt(),
						intOr(chat, "messageType", 0), chat.get("content").getAsString()));
			}
		}
		JsonObject episode = StubServer.find(list("episodes"), "id", roomId);
		if (episode != null && episode.has("script") && server.now() >= endTime(episode)) {
			for (Object[] command : commands(episode)) {
				String[] parts = ((String) command[1]).split(" ", 5);
				if (parts[0].equals("chat")) {
					messages.add(message(Long.parseLong(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
							parts.length > 4 ? parts[4] : ""));
				}
			}
		}
		Collections.sort(messages, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong());
			}
		});
		return messages;
	}

	private static JsonObject message(long id, int userId, int messageType, String content) {
		JsonObject message = new JsonObject();
		message.addProperty("id", id);
		message.addProperty("userId", userId);
		message.addProperty("messageType", messageType);
		message.addProperty("content", content);
		return message;
	}

	// ------------------------------ comments ------------------------------

	private List<JsonObject> comments(int episodeId) {
		List<JsonObject> comments = new ArrayList<JsonObject>();
		for (JsonElement e : list("comments")) {
			if (e.getAsJsonObject().get("episodeId").getAsInt() == episodeId) {
				comments.add(e.getAsJsonObject());
			}
		}
		Collections.sort(comments, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(createdTime(a), createdTime(b));
			}
		});
		return comments;
	}

	private long createdTime(JsonObject comment) {
		return comment.has("createdTime") ? comment.get("createdTime").getAsLong() : time(comment, "createdMinutes");
	}

	private JsonObject myComment(int episodeId, int userId) {
		for (JsonObject comment : comments(episodeId)) {
			if (comment.get("userId").getAsInt() == userId) {
				return comment;
			}
		}
		return null;
	}

	private JsonObject commentJson(JsonObject comment) {
		JsonObject json = new JsonObject();
		json.addProperty("id", comment.get("id").getAsInt());
		json.addProperty("createdTime", createdTime(comment));
		json.addProperty("permit", true);
		json.addProperty("userId", comment.get("userId").getAsInt());
		json.addProperty("score", comment.get("score").getAsInt());
		json.addProperty("episodeId", comment.get("episodeId").getAsInt());
		json.addProperty("comment", comment.get("comment").getAsString());
		return json;
	}

	private JsonObject commentStat(int episodeId, JsonObject user) {
		List<JsonObject> comments = comments(episodeId);
		int sum = 0;
		int myScore = 0;
		for (JsonObject comment : comments) {
			sum += comment.get("score").getAsInt();
			if (user != null && comment.get("userId").getAsInt() == user.get("id").getAsInt()) {
				myScore = comment.get("score").getAsInt();
			}
		}
		JsonObject stat = new JsonObject();
		stat.addProperty("count", comments.size());
		stat.addProperty("avgScore", comments.isEmpty() ? 0 : Math.round(sum * 10.0 / comments.size()) / 10.0);
		stat.addProperty("myScore", myScore);
		stat.addProperty("episodeId", episodeId);
		return stat;
	}

	// ------------------------------ orders ------------------------------

	private JsonObject myOrder(StubServer.Request req, int orderId) {
		JsonObject order = order(orderId);
		if (order.get("userId").getAsInt() != req.user.get("id").getAsInt()) {
			throw new StubServer.Fail(404);
		}
		return order;
	}

	/**
	 * The unpaid order of the user named by orderId, for the lecture named by productId.
	 */
	private JsonObject payableOrder(StubServer.Request req) {
		JsonObject order = myOrder(req, req.intParam("orderId", 0));
		if (order.get("lectureId").getAsInt() != req.intParam("productId", 0)) {
			throw new StubServer.Fail(400);
		}
		if (order.get("paid").getAsBoolean()) {
			throw new StubServer.Fail(409);
		}
		return order;
	}

	/**
	 * The order's price times the quantity sent, as "0.00".
	 */
	private static String amount(JsonObject order, StubServer.Request req) {
		int quantity = req.intParam("quantity", 1);
		if (quantity < 1) {
			throw new StubServer.Fail(400);
		}
		return String.format(Locale.ROOT, "%.2f", order.get("price").getAsDouble() * quantity);
	}

	/**
	 * The shipment of the order's gift, listed in the user's logistics: made with the address,
	 * or given the new address while not yet sent.
	 */
	private void shipment(JsonObject order, JsonObject address) {
		JsonObject item = null;
		for (JsonElement e : server.list("logistics")) {
			if (e.getAsJsonObject().get("orderId").getAsInt() == order.get("id").getAsInt()) {
				item = e.getAsJsonObject();
			}
		}
		if (item == null) {
			item = new JsonObject();
			item.addProperty("userId", order.get("userId").getAsInt());
			item.addProperty("orderId", order.get("id").getAsInt());
			item.addProperty("lectureName", lecture(order.get("lectureId").getAsInt()).get("title").getAsString());
			item.addProperty("logisticsCompany", "");
			item.addProperty("logisticsOrderId", "");
			item.addProperty("delivered", false);
			item.add("steps", new JsonArray());
			server.list("logistics").add(item);
		} else if (!StubServer.optString(item, "logisticsOrderId").isEmpty()) {
			throw new StubServer.Fail(409);
		}
		for (String field : new String[] {"name", "phone", "province", "city", "county", "address", "postcode"}) {
			item.add(field, address.get(field));
		}
	}

	// ------------------------------ replies ------------------------------

	private static StubServer.Reply listReply(JsonArray list) {
		JsonObject result = new JsonObject();
		result.add("list", list);
		return StubServer.Reply.json(result);
	}

	/**
	 * The page asked by toPage (or page) and pageSize, counted from 0.
	 */
	private static JsonArray pageOf(JsonArray all, StubServer.Request req) {
		int page = req.has("toPage") ? req.intParam("toPage", 0) : req.intParam("page", 0);
		int size = req.intParam("pageSize", 20);
		if (page < 0 || size < 1) {
			throw new StubServer.Fail(400);
		}
		return StubServer.page(all, page * size, size);
	}

	private static JsonObject pageInfo(int total) {
		JsonObject pageInfo = new JsonObject();
		pageInfo.addProperty("totalItem", total);
		return pageInfo;
	}

	private static StubServer.Reply html(String title, String body) {
		return StubServer.Reply.bytes("text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
				+ title + "</title></head><body>" + body + "</body></html>").getBytes(StubServer.UTF8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String joinParams(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return text.toString();
	}

	static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StubServer.UTF8));
			return String.format("%0" + (hash.length * 2) + "x", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------ files ------------------------------

	private static int pageColour(int page) {
		int[] colours = {0xfff3c4, 0xd7ecff, 0xdaf5d5, 0xf8dbe9, 0xe7e0fb};
		return colours[page % colours.length];
	}

	private byte[] keynotePdf(JsonObject keynote) {
		int pageCount = keynote.get("pageCount").getAsInt();
		String[] pages = new String[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = "Keynote " + keynote.get("id").getAsInt() + " - page " + (i + 1) + " / " + pageCount;
		}
		return pdf(pages);
	}

	/**
	 * A PDF of A4 landscape pages, each with a frame and one line of text (ASCII; other
	 * characters become '?').
	 */
	static byte[] pdf(String[] pageTexts) {
		int n = pageTexts.length;
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < n; i++) {
			StringBuilder text = new StringBuilder();
			for (char c : pageTexts[i].toCharArray()) {
				text.append(c < 32 || c > 126 ? '?' : c == '(' || c == ')' || c == '\\' ? "\\" + c : String.valueOf(c));
			}
			String stream = "0.2 0.4 0.8 RG 4 w 40 40 762 515 re S BT /F1 36 Tf 80 300 Td (" + text + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StubServer.UTF8);
	}
}
