/*
 * Part of the stand-in server (stubs/server, test sources only): the routes of the practice side
 * (uni) and of the common framework: account and registration, course sets and courses, keypoint
 * trees, exercises with their answers and computed reports, solutions, notes, mock exams (mkds),
 * messages, settings, banners, versions, logistics, images and formula images.
 *
 * Seed data (data.json): users, phases, courseSets, courses, quizzes, schools, keypoints (a tree per
 * course; "content" is the keypoint detail), keypointTrees (textbook editions), tags, materials,
 * questions (with "answer", "solution", "keypointIds", "tagIds", "year", "quizType", "difficulty"),
 * labels, papers, sprints, mkds (times kept relative to the server start: "startMinutes",
 * "durationMinutes"), messages (userId 0 = every user), notifications, version, banners,
 * launcherAds, appRecommendations, logistics, lotteryCards, collects, products (membership: the
 * durations of one product share its id).
 * What the requests add lives in the same store: exercises (with their reports), answers (the
 * latest answer of a user to a question), errors, notes, mkdsEnrollments, messageStates,
 * userKeypointTrees, verifications, feedbacks, stats, productOrders (unpaid; markProductOrderPaid
 * is for test code only). No SMS can be sent: a verification code is
 * printed on stdout and kept in "verifications", where test code reads it.
 */
package com.vallenix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.vallenix.stubserver.StubServer.Fail;
import com.vallenix.stubserver.StubServer.Reply;
import com.vallenix.stubserver.StubServer.Request;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static com.vallenix.stubserver.StubServer.find;
import static com.vallenix.stubserver.StubServer.optInt;
import static com.vallenix.stubserver.StubServer.optString;

public class UniRoutes {

	private static final int STATUS_ANSWERING = 0;
	private static final int STATUS_FINISHED = 1;
	private static final int STATUS_UNFINISHED = 3;

	private static final int SHEET_PAPER = 1;
	private static final int SHEET_TEMPLATE = 2;
	private static final int SHEET_KEYPOINT = 3;
	private static final int SHEET_ERROR = 4;

	private static final int REPORT_CORRECT = 1;
	private static final int REPORT_WRONG = -1;
	private static final int REPORT_NO_ANSWER = 10;

	private static final int DEFAULT_LIMIT = 5;
	private static final long CODE_INTERVAL = 60 * 1000L;
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;

	private static final String[] SET_VERSION_KEYS = {"global", "swc", "message", "s"};
	private static final String[] COURSE_VERSION_KEYS = {"global", "home_menu", "lc", "la", "c", "e", "n", "op", "k"};

	private final StubServer server;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	UniRoutes(StubServer server) {
		this.server = server;
		String p = "/android/{prefix}";
		String c = "/android/courses/{courseId}";

		// account and registration
		server.publicRoute("POST", "/android/users/login", this::login);
		server.route("GET", "/android/users/password", this::hasPassword);
		server.route("POST", "/android/users/password", this::editPassword);
		server.publicRoute("POST", "/android/users/password/reset", this::resetPassword);
		server.route("POST", "/android/users/settings", this::updateSettings);
		server.route("GET", "/android/users/phases", this::listPhases);
		server.route("GET", "/android/users/info", this::userInfo);
		server.publicRoute("GET", "/android/register/phone", this::checkPhone);
		server.publicRoute("POST", "/android/register/verification", this::sendVerification);
		server.publicRoute("POST", "/android/register/verification/check", this::checkVerification);
		server.publicRoute("POST", "/android/register/mobile", this::registerMobile);

		// misc
		server.publicRoute("GET", "/android/time", req -> Reply.text(String.valueOf(server.now())));
		server.publicRoute("POST", "/android/stats", this::stat);
		server.route("POST", "/android/feedbacks", this::feedback);
		server.publicRoute("GET", "/android/apps/recommendations", this::appRecommendations);
		server.route("GET", "/android/search/questions", this::search);
		server.route("POST", "/android/images", this::uploadImage);
		server.publicRoute("GET", "/android/images/{imageId}", this::image);
		server.publicRoute("GET", "/android/formulas", this::formula);
		server.route("GET", "/android/quizzes/{quizId}/courses", this::quizCourses);
		server.route("GET", "/android/lottery-cards", this::lotteryCards);
		server.route("GET", "/android/lottery/share-info", this::lotteryShareInfo);
		server.publicRoute("GET", "/web/intro", req -> page("产品介绍"));
		server.publicRoute("GET", "/web/copyright", req -> page("版权声明"));

		// course set
		server.publicRoute("GET", p + "/course-sets", this::courseSets);
		server.publicRoute("GET", p + "/versions", this::version);
		server.route("GET", p + "/users/{userId}", this::courseSetUser);
		server.route("GET", p + "/cache-versions", this::cacheVersions);
		server.route("POST", p + "/courses/{courseId}/switch", this::courseSwitch);
		server.route("GET", p + "/switches", this::courseSetSwitches);
		server.route("GET", p + "/messages/merged", this::mergedMessage);
		server.publicRoute("GET", p + "/banners", req -> adList(req, "banners"));
		server.publicRoute("GET", p + "/ads/launcher", req -> adList(req, "launcherAds"));
		server.publicRoute("GET", p + "/lottery-cards/apply", req -> page("领取奖品"));
		server.route("GET", p + "/mkds/current", this::mkdsCurrent);
		server.route("GET", p + "/mkds/history", this::mkdsHistory);
		server.route("GET", p + "/mkds/{mkdsId}", this::mkdsInfo);
		server.route("GET", p + "/mkds/{mkdsId}/exercise", this::mkdsExercise);
		server.route("POST", p + "/mkds/{mkdsId}/enroll", this::mkdsEnroll);
		server.route("POST", p + "/mkds/{mkdsId}/exercises/{exerciseId}/incr", this::mkdsIncr);
		server.publicRoute("GET", p + "/ranks/tiba", req -> page("做题排行"));
		server.publicRoute("GET", p + "/ranks/xueba", req -> page("正确率排行"));
		server.publicRoute("GET", p + "/download", req -> page("下载"));
		server.route("GET", p + "/quiz-range", this::quizRange);
		server.route("POST", p + "/quiz-range", this::updateQuizRange);
		server.route("POST", p + "/users/quiz", this::updateQuiz);
		server.route("GET", p + "/quizzes", this::quizzes);
		server.route("GET", p + "/schools", this::schools);
		server.route("GET", p + "/messages", this::userMessages);
		server.route("DELETE", p + "/messages", this::deleteMessages);
		server.route("GET", p + "/messages/{messageId}", this::message);
		server.route("GET", p + "/keypoint-trees", this::keypointTrees);
		server.route("POST", p + "/keypoint-trees", this::setKeypointTrees);
		server.route("GET", p + "/keypoints/optional/count", this::optionalKeypointCount);
		server.route("GET", p + "/exercises/exist", this::exercisesExist);
		server.route("POST", p + "/users/data/clear", this::clearData);
		server.route("GET", p + "/lock-screen/questions", this::lockScreenQuestions);
		server.route("GET", p + "/order/address/my", this::logistics);
		server.route("GET", p + "/order/logistics/{orderId}", this::logisticsDetail);
		server.route("GET", p + "/products", req -> Reply.json(server.list("products")));
		server.route("POST", p + "/orders/alipay", this::alipayOrder);

		// course
		server.route("GET", c + "/users/{userId}", this::courseUser);
		server.route("GET", c + "/home-menu", this::homeMenu);
		server.route("GET", c + "/categories", this::categories);
		server.route("GET", c + "/categories/{categoryId}/history", this::history);
		server.route("GET", c + "/categories/{categoryId}/exercises/{kind}", this::listExercises);
		server.route("GET", c + "/labels/{labelId}/exercises/paper", this::listLabelPapers);
		server.route("GET", c + "/sprints/{sprintId}/exercises/paper", this::listSprintPapers);
		server.route("GET", c + "/users/{userId}/categories/{categoryId}/report", this::categoryReport);
		server.route("GET", c + "/users/{userId}/report", this::userReport);
		server.route("GET", c + "/users/{userId}/report/meta", this::userReportMeta);
		server.route("POST", c + "/exercises", this::createExercise);
		server.route("GET", c + "/exercises/{exerciseId}", this::getExercise);
		server.route("POST", c + "/exercises/{exerciseId}/incr", this::incrExercise);
		server.route("POST", c + "/exercises/{exerciseId}/submit", this::submitExercise);
		server.route("GET", c + "/exercises/{exerciseId}/report", this::exerciseReport);
		server.route("GET", c + "/exercises/{exerciseId}/question-types", this::questionTypes);
		server.route("GET", c + "/keypoints/{keypointId}", this::keypointDetail);
		server.route("GET", c + "/tags/{tagId}", this::tag);
		server.route("GET", c + "/solutions", this::solutions);
		server.route("GET", c + "/user-answers", this::userAnswers);
		server.route("GET", c + "/giants/question-ids", this::giantQuestionIds);
		server.route("DELETE", c + "/errors/{questionId}", this::deleteError);
		server.route("GET", c + "/notes", this::listNotes);
		server.route("POST", c + "/notes", this::addNote);
		server.route("PUT", c + "/notes/{noteId}", this::editNote);
		server.route("DELETE", c + "/notes/{noteId}", this::deleteNote);
		server.route("GET", c + "/notes/sync", this::syncNotes);
		server.route("GET", c + "/collects", this::listCollects);
		server.route("POST", c + "/collects/{questionId}", this::addCollect);
		server.route("DELETE", c + "/collects/{questionId}", this::deleteCollect);
		server.publicRoute("GET", c + "/reports/shares/{sharedId}/image", req -> png(300, 200, 0x3c8dde));
		server.route("GET", c + "/questions/out-of-range", this::outOfRange);
		server.route("GET", c + "/share-info", this::shareInfo);
		server.route("GET", c + "/question-metas", this::questionMetas);
		server.route("GET", c + "/mkds/{mkdsId}/exercise", this::mkdsExercise);
		server.route("GET", c + "/mkds/{mkdsId}/report", this::mkdsReport);
		server.route("POST", c + "/lottery-cards/giveup", this::giveupLotteryCard);
	}

	// ------------------------------ account ------------------------------

	private Reply login(Request req) {
		String account = req.has("email") ? req.param("email") : req.param("phone");
		JsonObject user = account == null ? null : server.findUser(account);
		if (user == null || !server.decrypt(req.param("password")).equals(optString(user, "password"))) {
			throw new Fail(401);
		}
		return server.login(user, Reply.json(server.userJson(user)));
	}

	private Reply hasPassword(Request req) {
		String password = optString(req.user, "password");
		return password == null || password.isEmpty() ? Reply.status(404) : Reply.empty();
	}

	private Reply editPassword(Request req) {
		String current = optString(req.user, "password");
		if (current != null && !current.isEmpty()) {
			if (!req.has("oldPassword") || !server.decrypt(req.param("oldPassword")).equals(current)) {
				throw new Fail(401);
			}
		}
		req.user.addProperty("password", newPassword(req.param("password")));
		return Reply.empty();
	}

	/**
	 * A new password, 6 to 32 characters as the app's form checks it; 400 otherwise.
	 */
	private String newPassword(String encrypted) {
		String password = server.decrypt(encrypted);
		if (password.length() < 6 || password.length() > 32) {
			throw new Fail(400);
		}
		return password;
	}

	private Reply resetPassword(Request req) {
		JsonObject user = server.findUser(String.valueOf(req.param("phone")));
		if (user == null) {
			throw new Fail(404);
		}
		checkCode(req.param("phone"), req.param("code"));
		user.addProperty("password", newPassword(req.param("password")));
		return Reply.empty();
	}

	/**
	 * Sets the nickname (403 when not allowed, 409 when another user has it) and, when sent, the
	 * schools (0 leaves a school unset).
	 */
	private Reply updateSettings(Request req) {
		String nickname = req.param("nickname");
		if (nickname != null) {
			nickname = nickname.trim();
			for (JsonElement forbidden : server.list("forbiddenNicknames")) {
				if (nickname.isEmpty() || nickname.contains(forbidden.getAsString())) {
					throw new Fail(403);
				}
			}
			for (JsonObject other : objects("users")) {
				if (other != req.user && nickname.equals(optString(other, "nickname"))) {
					throw new Fail(409);
				}
			}
			req.user.addProperty("nickname", nickname);
		}
		for (String school : new String[] {"gaozhongSchoolId", "chuzhongSchoolId"}) {
			if (req.has(school)) {
				int id = req.intParam(school, 0);
				if (id != 0 && find(server.list("schools"), "id", id) == null) {
					throw new Fail(400);
				}
				req.user.addProperty(school, id);
			}
		}
		return Reply.empty();
	}

	private Reply listPhases(Request req) {
		JsonArray result = new JsonArray();
		List<JsonObject> phases = objects("phases");
		for (JsonObject phase : phases) {
			JsonObject json = new JsonObject();
			json.addProperty("id", optInt(phase, "id"));
			json.addProperty("name", optString(phase, "name"));
			json.addProperty("active", courseSetOrNull(optString(phase, "courseSetPrefix")) != null);
			// the phase the user learnt in last; none for a user who never chose one
			json.addProperty("last", optInt(req.user, "phaseId") == optInt(phase, "id"));
			result.add(json);
		}
		return Reply.json(result);
	}

	private Reply userInfo(Request req) {
		JsonObject json = new JsonObject();
		json.addProperty("userId", optInt(req.user, "id"));
		json.addProperty("nickname", optString(req.user, "nickname"));
		json.add("gaozhong", schoolArray(optInt(req.user, "gaozhongSchoolId")));
		json.add("chuzhong", schoolArray(optInt(req.user, "chuzhongSchoolId")));
		return Reply.json(json);
	}

	private JsonArray schoolArray(int schoolId) {
		JsonArray array = new JsonArray();
		JsonObject school = find(server.list("schools"), "id", schoolId);
		if (school != null) {
			array.add(school);
		}
		return array;
	}

	private Reply checkPhone(Request req) {
		if (req.param("phone") == null) {
			throw new Fail(400);
		}
		return server.findUser(req.param("phone")) != null ? Reply.status(409) : Reply.empty();
	}

	/**
	 * info is RSA("number:millis"). Sends (prints) a six-digit code; 409 a REGISTER code for a
	 * registered number, 404 a RETRIEVE code for an unknown one, 429 a code asked again within a
	 * minute.
	 */
	private Reply sendVerification(Request req) {
		String info = server.decrypt(req.param("info"));
		String phone = info.split(":")[0];
		String type = String.valueOf(req.param("type"));
		boolean registered = server.findUser(phone) != null;
		if (type.equals("REGISTER") && registered) {
			throw new Fail(409);
		} else if (type.equals("RETRIEVE") && !registered) {
			throw new Fail(404);
		} else if (!type.equals("REGISTER") && !type.equals("RETRIEVE")) {
			throw new Fail(400);
		}
		JsonObject last = lastVerification(phone);
		if (last != null && server.now() - last.get("sentTime").getAsLong() < CODE_INTERVAL) {
			throw new Fail(429);
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		JsonObject verification = new JsonObject();
		verification.addProperty("phone", phone);
		verification.addProperty("type", type);
		verification.addProperty("code", code);
		verification.addProperty("sentTime", server.now());
		server.list("verifications").add(verification);
		System.out.println("StubServer: verification code for " + phone + ": " + code);
		return Reply.text("sent");
	}

	private JsonObject lastVerification(String phone) {
		JsonObject last = null;
		for (JsonObject verification : objects("verifications")) {
			if (verification.get("phone").getAsString().equals(phone)) {
				last = verification;
			}
		}
		return last;
	}

	/**
	 * 400 when the code is not the last one sent to the number, 410 when it is older than ten
	 * minutes.
	 */
	private void checkCode(String phone, String code) {
		JsonObject last = phone == null ? null : lastVerification(phone);
		if (last == null || !last.get("code").getAsString().equals(code)) {
			throw new Fail(400);
		}
		if (server.now() - last.get("sentTime").getAsLong() > CODE_LIFETIME) {
			throw new Fail(410);
		}
	}

	private Reply checkVerification(Request req) {
		checkCode(req.param("phone"), req.param("code"));
		return Reply.empty();
	}

	private Reply registerMobile(Request req) {
		String phone = req.param("phone");
		if (phone == null) {
			throw new Fail(400);
		}
		if (server.findUser(phone) != null) {
			throw new Fail(409);
		}
		checkCode(phone, req.param("code"));
		JsonObject user = new JsonObject();
		user.addProperty("id", server.newId());
		user.addProperty("phone", phone);
		user.addProperty("password", newPassword(req.param("password")));
		user.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
		List<JsonObject> quizzes = objects("quizzes");
		user.addProperty("quizId", quizzes.isEmpty() ? 0 : optInt(quizzes.get(0), "id"));
		user.addProperty("examDate", "");
		user.addProperty("expireTime", 0);
		server.list("users").add(user);
		return server.login(user, Reply.json(server.userJson(user)));
	}

	// ------------------------------ misc ------------------------------

	private Reply stat(Request req) {
		JsonObject stat = new JsonObject();
		stat.addProperty("type", req.param("type"));
		stat.addProperty("vendor", req.param("vendor"));
		stat.addProperty("device", req.param("device"));
		stat.addProperty("time", server.now());
		server.list("stats").add(stat);
		return Reply.empty();
	}

	private Reply feedback(Request req) {
		if (req.param("content") == null || req.param("content").trim().isEmpty()) {
			throw new Fail(400);
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("userId", optInt(req.user, "id"));
		for (String name : new String[] {"content", "imageIds", "contact", "courseSetId", "version"}) {
			feedback.addProperty(name, req.param(name));
		}
		feedback.addProperty("time", server.now());
		server.list("feedbacks").add(feedback);
		return Reply.empty();
	}

	private Reply appRecommendations(Request req) {
		int courseSetId = req.intParam("courseSetId", 0);
		JsonArray result = new JsonArray();
		for (JsonObject app : objects("appRecommendations")) {
			if (optInt(app, "courseSetId") == courseSetId) {
				JsonObject json = app.deepCopy();
				json.remove("courseSetId");
				json.addProperty("iconUrl", absolute(req, optString(app, "iconUrl")));
				json.addProperty("url", absolute(req, optString(app, "url")));
				result.add(json);
			}
		}
		return Reply.json(result);
	}

	private Reply search(Request req) {
		String q = req.param("q");
		if (q == null || q.trim().isEmpty()) {
			throw new Fail(400);
		}
		Set<Integer> courseIds = idSet(req.param("courseId"));
		JsonArray found = new JsonArray();
		for (JsonObject question : objects("questions")) {
			if (courseIds.contains(optInt(question, "courseId")) && question.toString().contains(q.trim())) {
				JsonObject json = new JsonObject();
				json.addProperty("id", optInt(question, "id"));
				json.addProperty("courseId", optInt(question, "courseId"));
				json.addProperty("content", optString(question, "content"));
				found.add(json);
			}
		}
		return Reply.json(StubServer.page(found, req.intParam("start", 0), req.intParam("len", 15)));
	}

	/**
	 * Takes the multipart part "image" and answers {"id": its new id}.
	 */
	private Reply uploadImage(Request req) {
		String contentType = String.valueOf(req.header("Content-Type"));
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			throw new Fail(400);
		}
		byte[] image = multipartPart(req.body, contentType.substring(at + 9).trim(), "image");
		if (image == null || image.length == 0) {
			throw new Fail(400);
		}
		String id = "upload-" + server.newId();
		images.put(id, image);
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		return Reply.json(json);
	}

	private static byte[] multipartPart(byte[] body, String boundary, String name) {
		byte[] delimiter = ("--" + boundary).getBytes(StubServer.UTF8);
		byte[] blankLine = "\r\n\r\n".getBytes(StubServer.UTF8);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersEnd = indexOf(body, blankLine, start);
			int next = indexOf(body, delimiter, start + delimiter.length);
			if (headersEnd < 0 || next < 0) {
				return null;
			}
			String headers = new String(body, start, headersEnd - start, StubServer.UTF8);
			if (headers.contains("name=\"" + name + "\"")) {
				return Arrays.copyOfRange(body, headersEnd + blankLine.length, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * An uploaded image as it was sent; any other id a generated PNG of the asked size.
	 */
	private Reply image(Request req) {
		byte[] uploaded = images.get(req.var("imageId"));
		if (uploaded != null) {
			return Reply.bytes("application/octet-stream", uploaded);
		}
		int width = req.intParam("width", 200);
		int height = req.intParam("height", width * 3 / 5);
		return png(width, height, 0x8cb4e0);
	}

	/**
	 * The latex drawn as a box about as wide as its text at the font size.
	 */
	private Reply formula(Request req) {
		String latex = req.param("latex");
		if (latex == null) {
			throw new Fail(400);
		}
		int size = Math.max(8, req.intParam("fontSize", 16));
		return png(Math.max(size, latex.length() * size / 2), size * 3 / 2, 0xf0f0f0);
	}

	private static Reply png(int width, int height, int rgb) {
		if (width <= 0 || height <= 0 || width > 2000 || height > 2000) {
			throw new Fail(400);
		}
		return Reply.bytes("image/png", StubServer.png(width, height, rgb));
	}

	private static Reply page(String title) {
		return Reply.bytes("text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3></body></html>").getBytes(StubServer.UTF8));
	}

	private Reply quizCourses(Request req) {
		JsonObject quiz = find(server.list("quizzes"), "id", req.intVar("quizId"));
		if (quiz == null) {
			throw new Fail(404);
		}
		JsonArray result = new JsonArray();
		for (JsonElement id : quiz.getAsJsonArray("courseIds")) {
			result.add(courseJson(req.user, course(id.getAsInt())));
		}
		return Reply.json(result);
	}

	private JsonObject courseJson(JsonObject user, JsonObject course) {
		JsonObject json = new JsonObject();
		json.addProperty("id", optInt(course, "id"));
		json.addProperty("name", optString(course, "name"));
		json.addProperty("desc", optString(course, "desc"));
		json.add("modules", course.get("modules"));
		json.addProperty("hidden", hiddenCourses(user).contains(optInt(course, "id")));
		json.addProperty("imageId", optString(course, "imageId"));
		return json;
	}

	private Reply lotteryCards(Request req) {
		JsonArray result = new JsonArray();
		for (JsonObject card : objects("lotteryCards")) {
			if (optInt(card, "userId") == optInt(req.user, "id")) {
				JsonObject json = card.deepCopy();
				json.remove("userId");
				result.add(json);
			}
		}
		return Reply.json(result);
	}

	/**
	 * A submit with every question right wins a postcard card standing for an award; it is listed
	 * among the user's cards until given up.
	 */
	private JsonObject awardLotteryCard(JsonObject user) {
		int awardId = server.newId();
		JsonObject card = new JsonObject();
		card.addProperty("userId", optInt(user, "id"));
		card.addProperty("type", 1);
		card.addProperty("awardId", awardId);
		card.addProperty("imageId", "postcard-" + awardId);
		card.addProperty("token", "lottery-" + awardId);
		card.addProperty("applyUrl", "/lottery-cards/apply?token=lottery-" + awardId);
		server.list("lotteryCards").add(card);
		JsonObject json = card.deepCopy();
		json.remove("userId");
		return json;
	}

	private Reply giveupLotteryCard(Request req) {
		course(req.intVar("courseId"));
		JsonArray cards = server.list("lotteryCards");
		for (int i = 0; i < cards.size(); i++) {
			JsonObject card = cards.get(i).getAsJsonObject();
			if (optInt(card, "userId") == optInt(req.user, "id")
					&& String.valueOf(req.param("token")).equals(optString(card, "token"))) {
				cards.remove(i);
				return Reply.empty();
			}
		}
		throw new Fail(404);
	}

	private Reply lotteryShareInfo(Request req) {
		int awardId = req.intParam("awardId", 0);
		for (JsonObject card : objects("lotteryCards")) {
			if (optInt(card, "userId") == optInt(req.user, "id") && optInt(card, "awardId") == awardId) {
				return Reply.json(shareInfo(req, "我得到了一张明信片", optString(card, "imageId"),
						req.rootUrl() + "/android/images/" + optString(card, "imageId")));
			}
		}
		throw new Fail(404);
	}

	private JsonObject shareInfo(Request req, String text, String sharedId, String imageUrl) {
		String download = req.rootUrl() + "/android/" + courseSets().get(0).get("prefix").getAsString() + "/download";
		JsonObject json = new JsonObject();
		json.addProperty("text", text);
		json.addProperty("title", text);
		json.addProperty("description", text);
		json.addProperty("sharedId", sharedId);
		json.addProperty("shareUrl", download);
		json.addProperty("jumpUrl", download);
		json.addProperty("thumbUrl", imageUrl);
		json.addProperty("imageUrl", imageUrl);
		return json;
	}

	// ------------------------------ course set ------------------------------

	private List<JsonObject> courseSets() {
		return objects("courseSets");
	}

	private JsonObject courseSetOrNull(String prefix) {
		for (JsonObject courseSet : courseSets()) {
			if (courseSet.get("prefix").getAsString().equals(prefix)) {
				return courseSet;
			}
		}
		return null;
	}

	private JsonObject courseSet(Request req) {
		JsonObject courseSet = courseSetOrNull(req.var("prefix"));
		if (courseSet == null) {
			throw new Fail(404);
		}
		return courseSet;
	}

	private List<Integer> courseIds(JsonObject courseSet) {
		return ints(courseSet.getAsJsonArray("courseIds"));
	}

	/**
	 * The course sets of the app the prefix names: those of the same "group" (the K12 phases share
	 * one).
	 */
	private Reply courseSets(Request req) {
		String group = optString(courseSet(req), "group");
		JsonArray result = new JsonArray();
		for (JsonObject courseSet : courseSets()) {
			if (Objects.equals(group, optString(courseSet, "group"))) {
				result.add(courseSet);
			}
		}
		return Reply.json(result);
	}

	private Reply version(Request req) {
		courseSet(req);
		return Reply.json(server.data().getAsJsonObject("version"));
	}

	/**
	 * The user with the quiz of this course set (the user's, else the set's first) and the
	 * keypoint tree chosen for a course of the set (0 before any).
	 * With "minClientVersion" in the data, the answer names the lowest client version still served,
	 * in the header the app reads it from.
	 */
	private Reply courseSetUser(Request req) {
		JsonObject courseSet = courseSet(req);
		JsonObject json = server.userJson(pathUser(req));
		JsonObject quiz = null;
		for (JsonObject q : objects("quizzes")) {
			if (optInt(q, "courseSetId") == optInt(courseSet, "id") && (quiz == null || optInt(q, "id") == optInt(req.user, "quizId"))) {
				quiz = q;
			}
		}
		if (quiz != null) {
			JsonObject q = new JsonObject();
			q.addProperty("id", optInt(quiz, "id"));
			q.addProperty("name", optString(quiz, "name"));
			json.add("quiz", q);
		}
		int treeId = 0;
		for (int courseId : courseIds(courseSet)) {
			JsonObject chosen = chosenTree(req.user, courseId);
			treeId = chosen == null ? treeId : optInt(chosen, "treeId");
		}
		json.addProperty("keypointTreeId", treeId);
		Reply reply = Reply.json(json);
		if (server.data().has("minClientVersion")) {
			reply.header("X-Yuantiku-Client-Version", "min=" + server.data().get("minClientVersion").getAsString() + ";");
		}
		return reply;
	}

	/**
	 * The user of the path, which must be the session's.
	 */
	private JsonObject pathUser(Request req) {
		if (req.intVar("userId") != optInt(req.user, "id")) {
			throw new Fail(404);
		}
		return req.user;
	}

	private JsonObject versions(JsonObject user, String scope) {
		if (!user.has("cacheVersions")) {
			user.add("cacheVersions", new JsonObject());
		}
		JsonObject all = user.getAsJsonObject("cacheVersions");
		if (!all.has(scope)) {
			JsonObject versions = new JsonObject();
			for (String key : scope.equals("set") ? SET_VERSION_KEYS : COURSE_VERSION_KEYS) {
				versions.addProperty(key, server.startTime());
			}
			all.add(scope, versions);
		}
		return all.getAsJsonObject(scope);
	}

	/**
	 * Marks what the user's data of the course (0: of the course set) changed in, so the app
	 * drops its caches of it.
	 */
	private void bump(JsonObject user, int courseId, String... keys) {
		JsonObject versions = versions(user, courseId == 0 ? "set" : String.valueOf(courseId));
		for (String key : keys) {
			versions.addProperty(key, server.now());
		}
	}

	private Reply cacheVersions(Request req) {
		JsonObject courseSet = courseSet(req);
		JsonObject json = new JsonObject();
		// the switch version moves with the user's own changes and with the course set's switches
		JsonObject set = versions(req.user, "set").deepCopy();
		set.addProperty("swc", set.get("swc").getAsLong() + optInt(courseSet, "switchVersion"));
		json.add("courseSetVersions", set);
		JsonObject courses = new JsonObject();
		for (int courseId : courseIds(courseSet)) {
			courses.add(String.valueOf(courseId), versions(req.user, String.valueOf(courseId)));
		}
		json.add("courseVersions", courses);
		return Reply.json(json);
	}

	private Set<Integer> hiddenCourses(JsonObject user) {
		return new HashSet<Integer>(user.has("hiddenCourseIds") ? ints(user.getAsJsonArray("hiddenCourseIds"))
				: Collections.<Integer>emptyList());
	}

	/**
	 * Hides or shows a course; 412 when hiding it would leave the course set without a shown course.
	 */
	private Reply courseSwitch(Request req) {
		JsonObject courseSet = courseSet(req);
		int courseId = req.intVar("courseId");
		if (!courseIds(courseSet).contains(courseId)) {
			throw new Fail(404);
		}
		Set<Integer> hidden = hiddenCourses(req.user);
		if (Boolean.parseBoolean(req.param("hidden"))) {
			hidden.add(courseId);
			if (hidden.containsAll(courseIds(courseSet))) {
				throw new Fail(412);
			}
		} else {
			hidden.remove(courseId);
		}
		req.user.add("hiddenCourseIds", intArray(hidden));
		bump(req.user, 0, "swc");
		return Reply.empty();
	}

	/**
	 * The course set's "switches" from the data; their "switchVersion" counts in the "swc" version.
	 */
	private Reply courseSetSwitches(Request req) {
		JsonObject courseSet = courseSet(req);
		return Reply.json(courseSet.has("switches") ? courseSet.get("switches") : new JsonObject());
	}

	private Reply mergedMessage(Request req) {
		courseSet(req);
		int unread = 0;
		for (JsonObject message : visibleMessages(req.user)) {
			if (!messageState(req.user, optInt(message, "id")).get("read").getAsBoolean()) {
				unread++;
			}
		}
		JsonObject json = new JsonObject();
		json.add("notifications", server.list("notifications"));
		json.addProperty("unreadMessageNum", unread);
		json.add("inviterIds", new JsonArray());
		return Reply.json(json);
	}

	/**
	 * The banners or launcher ads of the course set that are shown now, image and link made full
	 * addresses.
	 */
	private Reply adList(Request req, String key) {
		JsonObject courseSet = courseSet(req);
		JsonArray datas = new JsonArray();
		for (JsonObject ad : objects(key)) {
			if (optInt(ad, "courseSetId") == optInt(courseSet, "id") && ad.get("startTime").getAsLong() <= server.now()
					&& ad.get("endTime").getAsLong() > server.now()) {
				JsonObject json = ad.deepCopy();
				json.addProperty("imageUrl", absolute(req, optString(ad, "imageUrl")));
				if (ad.has("url")) {
					json.addProperty("url", absolute(req, optString(ad, "url")));
				}
				datas.add(json);
			}
		}
		JsonObject json = new JsonObject();
		json.add("datas", datas);
		json.addProperty("total", datas.size());
		return Reply.json(json);
	}

	private static String absolute(Request req, String url) {
		return url != null && url.startsWith("/") ? req.rootUrl() + url : url;
	}

	private Reply quizRange(Request req) {
		courseSet(req);
		return Reply.json(quizRangeOf(req.user));
	}

	private JsonObject quizRangeOf(JsonObject user) {
		if (!user.has("quizRange")) {
			JsonObject range = new JsonObject();
			range.addProperty("quizType", 0);
			range.addProperty("startYear", 0);
			range.addProperty("endYear", 0);
			user.add("quizRange", range);
		}
		return user.getAsJsonObject("quizRange");
	}

	private Reply updateQuizRange(Request req) {
		courseSet(req);
		int startYear = req.intParam("startYear", -1);
		int endYear = req.intParam("endYear", -1);
		if (startYear < 0 || endYear < startYear || !req.has("quizType")) {
			throw new Fail(400);
		}
		JsonObject range = quizRangeOf(req.user);
		range.addProperty("quizType", req.intParam("quizType", 0));
		range.addProperty("startYear", startYear);
		range.addProperty("endYear", endYear);
		bump(req.user, 0, "s");
		return Reply.empty();
	}

	private Reply updateQuiz(Request req) {
		courseSet(req);
		int quizId = req.intParam("quizId", 0);
		if (find(server.list("quizzes"), "id", quizId) == null) {
			throw new Fail(404);
		}
		req.user.addProperty("quizId", quizId);
		bump(req.user, 0, "s");
		return Reply.empty();
	}

	private Reply quizzes(Request req) {
		JsonObject courseSet = courseSet(req);
		JsonArray result = new JsonArray();
		for (JsonObject quiz : objects("quizzes")) {
			if (optInt(quiz, "courseSetId") == optInt(courseSet, "id")) {
				JsonObject json = new JsonObject();
				json.addProperty("id", optInt(quiz, "id"));
				json.addProperty("name", optString(quiz, "name"));
				result.add(json);
			}
		}
		return Reply.json(result);
	}

	private Reply schools(Request req) {
		courseSet(req);
		String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
		JsonArray result = new JsonArray();
		for (JsonObject school : objects("schools")) {
			if (optString(school, "name").contains(keyword)) {
				result.add(school);
			}
		}
		return Reply.json(result);
	}

	// ------------------------------ messages ------------------------------

	/**
	 * The user's messages (their own and those to everyone) not deleted, newest first.
	 */
	private List<JsonObject> visibleMessages(JsonObject user) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject message : objects("messages")) {
			int to = optInt(message, "userId");
			if ((to == 0 || to == optInt(user, "id"))
					&& !messageState(user, optInt(message, "id")).get("deleted").getAsBoolean()) {
				result.add(message);
			}
		}
		Collections.sort(result, (a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
		return result;
	}

	private JsonObject messageState(JsonObject user, int messageId) {
		for (JsonObject state : objects("messageStates")) {
			if (optInt(state, "userId") == optInt(user, "id") && optInt(state, "messageId") == messageId) {
				return state;
			}
		}
		JsonObject state = new JsonObject();
		state.addProperty("userId", optInt(user, "id"));
		state.addProperty("messageId", messageId);
		state.addProperty("read", false);
		state.addProperty("deleted", false);
		server.list("messageStates").add(state);
		return state;
	}

	private Reply userMessages(Request req) {
		courseSet(req);
		JsonArray result = new JsonArray();
		for (JsonObject message : visibleMessages(req.user)) {
			JsonObject json = new JsonObject();
			json.addProperty("id", optInt(message, "id"));
			json.addProperty("title", optString(message, "title"));
			// 1: not read yet
			json.addProperty("status", messageState(req.user, optInt(message, "id")).get("read").getAsBoolean() ? 0 : 1);
			json.addProperty("timestamp", message.get("timestamp").getAsLong());
			result.add(json);
		}
		return Reply.json(result);
	}

	private Reply deleteMessages(Request req) {
		courseSet(req);
		int[] ids = StubServer.ids(req.param("ids"));
		if (ids.length == 0) {
			throw new Fail(400);
		}
		for (int id : ids) {
			messageState(req.user, id).addProperty("deleted", true);
		}
		bump(req.user, 0, "message");
		return Reply.empty();
	}

	/**
	 * The message, marked read, followed by the user's other messages.
	 */
	private Reply message(Request req) {
		courseSet(req);
		int id = req.intVar("messageId");
		JsonArray result = new JsonArray();
		List<JsonObject> messages = visibleMessages(req.user);
		for (JsonObject message : messages) {
			if (optInt(message, "id") == id) {
				result.add(messageJson(message));
			}
		}
		if (result.size() == 0) {
			throw new Fail(404);
		}
		for (JsonObject message : messages) {
			if (optInt(message, "id") != id) {
				result.add(messageJson(message));
			}
		}
		messageState(req.user, id).addProperty("read", true);
		bump(req.user, 0, "message");
		return Reply.json(result);
	}

	private static JsonObject messageJson(JsonObject message) {
		JsonObject json = new JsonObject();
		for (String field : new String[] {"id", "title", "content", "timestamp"}) {
			json.add(field, message.get(field));
		}
		return json;
	}

	// ------------------------------ keypoints ------------------------------

	private JsonObject course(int courseId) {
		JsonObject course = find(server.list("courses"), "id", courseId);
		if (course == null) {
			throw new Fail(404);
		}
		return course;
	}

	private List<JsonObject> roots(int courseId) {
		List<JsonObject> roots = new ArrayList<JsonObject>();
		for (JsonObject keypoint : objects("keypoints")) {
			if (optInt(keypoint, "courseId") == courseId) {
				roots.add(keypoint);
			}
		}
		return roots;
	}

	private static List<JsonObject> children(JsonObject keypoint) {
		List<JsonObject> children = new ArrayList<JsonObject>();
		if (keypoint.has("children")) {
			for (JsonElement child : keypoint.getAsJsonArray("children")) {
				children.add(child.getAsJsonObject());
			}
		}
		return children;
	}

	private JsonObject keypointOrNull(List<JsonObject> keypoints, int id) {
		for (JsonObject keypoint : keypoints) {
			if (optInt(keypoint, "id") == id) {
				return keypoint;
			}
			JsonObject found = keypointOrNull(children(keypoint), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private JsonObject keypoint(int courseId, int id) {
		JsonObject keypoint = keypointOrNull(roots(courseId), id);
		if (keypoint == null) {
			throw new Fail(404);
		}
		return keypoint;
	}

	private static void collectIds(JsonObject keypoint, Set<Integer> ids) {
		ids.add(optInt(keypoint, "id"));
		for (JsonObject child : children(keypoint)) {
			collectIds(child, ids);
		}
	}

	/**
	 * The questions of the course under the keypoint (0: all of the course), in id order.
	 */
	private List<JsonObject> questionsUnder(int courseId, int keypointId) {
		Set<Integer> ids = null;
		if (keypointId != 0) {
			ids = new HashSet<Integer>();
			collectIds(keypoint(courseId, keypointId), ids);
		}
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject question : objects("questions")) {
			if (optInt(question, "courseId") == courseId && (ids == null || under(question, ids))) {
				result.add(question);
			}
		}
		return result;
	}

	private static boolean under(JsonObject question, Set<Integer> keypointIds) {
		for (int id : ints(question.getAsJsonArray("keypointIds"))) {
			if (keypointIds.contains(id)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject question(int id) {
		JsonObject question = find(server.list("questions"), "id", id);
		if (question == null) {
			throw new Fail(404);
		}
		return question;
	}

	private static boolean answerable(int type) {
		return type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 61;
	}

	private static boolean answerable(JsonObject question) {
		return answerable(optInt(question, "type"));
	}

	/**
	 * The keypoint as the app's Keypoint: count = its answerable questions, answerCount = those of
	 * them the user answered; children kept when filter lets them through.
	 */
	private JsonObject keypointJson(JsonObject user, int courseId, JsonObject keypoint, int parentId, int level,
			boolean smartOnly) {
		List<JsonObject> questions = questionsUnder(courseId, optInt(keypoint, "id"));
		int count = 0;
		int answered = 0;
		int correct = 0;
		for (JsonObject question : questions) {
			if (answerable(question)) {
				count++;
				JsonObject answer = latestAnswer(user, optInt(question, "id"));
				if (answer != null) {
					answered++;
					correct += answer.get("correct").getAsBoolean() ? 1 : 0;
				}
			}
		}
		if (smartOnly && count == 0) {
			return null;
		}
		JsonObject json = new JsonObject();
		json.addProperty("id", optInt(keypoint, "id"));
		json.addProperty("name", optString(keypoint, "name"));
		json.addProperty("optional", keypoint.has("optional") && keypoint.get("optional").getAsBoolean());
		json.addProperty("parentId", parentId);
		json.addProperty("level", level);
		json.addProperty("count", count);
		json.addProperty("answerCount", answered);
		json.addProperty("giantOnly", count == 0 && !questions.isEmpty());
		// the progress "rainbow": one round, the user's latest answers to the keypoint's questions
		JsonObject progress = new JsonObject();
		progress.addProperty("name", "第1轮");
		progress.addProperty("answerCount", answered);
		progress.addProperty("correctCount", correct);
		JsonArray progresses = new JsonArray();
		progresses.add(progress);
		json.add("progresses", progresses);
		JsonArray children = new JsonArray();
		for (JsonObject child : children(keypoint)) {
			JsonObject childJson = keypointJson(user, courseId, child, optInt(keypoint, "id"), level + 1, smartOnly);
			if (childJson != null) {
				children.add(childJson);
			}
		}
		if (children.size() > 0) {
			json.add("children", children);
		}
		return json;
	}

	/**
	 * The keypoint tree of the course, or the tree under categoryId (0: none chosen, the course's
	 * tree); filter SMART keeps only keypoints that have questions to practise.
	 */
	private Reply categories(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		boolean smart = "SMART".equals(req.param("filter"));
		List<JsonObject> nodes = roots(courseId);
		int parentId = req.intParam("categoryId", 0);
		int level = 0;
		if (parentId != 0) {
			nodes = children(keypoint(courseId, parentId));
			level = 1;
		}
		JsonArray result = new JsonArray();
		for (JsonObject node : nodes) {
			JsonObject json = keypointJson(req.user, courseId, node, parentId, level, smart);
			if (json != null) {
				result.add(json);
			}
		}
		return Reply.json(result);
	}

	private Reply keypointDetail(Request req) {
		int courseId = req.intVar("courseId");
		JsonObject keypoint = keypoint(courseId, req.intVar("keypointId"));
		JsonObject json = new JsonObject();
		json.addProperty("id", optInt(keypoint, "id"));
		json.addProperty("name", optString(keypoint, "name"));
		json.addProperty("content", optString(keypoint, "content"));
		return Reply.json(json);
	}

	private Reply tag(Request req) {
		course(req.intVar("courseId"));
		JsonObject tag = find(server.list("tags"), "id", req.intVar("tagId"));
		if (tag == null) {
			throw new Fail(404);
		}
		return Reply.json(tag);
	}

	private Reply keypointTrees(Request req) {
		courseSet(req);
		JsonArray result = new JsonArray();
		for (int courseId : StubServer.ids(req.param("courseIds"))) {
			JsonObject tree = userTree(req.user, courseId);
			if (tree != null) {
				result.add(tree);
			}
		}
		return Reply.json(result);
	}

	/**
	 * The tree (textbook edition) the user chose for the course, else the course's first one.
	 */
	private JsonObject userTree(JsonObject user, int courseId) {
		JsonObject chosen = chosenTree(user, courseId);
		if (chosen != null) {
			return find(server.list("keypointTrees"), "id", optInt(chosen, "treeId"));
		}
		for (JsonObject tree : objects("keypointTrees")) {
			if (optInt(tree, "courseId") == courseId) {
				return tree;
			}
		}
		return null;
	}

	private JsonObject chosenTree(JsonObject user, int courseId) {
		for (JsonObject chosen : objects("userKeypointTrees")) {
			if (optInt(chosen, "userId") == optInt(user, "id") && optInt(chosen, "courseId") == courseId) {
				return chosen;
			}
		}
		return null;
	}

	/**
	 * body: [{id, courseId, ...}]; 409 when a tree was chosen for one of the courses before.
	 */
	private Reply setKeypointTrees(Request req) {
		courseSet(req);
		JsonElement body = req.json();
		if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) {
			throw new Fail(400);
		}
		List<JsonObject> trees = new ArrayList<JsonObject>();
		for (JsonElement element : body.getAsJsonArray()) {
			JsonObject tree = find(server.list("keypointTrees"), "id", optInt(element.getAsJsonObject(), "id"));
			if (tree == null || optInt(tree, "courseId") != optInt(element.getAsJsonObject(), "courseId")) {
				throw new Fail(400);
			}
			if (chosenTree(req.user, optInt(tree, "courseId")) != null) {
				throw new Fail(409);
			}
			trees.add(tree);
		}
		for (JsonObject tree : trees) {
			JsonObject chosen = new JsonObject();
			chosen.addProperty("userId", optInt(req.user, "id"));
			chosen.addProperty("courseId", optInt(tree, "courseId"));
			chosen.addProperty("treeId", optInt(tree, "id"));
			server.list("userKeypointTrees").add(chosen);
			bump(req.user, optInt(tree, "courseId"), "k");
		}
		return Reply.empty();
	}

	private Reply optionalKeypointCount(Request req) {
		JsonObject courseSet = courseSet(req);
		JsonObject json = new JsonObject();
		for (int courseId : courseIds(courseSet)) {
			json.addProperty(String.valueOf(courseId), countOptional(roots(courseId)));
		}
		return Reply.json(json);
	}

	private static int countOptional(List<JsonObject> keypoints) {
		int count = 0;
		for (JsonObject keypoint : keypoints) {
			if (keypoint.has("optional") && keypoint.get("optional").getAsBoolean()) {
				count++;
			}
			count += countOptional(children(keypoint));
		}
		return count;
	}

	// ------------------------------ users of a course ------------------------------

	private Reply courseUser(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		JsonObject json = server.userJson(pathUser(req));
		JsonObject chosen = chosenTree(req.user, courseId);
		json.addProperty("keypointTreeId", chosen == null ? 0 : optInt(chosen, "treeId"));
		return Reply.json(json);
	}

	private Reply homeMenu(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		JsonObject json = new JsonObject();
		json.addProperty("exerciseCount", userExercises(req.user, courseId).size());
		json.addProperty("errorCount", errorIds(req.user, courseId).size());
		json.addProperty("collectCount", collectIds(req.user, courseId).size());
		json.addProperty("noteCount", notes(req.user, courseId).size());
		JsonArray sprints = new JsonArray();
		for (JsonObject sprint : objects("sprints")) {
			if (optInt(sprint, "courseId") == courseId) {
				JsonObject item = new JsonObject();
				for (String field : new String[] {"id", "menuId", "name", "type", "free", "open"}) {
					item.add(field, sprint.get(field));
				}
				sprints.add(item);
			}
		}
		json.add("sprints", sprints);
		return Reply.json(json);
	}

	private Reply categoryReport(Request req) {
		int courseId = req.intVar("courseId");
		JsonObject user = pathUser(req);
		int categoryId = req.intVar("categoryId");
		List<JsonObject> questions = questionsUnder(courseId, categoryId);
		int total = 0;
		int gained = 0;
		for (JsonObject question : questions) {
			if (answerable(question)) {
				total++;
				JsonObject answer = latestAnswer(user, optInt(question, "id"));
				if (answer != null && answer.get("correct").getAsBoolean()) {
					gained++;
				}
			}
		}
		int[] stats = historyStats(user, courseId, categoryId);
		JsonObject json = new JsonObject();
		json.addProperty("userId", optInt(user, "id"));
		json.addProperty("keypointId", categoryId);
		json.addProperty("exerciseCount", stats[0]);
		json.addProperty("answerCount", stats[1]);
		json.addProperty("totalCapacity", total);
		json.addProperty("gainCapacity", gained);
		return Reply.json(json);
	}

	/**
	 * Predicted score from the user's latest answers: fullMark times the share answered right; -1
	 * without answers.
	 */
	private double forecast(JsonObject user, int courseId, int fullMark) {
		int answered = 0;
		int correct = 0;
		for (JsonObject answer : objects("answers")) {
			if (optInt(answer, "userId") == optInt(user, "id") && optInt(answer, "courseId") == courseId) {
				answered++;
				if (answer.get("correct").getAsBoolean()) {
					correct++;
				}
			}
		}
		return answered == 0 ? -1 : Math.round(fullMark * 10.0 * correct / answered) / 10.0;
	}

	/**
	 * {average, standard deviation} of the forecasts of every user who has one.
	 */
	private double[] forecastSpread(int courseId, int fullMark) {
		List<Double> scores = new ArrayList<Double>();
		for (JsonObject user : objects("users")) {
			double score = forecast(user, courseId, fullMark);
			if (score >= 0) {
				scores.add(score);
			}
		}
		if (scores.isEmpty()) {
			return new double[] {0, 0};
		}
		double sum = 0;
		for (double score : scores) {
			sum += score;
		}
		double avg = sum / scores.size();
		double squares = 0;
		for (double score : scores) {
			squares += (score - avg) * (score - avg);
		}
		return new double[] {Math.round(avg * 10) / 10.0, Math.round(Math.sqrt(squares / scores.size()) * 10) / 10.0};
	}

	private Reply userReport(Request req) {
		int courseId = req.intVar("courseId");
		int fullMark = optInt(course(courseId), "fullMark");
		JsonObject user = pathUser(req);
		int answerCount = 0;
		long updated = 0;
		Set<String> days = new HashSet<String>();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (JsonObject exercise : userExercises(user, courseId)) {
			if (submitted(exercise)) {
				answerCount += exercise.getAsJsonObject("userAnswers").size();
				long time = exercise.get("updatedTime").getAsLong();
				days.add(dayFormat.format(new Date(time)));
				updated = Math.max(updated, time);
			}
		}
		double[] spread = forecastSpread(courseId, fullMark);
		JsonObject json = new JsonObject();
		json.addProperty("forecastScore", forecast(user, courseId, fullMark));
		json.addProperty("avgForecastScore", spread[0]);
		json.addProperty("sigma", spread[1]);
		json.addProperty("fullMark", fullMark);
		json.addProperty("answerCount", answerCount);
		json.addProperty("exerciseDay", days.size());
		json.addProperty("updatedTime", updated);
		return Reply.json(json);
	}

	private Reply userReportMeta(Request req) {
		int courseId = req.intVar("courseId");
		int fullMark = optInt(course(courseId), "fullMark");
		pathUser(req);
		double[] spread = forecastSpread(courseId, fullMark);
		JsonObject json = new JsonObject();
		json.addProperty("avgForecastScore", spread[0]);
		json.addProperty("sigma", spread[1]);
		json.addProperty("fullMark", fullMark);
		return Reply.json(json);
	}

	// ------------------------------ answers, errors, collects, notes ------------------------------

	private JsonObject latestAnswer(JsonObject user, int questionId) {
		for (JsonObject answer : objects("answers")) {
			if (optInt(answer, "userId") == optInt(user, "id") && optInt(answer, "questionId") == questionId) {
				return answer;
			}
		}
		return null;
	}

	private static boolean correct(JsonObject question, JsonObject answer) {
		JsonObject right = question.getAsJsonObject("answer");
		if (answer == null || optInt(right, "type") != optInt(answer, "type")) {
			return false;
		}
		if (optInt(right, "type") == 1) {
			if (!answer.has("choices") || answer.get("choices").isJsonNull()) {
				return false;
			}
			List<Integer> given = ints(answer.getAsJsonArray("choices"));
			List<Integer> expected = ints(right.getAsJsonArray("choices"));
			Collections.sort(given);
			Collections.sort(expected);
			return given.equals(expected);
		} else if (optInt(right, "type") == 2) {
			if (!answer.has("blanks") || answer.get("blanks").isJsonNull()) {
				return false;
			}
			JsonArray given = answer.getAsJsonArray("blanks");
			JsonArray expected = right.getAsJsonArray("blanks");
			if (given.size() != expected.size()) {
				return false;
			}
			for (int i = 0; i < given.size(); i++) {
				if (given.get(i).isJsonNull() || !given.get(i).getAsString().trim().equals(expected.get(i).getAsString())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean given(JsonObject answer) {
		if (answer == null) {
			return false;
		}
		if (optInt(answer, "type") == 1) {
			return answer.has("choices") && answer.get("choices").isJsonArray() && answer.getAsJsonArray("choices").size() > 0;
		}
		if (optInt(answer, "type") == 2 && answer.has("blanks") && answer.get("blanks").isJsonArray()) {
			for (JsonElement blank : answer.getAsJsonArray("blanks")) {
				if (!blank.isJsonNull() && !blank.getAsString().trim().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	private Set<Integer> errorIds(JsonObject user, int courseId) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (JsonObject error : objects("errors")) {
			if (optInt(error, "userId") == optInt(user, "id") && optInt(error, "courseId") == courseId) {
				ids.add(optInt(error, "questionId"));
			}
		}
		return ids;
	}

	private Set<Integer> collectIds(JsonObject user, int courseId) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (JsonObject collect : objects("collects")) {
			if (optInt(collect, "userId") == optInt(user, "id") && optInt(collect, "courseId") == courseId) {
				ids.add(optInt(collect, "questionId"));
			}
		}
		return ids;
	}

	/**
	 * The ids of a comma-separated parameter, as a set.
	 */
	private static Set<Integer> idSet(String text) {
		Set<Integer> ids = new HashSet<Integer>();
		for (int id : StubServer.ids(text)) {
			ids.add(id);
		}
		return ids;
	}

	/**
	 * The user's collects among questionIds.
	 */
	private Reply listCollects(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		Set<Integer> ids = idSet(req.param("questionIds"));
		JsonArray result = new JsonArray();
		for (JsonObject collect : objects("collects")) {
			if (optInt(collect, "userId") == optInt(req.user, "id") && optInt(collect, "courseId") == courseId
					&& ids.contains(optInt(collect, "questionId"))) {
				JsonObject json = new JsonObject();
				json.addProperty("questionId", optInt(collect, "questionId"));
				json.add("createdTime", collect.get("createdTime"));
				result.add(json);
			}
		}
		return Reply.json(result);
	}

	/**
	 * Collects a question of the course; one collected already stays as it was.
	 */
	private Reply addCollect(Request req) {
		int courseId = req.intVar("courseId");
		int questionId = req.intVar("questionId");
		if (optInt(question(questionId), "courseId") != courseId) {
			throw new Fail(404);
		}
		if (!collectIds(req.user, courseId).contains(questionId)) {
			JsonObject collect = new JsonObject();
			collect.addProperty("userId", optInt(req.user, "id"));
			collect.addProperty("courseId", courseId);
			collect.addProperty("questionId", questionId);
			collect.addProperty("createdTime", server.now());
			server.list("collects").add(collect);
			bump(req.user, courseId, "c", "home_menu");
		}
		return Reply.empty();
	}

	/**
	 * Uncollects a question; one not collected stays so.
	 */
	private Reply deleteCollect(Request req) {
		int courseId = req.intVar("courseId");
		JsonArray collects = server.list("collects");
		for (int i = collects.size() - 1; i >= 0; i--) {
			JsonObject collect = collects.get(i).getAsJsonObject();
			if (optInt(collect, "userId") == optInt(req.user, "id") && optInt(collect, "courseId") == courseId
					&& optInt(collect, "questionId") == req.intVar("questionId")) {
				collects.remove(i);
				bump(req.user, courseId, "c", "home_menu");
			}
		}
		return Reply.empty();
	}

	private Reply userAnswers(Request req) {
		course(req.intVar("courseId"));
		JsonArray result = new JsonArray();
		for (int id : StubServer.ids(req.param("ids"))) {
			JsonObject answer = latestAnswer(req.user, id);
			if (answer != null) {
				JsonObject json = new JsonObject();
				json.addProperty("questionId", id);
				json.add("answer", answer.get("answer"));
				json.addProperty("time", optInt(answer, "time"));
				result.add(json);
			}
		}
		return Reply.json(result);
	}

	private Reply deleteError(Request req) {
		int courseId = req.intVar("courseId");
		int questionId = req.intVar("questionId");
		JsonArray errors = server.list("errors");
		for (int i = 0; i < errors.size(); i++) {
			JsonObject error = errors.get(i).getAsJsonObject();
			if (optInt(error, "userId") == optInt(req.user, "id") && optInt(error, "courseId") == courseId
					&& optInt(error, "questionId") == questionId) {
				errors.remove(i);
				bump(req.user, courseId, "e", "home_menu");
				return Reply.empty();
			}
		}
		throw new Fail(404);
	}

	private Reply giantQuestionIds(Request req) {
		int courseId = req.intVar("courseId");
		JsonArray ids = new JsonArray();
		for (JsonObject question : questionsUnder(courseId, req.intParam("keypointId", 0))) {
			if (!answerable(question)) {
				ids.add(optInt(question, "id"));
			}
		}
		return Reply.json(ids);
	}

	/**
	 * The ids among ids that lie outside the user's question range (years, and quiz type unless 0).
	 */
	private Reply outOfRange(Request req) {
		course(req.intVar("courseId"));
		JsonObject range = quizRangeOf(req.user);
		JsonArray result = new JsonArray();
		for (int id : StubServer.ids(req.param("ids"))) {
			JsonObject question = question(id);
			int year = optInt(question, "year");
			boolean outYears = optInt(range, "endYear") > 0
					&& (year < optInt(range, "startYear") || year > optInt(range, "endYear"));
			boolean outType = optInt(range, "quizType") != 0 && optInt(range, "quizType") != optInt(question, "quizType");
			if (outYears || outType) {
				result.add(id);
			}
		}
		return Reply.json(result);
	}

	private Reply questionMetas(Request req) {
		course(req.intVar("courseId"));
		JsonArray result = new JsonArray();
		for (int id : StubServer.ids(req.param("ids"))) {
			int answered = 0;
			int correct = 0;
			for (JsonObject answer : objects("answers")) {
				if (optInt(answer, "questionId") == id) {
					answered++;
					if (answer.get("correct").getAsBoolean()) {
						correct++;
					}
				}
			}
			JsonObject json = new JsonObject();
			json.addProperty("id", id);
			json.addProperty("answerCount", answered);
			json.addProperty("correctRatio", answered == 0 ? 0 : (double) correct / answered);
			result.add(json);
		}
		return Reply.json(result);
	}

	private List<JsonObject> notes(JsonObject user, int courseId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject note : objects("notes")) {
			if (optInt(note, "userId") == optInt(user, "id") && optInt(note, "courseId") == courseId
					&& !note.get("deleted").getAsBoolean()) {
				result.add(note);
			}
		}
		return result;
	}

	private static JsonObject noteJson(JsonObject note) {
		JsonObject json = new JsonObject();
		for (String field : new String[] {"id", "questionId", "content", "updatedTime"}) {
			json.add(field, note.get(field));
		}
		return json;
	}

	private JsonObject noteOf(JsonObject user, int courseId, int questionId) {
		for (JsonObject note : notes(user, courseId)) {
			if (optInt(note, "questionId") == questionId) {
				return note;
			}
		}
		return null;
	}

	private Reply listNotes(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		Set<Integer> ids = idSet(req.param("questionIds"));
		JsonArray result = new JsonArray();
		for (JsonObject note : notes(req.user, courseId)) {
			if (ids.contains(optInt(note, "questionId"))) {
				result.add(noteJson(note));
			}
		}
		return Reply.json(result);
	}

	private String noteContent(Request req) {
		JsonElement body = req.json();
		if (!body.isJsonObject() || optString(body.getAsJsonObject(), "content") == null
				|| optString(body.getAsJsonObject(), "content").trim().isEmpty()) {
			throw new Fail(400);
		}
		return optString(body.getAsJsonObject(), "content");
	}

	/**
	 * A note on a question; a question that has one already gets it changed.
	 */
	private Reply addNote(Request req) {
		int courseId = req.intVar("courseId");
		String content = noteContent(req);
		int questionId = optInt(req.json().getAsJsonObject(), "questionId");
		if (optInt(question(questionId), "courseId") != courseId) {
			throw new Fail(404);
		}
		JsonObject note = noteOf(req.user, courseId, questionId);
		if (note == null) {
			note = new JsonObject();
			note.addProperty("id", server.newId());
			note.addProperty("userId", optInt(req.user, "id"));
			note.addProperty("courseId", courseId);
			note.addProperty("questionId", questionId);
			note.addProperty("deleted", false);
			server.list("notes").add(note);
		}
		note.addProperty("content", content);
		note.addProperty("updatedTime", server.now());
		bump(req.user, courseId, "n", "home_menu");
		return Reply.json(noteJson(note));
	}

	private JsonObject userNote(Request req) {
		int courseId = req.intVar("courseId");
		for (JsonObject note : notes(req.user, courseId)) {
			if (optInt(note, "id") == req.intVar("noteId")) {
				return note;
			}
		}
		throw new Fail(404);
	}

	private Reply editNote(Request req) {
		String content = noteContent(req);
		JsonObject note = userNote(req);
		note.addProperty("content", content);
		note.addProperty("updatedTime", server.now());
		bump(req.user, req.intVar("courseId"), "n");
		return Reply.json(noteJson(note));
	}

	private Reply deleteNote(Request req) {
		JsonObject note = userNote(req);
		note.addProperty("deleted", true);
		note.addProperty("updatedTime", server.now());
		bump(req.user, req.intVar("courseId"), "n", "home_menu");
		return Reply.empty();
	}

	/**
	 * The questions whose note was added, changed or deleted after since.
	 */
	private Reply syncNotes(Request req) {
		int courseId = req.intVar("courseId");
		long since;
		try {
			since = Long.parseLong(String.valueOf(req.param("since")).trim());
		} catch (NumberFormatException e) {
			throw new Fail(400);
		}
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (JsonObject note : objects("notes")) {
			if (optInt(note, "userId") == optInt(req.user, "id") && optInt(note, "courseId") == courseId
					&& note.get("updatedTime").getAsLong() > since) {
				ids.add(optInt(note, "questionId"));
			}
		}
		return Reply.json(intArray(ids));
	}

	// ------------------------------ solutions ------------------------------

	private JsonObject solutionJson(JsonObject user, int courseId, JsonObject question) {
		JsonObject json = new JsonObject();
		json.addProperty("id", optInt(question, "id"));
		json.addProperty("type", optInt(question, "type"));
		json.addProperty("content", optString(question, "content"));
		if (question.has("options")) {
			json.add("options", question.get("options"));
		}
		JsonObject material = find(server.list("materials"), "id", optInt(question, "materialId"));
		if (material != null) {
			json.add("material", material);
		}
		json.add("correctAnswer", question.get("answer"));
		json.addProperty("solution", optString(question, "solution"));
		json.add("solutionAccessories", question.has("solutionAccessories") ? question.get("solutionAccessories")
				: new JsonArray());
		JsonArray keypoints = new JsonArray();
		for (int id : ints(question.getAsJsonArray("keypointIds"))) {
			JsonObject keypoint = keypointOrNull(roots(courseId), id);
			if (keypoint != null) {
				keypoints.add(idName(keypoint));
			}
		}
		json.add("keypoints", keypoints);
		JsonArray flags = new JsonArray();
		for (int id : ints(question.getAsJsonArray("tagIds"))) {
			JsonObject tag = find(server.list("tags"), "id", id);
			if (tag != null) {
				flags.add(idName(tag));
			}
		}
		json.add("flags", flags);
		json.addProperty("source", optString(question, "source"));
		JsonObject note = noteOf(user, courseId, optInt(question, "id"));
		if (note != null) {
			json.add("note", noteJson(note));
		}
		return json;
	}

	private static JsonObject idName(JsonObject object) {
		JsonObject json = new JsonObject();
		json.addProperty("id", optInt(object, "id"));
		json.addProperty("name", optString(object, "name"));
		return json;
	}

	/**
	 * By exercise (exerciseId, ids), by mock exam (jamId, ids) or by material (materialId).
	 */
	private Reply solutions(Request req) {
		int courseId = req.intVar("courseId");
		List<JsonObject> questions = new ArrayList<JsonObject>();
		if (req.has("materialId")) {
			int materialId = req.intParam("materialId", 0);
			if (find(server.list("materials"), "id", materialId) == null) {
				throw new Fail(404);
			}
			for (JsonObject question : objects("questions")) {
				if (optInt(question, "materialId") == materialId) {
					questions.add(question);
				}
			}
		} else if (req.has("exerciseId") || req.has("jamId")) {
			if (req.has("exerciseId")) {
				// exercise 0: questions browsed outside an exercise (keypoint past questions, search)
				if (req.intParam("exerciseId", 0) != 0) {
					userExercise(req.user, courseId, req.intParam("exerciseId", 0));
				}
			} else {
				mkds(req.intParam("jamId", 0));
			}
			for (int id : StubServer.ids(req.param("ids"))) {
				questions.add(question(id));
			}
		} else {
			throw new Fail(400);
		}
		JsonArray result = new JsonArray();
		for (JsonObject question : questions) {
			result.add(solutionJson(req.user, courseId, question));
		}
		return Reply.json(result);
	}

	private Reply lockScreenQuestions(Request req) {
		JsonObject courseSet = courseSet(req);
		List<JsonObject> fresh = new ArrayList<JsonObject>();
		List<JsonObject> done = new ArrayList<JsonObject>();
		for (int courseId : courseIds(courseSet)) {
			for (JsonObject question : questionsUnder(courseId, 0)) {
				if (answerable(question)) {
					(latestAnswer(req.user, optInt(question, "id")) == null ? fresh : done).add(question);
				}
			}
		}
		fresh.addAll(done);
		JsonArray result = new JsonArray();
		for (JsonObject question : fresh.subList(0, Math.min(DEFAULT_LIMIT, fresh.size()))) {
			result.add(solutionJson(req.user, optInt(question, "courseId"), question));
		}
		return Reply.json(result);
	}

	private Reply shareInfo(Request req) {
		int courseId = req.intVar("courseId");
		JsonObject course = course(courseId);
		int type = req.intParam("type", 0);
		int id = req.intParam("id", 0);
		String sharedId = "c" + courseId + "-t" + type + "-u" + optInt(req.user, "id") + "-" + id;
		String image = req.rootUrl() + "/android/courses/" + courseId + "/reports/shares/" + sharedId + "/image";
		String text;
		if (type == 1) {
			double score = forecast(req.user, courseId, optInt(course, "fullMark"));
			text = score < 0 ? "我在练习" + optString(course, "name") : "我的" + optString(course, "name") + "预测分是" + score + "分";
		} else if (type == 10) {
			text = optString(question(id), "content");
			image = req.rootUrl() + "/android/images/question-" + id;
		} else if (type == 2 || type == 3) {
			JsonObject report = userExercise(req.user, courseId, id).getAsJsonObject("report");
			if (report == null) {
				throw new Fail(404);
			}
			text = "我在" + optString(course, "name") + "练习中答对了" + optInt(report, "correctCount") + "/"
					+ optInt(report, "questionCount") + "题";
		} else {
			throw new Fail(400);
		}
		return Reply.json(shareInfo(req, text, sharedId, image));
	}

	// ------------------------------ exercises ------------------------------

	private List<JsonObject> userExercises(JsonObject user, int courseId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject exercise : objects("exercises")) {
			if (optInt(exercise, "userId") == optInt(user, "id") && optInt(exercise, "courseId") == courseId) {
				result.add(exercise);
			}
		}
		return result;
	}

	private JsonObject userExercise(JsonObject user, int courseId, int exerciseId) {
		for (JsonObject exercise : userExercises(user, courseId)) {
			if (optInt(exercise, "id") == exerciseId) {
				return exercise;
			}
		}
		throw new Fail(404);
	}

	private static boolean submitted(JsonObject exercise) {
		int status = optInt(exercise, "status");
		return status == STATUS_FINISHED || status == STATUS_UNFINISHED;
	}

	private static List<Integer> sheetIds(JsonObject exercise) {
		return ints(exercise.getAsJsonObject("sheet").getAsJsonArray("questionIds"));
	}

	private JsonObject newExercise(JsonObject user, int courseId, int type, int keypointId, String name,
			List<Integer> questionIds, long time, JsonArray chapters) {
		JsonObject sheet = new JsonObject();
		sheet.addProperty("id", server.newId());
		sheet.addProperty("name", name);
		sheet.addProperty("type", type);
		sheet.addProperty("keypointId", keypointId);
		sheet.add("questionIds", intArray(questionIds));
		if (chapters == null) {
			// a sheet without parts is one chapter holding every question
			JsonObject chapter = new JsonObject();
			chapter.addProperty("name", name);
			chapter.addProperty("questionCount", questionIds.size());
			chapters = new JsonArray();
			chapters.add(chapter);
		}
		sheet.add("chapters", chapters);
		sheet.addProperty("time", time);
		JsonObject exercise = new JsonObject();
		exercise.addProperty("id", server.newId());
		exercise.addProperty("userId", optInt(user, "id"));
		exercise.addProperty("courseId", courseId);
		exercise.add("sheet", sheet);
		exercise.addProperty("status", STATUS_ANSWERING);
		exercise.add("userAnswers", new JsonObject());
		exercise.addProperty("version", 0);
		exercise.addProperty("createdTime", server.now());
		exercise.addProperty("updatedTime", server.now());
		server.list("exercises").add(exercise);
		bump(user, courseId, "home_menu");
		return exercise;
	}

	private JsonObject exerciseJson(JsonObject exercise) {
		JsonObject json = new JsonObject();
		for (String field : new String[] {"id", "sheet", "status", "userAnswers", "version", "createdTime", "updatedTime"}) {
			json.add(field, exercise.get(field));
		}
		json.addProperty("currentTime", server.now());
		return json;
	}

	/**
	 * Up to limit questions, those the user has not answered yet first, in id order.
	 */
	private List<Integer> pick(JsonObject user, List<JsonObject> questions, int limit) {
		List<Integer> fresh = new ArrayList<Integer>();
		List<Integer> done = new ArrayList<Integer>();
		for (JsonObject question : questions) {
			if (answerable(question)) {
				(latestAnswer(user, optInt(question, "id")) == null ? fresh : done).add(optInt(question, "id"));
			}
		}
		fresh.addAll(done);
		return new ArrayList<Integer>(fresh.subList(0, Math.min(limit, fresh.size())));
	}

	/**
	 * type 3: keypointId's questions (0: the whole course), limit of them; 2: a template, two of
	 * each top keypoint; 4: the user's wrong questions under keypointId; otherwise, with sprintId,
	 * the sprint's questions. 404 when there is nothing to practise, 402 when the account expired.
	 */
	private Reply createExercise(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		if (server.isExpired(req.user)) {
			throw new Fail(402);
		}
		int type = req.intParam("type", 0);
		int keypointId = req.intParam("keypointId", 0);
		int limit = req.intParam("limit", 0) > 0 ? req.intParam("limit", 0) : DEFAULT_LIMIT;
		int sprintId = req.intParam("sprintId", 0);
		List<Integer> ids;
		String name;
		if (sprintId != 0) {
			JsonObject sprint = find(server.list("sprints"), "id", sprintId);
			if (sprint == null || optInt(sprint, "courseId") != courseId || !sprint.has("questionIds")) {
				throw new Fail(404);
			}
			ids = ints(sprint.getAsJsonArray("questionIds"));
			name = optString(sprint, "name");
		} else if (type == SHEET_KEYPOINT) {
			ids = pick(req.user, questionsUnder(courseId, keypointId), limit);
			name = keypointId == 0 ? "快速练习" : optString(keypoint(courseId, keypointId), "name");
		} else if (type == SHEET_TEMPLATE) {
			ids = new ArrayList<Integer>();
			for (JsonObject root : roots(courseId)) {
				ids.addAll(pick(req.user, questionsUnder(courseId, optInt(root, "id")), 2));
			}
			name = "组卷练习";
		} else if (type == SHEET_ERROR) {
			Set<Integer> errors = errorIds(req.user, courseId);
			ids = new ArrayList<Integer>();
			for (JsonObject question : questionsUnder(courseId, keypointId)) {
				if (errors.contains(optInt(question, "id"))) {
					ids.add(optInt(question, "id"));
				}
			}
			name = "错题练习";
		} else {
			throw new Fail(400);
		}
		if (ids.isEmpty()) {
			throw new Fail(404);
		}
		return Reply.json(exerciseJson(newExercise(req.user, courseId, type, keypointId, name, ids, 0, null)));
	}

	private Reply getExercise(Request req) {
		return Reply.json(exerciseJson(userExercise(req.user, req.intVar("courseId"), req.intVar("exerciseId"))));
	}

	private Reply questionTypes(Request req) {
		JsonObject exercise = userExercise(req.user, req.intVar("courseId"), req.intVar("exerciseId"));
		JsonArray types = new JsonArray();
		for (int id : sheetIds(exercise)) {
			types.add(id <= 0 ? 0 : optInt(question(id), "type"));
		}
		return Reply.json(types);
	}

	/**
	 * Stores the sent answers at their sheet positions.
	 */
	private static void putAnswers(JsonObject exercise, JsonArray answers) {
		List<Integer> ids = sheetIds(exercise);
		for (JsonElement element : answers) {
			JsonObject answer = element.getAsJsonObject();
			int index = optInt(answer, "questionIndex");
			if (index < 0 || index >= ids.size()) {
				throw new Fail(400);
			}
			JsonObject stored = answer.deepCopy();
			stored.addProperty("questionId", ids.get(index));
			exercise.getAsJsonObject("userAnswers").add(String.valueOf(index), stored);
		}
	}

	private static JsonObject incrBody(Request req) {
		JsonElement body = req.json();
		if (!body.isJsonObject()) {
			throw new Fail(400);
		}
		JsonObject json = body.getAsJsonObject();
		if (!json.has("userAnswers") || json.get("userAnswers").isJsonNull()) {
			json.add("userAnswers", new JsonArray());
		}
		return json;
	}

	/**
	 * Takes the answers when the client held the server's version (it sends that + 1); else
	 * answers conflicted with all answers held. 409 for a submitted exercise.
	 */
	private JsonObject incr(JsonObject exercise, JsonObject body) {
		if (submitted(exercise)) {
			throw new Fail(409);
		}
		JsonObject result = new JsonObject();
		int version = optInt(body, "version");
		if (version == optInt(exercise, "version") + 1) {
			putAnswers(exercise, body.getAsJsonArray("userAnswers"));
			exercise.addProperty("version", version);
			exercise.addProperty("updatedTime", server.now());
			result.addProperty("conflicted", false);
			result.add("answers", new JsonObject());
		} else {
			result.addProperty("conflicted", true);
			result.add("answers", exercise.getAsJsonObject("userAnswers"));
		}
		result.addProperty("version", optInt(exercise, "version"));
		return result;
	}

	private Reply incrExercise(Request req) {
		JsonObject exercise = userExercise(req.user, req.intVar("courseId"), req.intVar("exerciseId"));
		return Reply.json(incr(exercise, incrBody(req)));
	}

	private Reply submitExercise(Request req) {
		JsonObject exercise = userExercise(req.user, req.intVar("courseId"), req.intVar("exerciseId"));
		if (server.isExpired(req.user)) {
			throw new Fail(402);
		}
		if (submitted(exercise)) {
			throw new Fail(409);
		}
		JsonObject body = incrBody(req);
		putAnswers(exercise, body.getAsJsonArray("userAnswers"));
		exercise.addProperty("version", Math.max(optInt(body, "version"), optInt(exercise, "version") + 1));
		return Reply.json(finish(req.user, exercise));
	}

	/**
	 * Submits the exercise: its status, its report, the user's latest answers and wrong questions.
	 */
	private JsonObject finish(JsonObject user, JsonObject exercise) {
		int courseId = optInt(exercise, "courseId");
		List<Integer> ids = sheetIds(exercise);
		JsonObject answers = exercise.getAsJsonObject("userAnswers");
		JsonArray reports = new JsonArray();
		int correctCount = 0;
		int elapsed = 0;
		double difficulty = 0;
		boolean allDone = true;
		for (int i = 0; i < ids.size(); i++) {
			JsonObject question = question(ids.get(i));
			difficulty += question.has("difficulty") ? question.get("difficulty").getAsDouble() : 0;
			JsonObject userAnswer = answers.has(String.valueOf(i)) ? answers.getAsJsonObject(String.valueOf(i)) : null;
			if (userAnswer != null) {
				elapsed += optInt(userAnswer, "time");
			}
			if (!answerable(question)) {
				reports.add(JsonNull.INSTANCE);
				continue;
			}
			JsonObject answer = userAnswer == null || !userAnswer.has("answer") || userAnswer.get("answer").isJsonNull()
					? null : userAnswer.getAsJsonObject("answer");
			JsonObject report = new JsonObject();
			if (!given(answer)) {
				allDone = false;
				report.addProperty("status", REPORT_NO_ANSWER);
			} else {
				boolean right = correct(question, answer);
				report.addProperty("status", right ? REPORT_CORRECT : REPORT_WRONG);
				if (right) {
					correctCount++;
				}
				remember(user, courseId, question, answer, optInt(userAnswer, "time"), right);
			}
			reports.add(report);
		}
		exercise.addProperty("status", allDone ? STATUS_FINISHED : STATUS_UNFINISHED);
		exercise.addProperty("updatedTime", server.now());
		double average = ids.isEmpty() ? 0 : difficulty / ids.size() * 10;
		JsonObject report = new JsonObject();
		report.addProperty("exerciseId", optInt(exercise, "id"));
		report.add("answers", reports);
		report.addProperty("questionCount", ids.size());
		report.addProperty("correctCount", correctCount);
		report.addProperty("elapsedTime", elapsed);
		report.addProperty("difficulty", Math.round(average * 10) / 10.0);
		report.addProperty("difficultyInterval", "0,10");
		JsonArray keypoints = new JsonArray();
		for (JsonObject root : roots(courseId)) {
			JsonObject json = reportKeypoint(root, ids, answers);
			if (json != null) {
				keypoints.add(json);
			}
		}
		report.add("keypoints", keypoints);
		if (!ids.isEmpty() && correctCount == ids.size()) {
			report.add("lotteryCard", awardLotteryCard(user));
		}
		exercise.add("report", report);
		bump(user, courseId, "lc", "la", "e", "home_menu");
		return report;
	}

	private void remember(JsonObject user, int courseId, JsonObject question, JsonObject answer, int time, boolean right) {
		int questionId = optInt(question, "id");
		JsonObject latest = latestAnswer(user, questionId);
		if (latest == null) {
			latest = new JsonObject();
			latest.addProperty("userId", optInt(user, "id"));
			latest.addProperty("courseId", courseId);
			latest.addProperty("questionId", questionId);
			server.list("answers").add(latest);
		}
		latest.add("answer", answer);
		latest.addProperty("time", time);
		latest.addProperty("correct", right);
		latest.addProperty("answeredTime", server.now());
		if (!right && !errorIds(user, courseId).contains(questionId)) {
			JsonObject error = new JsonObject();
			error.addProperty("userId", optInt(user, "id"));
			error.addProperty("courseId", courseId);
			error.addProperty("questionId", questionId);
			server.list("errors").add(error);
		}
	}

	/**
	 * The keypoint with the children the exercise covers: count = its questions in the sheet,
	 * answerCount = those answered. null when the exercise covers none.
	 */
	private JsonObject reportKeypoint(JsonObject keypoint, List<Integer> ids, JsonObject answers) {
		Set<Integer> keypointIds = new HashSet<Integer>();
		collectIds(keypoint, keypointIds);
		int count = 0;
		int answered = 0;
		for (int i = 0; i < ids.size(); i++) {
			if (under(question(ids.get(i)), keypointIds)) {
				count++;
				if (answers.has(String.valueOf(i))) {
					answered++;
				}
			}
		}
		if (count == 0) {
			return null;
		}
		JsonObject json = new JsonObject();
		json.addProperty("id", optInt(keypoint, "id"));
		json.addProperty("name", optString(keypoint, "name"));
		json.addProperty("count", count);
		json.addProperty("answerCount", answered);
		JsonArray children = new JsonArray();
		for (JsonObject child : children(keypoint)) {
			JsonObject childJson = reportKeypoint(child, ids, answers);
			if (childJson != null) {
				children.add(childJson);
			}
		}
		if (children.size() > 0) {
			json.add("children", children);
		}
		return json;
	}

	private Reply exerciseReport(Request req) {
		JsonObject exercise = userExercise(req.user, req.intVar("courseId"), req.intVar("exerciseId"));
		if (!exercise.has("report")) {
			throw new Fail(404);
		}
		return Reply.json(exercise.get("report"));
	}

	/**
	 * {exerciseCount, answerCount, correctCount} of the user's exercises in the course that hold a
	 * question under the category (0: all).
	 */
	private int[] historyStats(JsonObject user, int courseId, int categoryId) {
		Set<Integer> under = new HashSet<Integer>();
		for (JsonObject question : questionsUnder(courseId, categoryId)) {
			under.add(optInt(question, "id"));
		}
		int[] stats = new int[3];
		for (JsonObject exercise : userExercises(user, courseId)) {
			List<Integer> ids = sheetIds(exercise);
			boolean touches = false;
			for (int i = 0; i < ids.size(); i++) {
				if (under.contains(ids.get(i))) {
					touches = true;
					if (exercise.getAsJsonObject("userAnswers").has(String.valueOf(i))) {
						stats[1]++;
					}
					if (exercise.has("report")) {
						JsonElement report = exercise.getAsJsonObject("report").getAsJsonArray("answers").get(i);
						if (!report.isJsonNull() && optInt(report.getAsJsonObject(), "status") == REPORT_CORRECT) {
							stats[2]++;
						}
					}
				}
			}
			if (touches) {
				stats[0]++;
			}
		}
		return stats;
	}

	private Reply history(Request req) {
		int courseId = req.intVar("courseId");
		int[] stats = historyStats(req.user, courseId, req.intVar("categoryId"));
		JsonObject json = new JsonObject();
		json.addProperty("exerciseCount", stats[0]);
		json.addProperty("answerCount", stats[1]);
		json.addProperty("correctCount", stats[2]);
		return Reply.json(json);
	}

	/**
	 * A page (toPage from 0, pageSize) of the user's exercises of one kind under the category,
	 * newest first: history (unFinished=1: only those not submitted), error (holding a question
	 * still among the wrong ones), collect, note, or paper.
	 */
	private Reply listExercises(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		String kind = req.var("kind");
		if (kind.equals("paper")) {
			return paperPage(req, courseId, "courseId", courseId);
		}
		Set<Integer> under = new HashSet<Integer>();
		for (JsonObject question : questionsUnder(courseId, req.intVar("categoryId"))) {
			under.add(optInt(question, "id"));
		}
		Set<Integer> wanted;
		if (kind.equals("history")) {
			wanted = under;
		} else if (kind.equals("error")) {
			wanted = errorIds(req.user, courseId);
		} else if (kind.equals("collect")) {
			wanted = collectIds(req.user, courseId);
		} else if (kind.equals("note")) {
			wanted = new HashSet<Integer>();
			for (JsonObject note : notes(req.user, courseId)) {
				wanted.add(optInt(note, "questionId"));
			}
		} else {
			throw new Fail(404);
		}
		boolean unfinishedOnly = req.intParam("unFinished", 0) == 1;
		List<JsonObject> exercises = userExercises(req.user, courseId);
		Collections.reverse(exercises);
		JsonArray all = new JsonArray();
		for (JsonObject exercise : exercises) {
			if (unfinishedOnly && submitted(exercise)) {
				continue;
			}
			if (!kind.equals("history") && !submitted(exercise)) {
				continue;
			}
			for (int id : sheetIds(exercise)) {
				if (under.contains(id) && wanted.contains(id)) {
					all.add(exerciseJson(exercise));
					break;
				}
			}
		}
		return pageReply(req, all);
	}

	private Reply pageReply(Request req, JsonArray all) {
		int size = req.intParam("pageSize", 20);
		JsonObject json = new JsonObject();
		json.add("list", StubServer.page(all, req.intParam("toPage", 0) * size, size));
		return Reply.json(json);
	}

	private Reply listLabelPapers(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		return paperPage(req, courseId, "labelId", req.intVar("labelId"));
	}

	private Reply listSprintPapers(Request req) {
		int courseId = req.intVar("courseId");
		course(courseId);
		return paperPage(req, courseId, "sprintId", req.intVar("sprintId"));
	}

	/**
	 * The papers of the course whose field is value, each as the user's exercise on it (made on
	 * first listing).
	 */
	private Reply paperPage(Request req, int courseId, String field, int value) {
		JsonArray all = new JsonArray();
		for (JsonObject paper : objects("papers")) {
			if (optInt(paper, "courseId") == courseId && optInt(paper, field) == value) {
				all.add(exerciseJson(paperExercise(req.user, courseId, paper)));
			}
		}
		return pageReply(req, all);
	}

	private JsonObject paperExercise(JsonObject user, int courseId, JsonObject paper) {
		for (JsonObject exercise : userExercises(user, courseId)) {
			if (optInt(exercise, "paperId") == optInt(paper, "id")) {
				return exercise;
			}
		}
		JsonObject exercise = newExercise(user, courseId, SHEET_PAPER, 0, optString(paper, "name"),
				ints(paper.getAsJsonArray("questionIds")), optInt(paper, "time"), paper.getAsJsonArray("chapters"));
		exercise.addProperty("paperId", optInt(paper, "id"));
		return exercise;
	}

	// ------------------------------ mock exams (mkds) ------------------------------

	private JsonObject mkds(int id) {
		JsonObject mkds = find(server.list("mkds"), "id", id);
		if (mkds == null) {
			throw new Fail(404);
		}
		return mkds;
	}

	private long startOf(JsonObject mkds) {
		return server.startTime() + mkds.get("startMinutes").getAsLong() * 60 * 1000;
	}

	private long endOf(JsonObject mkds) {
		return startOf(mkds) + mkds.get("durationMinutes").getAsLong() * 60 * 1000;
	}

	private boolean enrolled(JsonObject user, int mkdsId) {
		for (JsonObject enrollment : objects("mkdsEnrollments")) {
			if (optInt(enrollment, "userId") == optInt(user, "id") && optInt(enrollment, "mkdsId") == mkdsId) {
				return true;
			}
		}
		return false;
	}

	private JsonObject mkdsExerciseOrNull(JsonObject user, JsonObject mkds) {
		for (JsonObject exercise : userExercises(user, optInt(mkds, "courseId"))) {
			if (optInt(exercise, "mkdsId") == optInt(mkds, "id")) {
				return exercise;
			}
		}
		return null;
	}

	private JsonObject jamJson(JsonObject user, JsonObject mkds) {
		JsonObject json = new JsonObject();
		for (String field : new String[] {"id", "courseId", "coursePrefix", "desc", "enrollTip", "subject", "title",
				"shareText", "bannerImageId", "bannerLink", "bannerImageId2", "bannerLink2", "mobileDesc",
				"enrollShareText"}) {
			json.add(field, mkds.get(field));
		}
		json.addProperty("sheetId", optInt(mkds, "id"));
		json.addProperty("startTime", startOf(mkds));
		json.addProperty("endTime", endOf(mkds));
		JsonObject exercise = mkdsExerciseOrNull(user, mkds);
		json.addProperty("jamEnrolled", enrolled(user, optInt(mkds, "id")));
		json.addProperty("jamCreated", exercise != null);
		json.addProperty("jamSubmitted", exercise != null && submitted(exercise));
		return json;
	}

	private List<JsonObject> courseSetMkds(JsonObject courseSet) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject mkds : objects("mkds")) {
			if (optString(mkds, "coursePrefix").equals(optString(courseSet, "prefix"))) {
				result.add(mkds);
			}
		}
		return result;
	}

	/**
	 * The mock exams of the course set that have not ended.
	 */
	private Reply mkdsCurrent(Request req) {
		JsonObject courseSet = courseSet(req);
		JsonArray jams = new JsonArray();
		int type = 0;
		for (JsonObject mkds : courseSetMkds(courseSet)) {
			if (endOf(mkds) > server.now()) {
				jams.add(jamJson(req.user, mkds));
				type = optInt(mkds, "type");
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("type", type);
		json.add("jams", jams);
		return Reply.json(json);
	}

	/**
	 * The ended mock exams, newest first, with the user's score where they took part.
	 */
	private Reply mkdsHistory(Request req) {
		JsonObject courseSet = courseSet(req);
		List<JsonObject> ended = new ArrayList<JsonObject>();
		for (JsonObject mkds : courseSetMkds(courseSet)) {
			if (endOf(mkds) <= server.now()) {
				ended.add(mkds);
			}
		}
		Collections.sort(ended, (a, b) -> Long.compare(startOf(b), startOf(a)));
		JsonArray result = new JsonArray();
		for (JsonObject mkds : ended) {
			JsonObject exercise = mkdsExerciseOrNull(req.user, mkds);
			boolean attended = exercise != null && submitted(exercise);
			JsonObject jam = new JsonObject();
			jam.addProperty("id", optInt(mkds, "id"));
			jam.addProperty("courseId", optInt(mkds, "courseId"));
			jam.addProperty("subject", optString(mkds, "subject"));
			double score = 0;
			if (attended) {
				JsonObject report = exercise.getAsJsonObject("report");
				score = Math.round(optInt(course(optInt(mkds, "courseId")), "fullMark") * 10.0
						* optInt(report, "correctCount") / optInt(report, "questionCount")) / 10.0;
			}
			jam.addProperty("score", score);
			JsonArray jams = new JsonArray();
			jams.add(jam);
			JsonObject json = new JsonObject();
			json.addProperty("attended", attended);
			json.addProperty("type", optInt(mkds, "type"));
			json.addProperty("courseSetId", optInt(courseSet, "id"));
			json.addProperty("startTime", startOf(mkds));
			json.addProperty("endTime", endOf(mkds));
			json.addProperty("subject", optString(mkds, "subject"));
			json.add("jams", jams);
			result.add(json);
		}
		return Reply.json(result);
	}

	private JsonObject requestMkds(Request req) {
		JsonObject mkds = mkds(req.intVar("mkdsId"));
		if (req.var("prefix") != null ? !optString(mkds, "coursePrefix").equals(req.var("prefix"))
				: optInt(mkds, "courseId") != req.intVar("courseId")) {
			throw new Fail(404);
		}
		return mkds;
	}

	private Reply mkdsInfo(Request req) {
		return Reply.json(jamJson(req.user, requestMkds(req)));
	}

	/**
	 * 410 once the exam has ended.
	 */
	private Reply mkdsEnroll(Request req) {
		JsonObject mkds = requestMkds(req);
		if (endOf(mkds) <= server.now()) {
			throw new Fail(410);
		}
		if (!enrolled(req.user, optInt(mkds, "id"))) {
			JsonObject enrollment = new JsonObject();
			enrollment.addProperty("userId", optInt(req.user, "id"));
			enrollment.addProperty("mkdsId", optInt(mkds, "id"));
			server.list("mkdsEnrollments").add(enrollment);
		}
		return Reply.empty();
	}

	/**
	 * The user's exam paper, made when the user first opens it while the exam runs, enrolled or not
	 * (403 before or after the exam).
	 */
	private Reply mkdsExercise(Request req) {
		JsonObject mkds = requestMkds(req);
		JsonObject exercise = mkdsExerciseOrNull(req.user, mkds);
		if (exercise == null) {
			if (server.now() < startOf(mkds) || server.now() > endOf(mkds)) {
				throw new Fail(403);
			}
			List<Integer> ids = ints(mkds.getAsJsonArray("questionIds"));
			JsonArray chapters = new JsonArray();
			JsonObject chapter = new JsonObject();
			chapter.addProperty("name", optString(mkds, "subject"));
			chapter.addProperty("questionCount", ids.size());
			chapters.add(chapter);
			exercise = newExercise(req.user, optInt(mkds, "courseId"), SHEET_PAPER, 0, optString(mkds, "title"), ids,
					mkds.get("durationMinutes").getAsLong() * 60, chapters);
			exercise.addProperty("mkdsId", optInt(mkds, "id"));
		}
		return Reply.json(exerciseJson(exercise));
	}

	/**
	 * As an exercise update; status 1 in the body also submits the exam.
	 */
	private Reply mkdsIncr(Request req) {
		JsonObject mkds = requestMkds(req);
		JsonObject exercise = mkdsExerciseOrNull(req.user, mkds);
		if (exercise == null || optInt(exercise, "id") != req.intVar("exerciseId")) {
			throw new Fail(404);
		}
		JsonObject body = incrBody(req);
		// the exam sends the version it holds, where an exercise update sends the next one
		body.addProperty("version", optInt(body, "version") + 1);
		JsonObject result = incr(exercise, body);
		if (optInt(body, "status") == STATUS_FINISHED && !result.get("conflicted").getAsBoolean()) {
			finish(req.user, exercise);
		}
		return Reply.json(result);
	}

	private Reply mkdsReport(Request req) {
		JsonObject exercise = mkdsExerciseOrNull(req.user, requestMkds(req));
		if (exercise == null || !exercise.has("report")) {
			throw new Fail(404);
		}
		return Reply.json(exercise.get("report"));
	}

	// ------------------------------ data of the user in the course set ------------------------------

	private Reply exercisesExist(Request req) {
		JsonObject courseSet = courseSet(req);
		for (int courseId : courseIds(courseSet)) {
			if (!userExercises(req.user, courseId).isEmpty()) {
				return Reply.empty();
			}
		}
		return Reply.status(404);
	}

	/**
	 * Deletes the user's exercises, answers and wrong questions of the course set's courses; 400
	 * without a password, 401 with a wrong one.
	 */
	private Reply clearData(Request req) {
		JsonObject courseSet = courseSet(req);
		String password = req.param("password");
		if (password == null || password.isEmpty()) {
			throw new Fail(400);
		}
		if (!server.decrypt(password).equals(optString(req.user, "password"))) {
			throw new Fail(401);
		}
		List<Integer> courseIds = courseIds(courseSet);
		for (String key : new String[] {"exercises", "answers", "errors"}) {
			JsonArray list = server.list(key);
			for (int i = list.size() - 1; i >= 0; i--) {
				JsonObject item = list.get(i).getAsJsonObject();
				if (optInt(item, "userId") == optInt(req.user, "id") && courseIds.contains(optInt(item, "courseId"))) {
					list.remove(i);
				}
			}
		}
		for (int courseId : courseIds) {
			bump(req.user, courseId, "global");
		}
		return Reply.empty();
	}

	// ------------------------------ logistics ------------------------------

	private Reply logistics(Request req) {
		courseSet(req);
		JsonArray all = new JsonArray();
		for (JsonObject item : objects("logistics")) {
			if (optInt(item, "userId") == optInt(req.user, "id")) {
				JsonObject json = item.deepCopy();
				json.remove("userId");
				json.remove("steps");
				json.addProperty("logisticsUrl", req.rootUrl() + "/android/" + req.var("prefix") + "/order/logistics/"
						+ optInt(item, "orderId"));
				all.add(json);
			}
		}
		JsonObject json = new JsonObject();
		json.add("datas", StubServer.page(all, req.intParam("start", 0), req.intParam("len", 20)));
		json.addProperty("total", all.size());
		return Reply.json(json);
	}

	private Reply logisticsDetail(Request req) {
		courseSet(req);
		for (JsonObject item : objects("logistics")) {
			if (optInt(item, "userId") == optInt(req.user, "id") && optInt(item, "orderId") == req.intVar("orderId")) {
				JsonObject json = new JsonObject();
				json.add("data", item.get("steps"));
				return Reply.json(json);
			}
		}
		throw new Fail(404);
	}

	// ------------------------------ membership ------------------------------

	/**
	 * An order of the product for the quantity, kept unpaid, answered signed for the Alipay client.
	 * The product's entry whose duration is the quantity is sold at its price, else its first entry
	 * quantity times.
	 */
	private Reply alipayOrder(Request req) {
		int quantity = req.intParam("quantity", 1);
		JsonObject product = null;
		for (JsonObject entry : objects("products")) {
			if (optInt(entry, "id") == req.intParam("productId", 0) && (product == null || optInt(entry, "duration") == quantity)) {
				product = entry;
			}
		}
		if (product == null || quantity < 1) {
			throw new Fail(product == null ? 404 : 400);
		}
		int units = optInt(product, "duration") == quantity ? 1 : quantity;
		JsonObject order = new JsonObject();
		order.addProperty("id", server.newId());
		order.addProperty("userId", optInt(req.user, "id"));
		order.addProperty("months", optInt(product, "duration") * units);
		order.addProperty("paid", false);
		server.list("productOrders").add(order);
		JsonObject alipay = server.truman().getAsJsonObject("pay").getAsJsonObject("alipay");
		JsonObject json = new JsonObject();
		json.addProperty("partner", alipay.get("partner").getAsString());
		json.addProperty("seller", alipay.get("sellerId").getAsString());
		json.addProperty("outTradeNum", String.valueOf(order.get("id").getAsInt()));
		json.addProperty("subject", product.get("name").getAsString());
		json.addProperty("body", product.get("name").getAsString() + " " + order.get("months").getAsInt() + "个月");
		json.addProperty("totalFee", product.get("price").getAsDouble() * units);
		json.addProperty("notifyUrl", req.rootUrl() + "/android/pay/notify");
		// Alipay checks an RSA signature (sign type RSA or RSA2) made with the merchant's private
		// key. This stub instead hashes the JSON built so far, together with a shared key, using
		// SHA-256, and names the type SHA256, which is not one of Alipay's sign types.
		json.addProperty("sign", TrumanRoutes.digest("SHA-256", json + alipay.get("key").getAsString()));
		json.addProperty("signType", "SHA256");
		return Reply.json(json);
	}

	/**
	 * For test code only: the product order counts as paid, and its months are added to the user's
	 * paid period (from now when it has ended).
	 */
	public static void markProductOrderPaid(StubServer server, int orderId) {
		synchronized (server) {
			JsonObject order = find(server.list("productOrders"), "id", orderId);
			order.addProperty("paid", true);
			JsonObject user = server.userById(order.get("userId").getAsInt());
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(Math.max(server.now(), user.get("expireTime").getAsLong()));
			end.add(Calendar.MONTH, order.get("months").getAsInt());
			user.addProperty("expireTime", end.getTimeInMillis());
		}
	}

	// ------------------------------ helpers ------------------------------

	private List<JsonObject> objects(String key) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement element : server.list(key)) {
			result.add(element.getAsJsonObject());
		}
		return result;
	}

	private static List<Integer> ints(JsonArray array) {
		List<Integer> result = new ArrayList<Integer>();
		if (array != null) {
			for (JsonElement element : array) {
				result.add(element.getAsInt());
			}
		}
		return result;
	}

	private static JsonArray intArray(Iterable<Integer> ids) {
		JsonArray array = new JsonArray();
		for (int id : ids) {
			array.add(id);
		}
		return array;
	}
}
