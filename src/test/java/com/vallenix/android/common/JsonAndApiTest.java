/*
 * Exercises JsonMapper and the network base classes against a local HttpServer that is started
 * before each test and stopped after it. ItemApi is a GET JSON API whose form sends a name. The
 * server echoes that name back in JSON with a count of 2, answers status 500 on /fail and plain
 * text on /text. These responses let each kind of failure be checked, both at the caller and in
 * onFailed. The last test checks the order of WebRequest's callbacks when its background work
 * throws.
 */
package com.vallenix.android.common;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.api.WebRequest;
import com.vallenix.android.common.network.api.callback.WebRequestEmptyCallback;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonAndApiTest {

	public static class Item {
		String name;
		int count;
	}

	static class ItemApi extends AbsGetJsonApi<BaseForm, Item> {
		/**
		 * Keeps the exception passed to onFailed, so a test can check that it is the same object
		 * syncCall threw.
		 */
		ApiException failed;

		ItemApi(String url, String name) {
			super(url, form(name));
		}

		static BaseForm form(String name) {
			BaseForm form = new BaseForm();
			form.addParam("name", name);
			return form;
		}

		@Override
		protected String apiName() {
			return "item";
		}

		@Override
		protected Item decodeJson(JSONObject json) throws DecodeResponseException {
			return JsonMapper.parseJsonObject(json, Item.class);
		}

		@Override
		public void onFailed(ApiException e) {
			failed = e;
		}
	}

	private HttpServer server;
	private String root;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and root is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			int status = path.equals("/fail") ? 500 : 200;
			String body = path.equals("/text") ? "not json"
					: "{\"name\":\"" + query.substring(query.indexOf('=') + 1) + "\",\"count\":2}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, so multi-byte names are
			// sent whole.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void jsonMapperReadsAndWritesBeansAndLists() throws Exception {
		Item item = JsonMapper.parseJsonObject("{\"name\":\"a\",\"count\":3}", Item.class);
		assertEquals("a", item.name);
		assertEquals(3, item.count);
		assertEquals(3, new JSONObject(JsonMapper.writeValue(item)).getInt("count"));

		List<Item> items = JsonMapper.jsonToList("[{\"name\":\"x\"},{\"name\":\"y\"}]", new TypeToken<List<Item>>() {});
		assertEquals(Arrays.asList("x", "y"), Arrays.asList(items.get(0).name, items.get(1).name));
		assertTrue(JsonMapper.listToJson(items, new TypeToken<List<Item>>() {}).contains("\"y\""));

		try {
			// count is an int, so the string "many" cannot be mapped, and JsonMapper must throw
			// JsonException rather than return a partial Item.
			JsonMapper.parseJsonObject("{\"count\":\"many\"}", Item.class);
			fail();
		} catch (JsonException expected) {
		}
	}

	@Test
	public void getJsonApiDecodesWhatTheServerSends() throws Exception {
		// The name goes out as a query parameter and comes back in the body, so matching 書 checks
		// that non-ASCII text survives both ways.
		Item item = new ItemApi(root + "/ok", "书").syncCall(null);
		assertEquals("书", item.name);
		assertEquals(2, item.count);
	}

	@Test
	public void errorStatusAndBadBodyReachOnFailed() throws Exception {
		ItemApi api = new ItemApi(root + "/fail", "a");
		try {
			api.syncCall(null);
			fail();
		} catch (HttpStatusException e) {
			assertEquals(500, e.getStatusCode());
			// The status is carried on the exception, and onFailed gets the very object that
			// syncCall rethrows.
			assertSame(e, api.failed);
		}

		api = new ItemApi(root + "/text", "a");
		try {
			// "not json" cannot be parsed, so the failure is a DecodeResponseException, again
			// passed to onFailed as well.
			api.syncCall(null);
			fail();
		} catch (DecodeResponseException e) {
			assertSame(e, api.failed);
		}
	}

	@Test
	public void webRequestThatThrowsStillEndsWithFailAndFinish() throws Exception {
		final List<String> steps = new ArrayList<String>();
		new WebRequest(new WebRequestEmptyCallback() {
			@Override
			public void onStart() {
				steps.add("start");
			}

			@Override
			public void onFail() {
				steps.add("fail");
			}

			@Override
			public void onFinish() {
				steps.add("finish");
			}
		}) {
			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return null;
			}

			@Override
			protected void doInBackground() {
				throw new IllegalStateException("broken batch");
			}
		}.call(null);
		// Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each round so
		// that posted callbacks run. It stops as soon as three steps are recorded.
		for (int i = 0; i < 100 && steps.size() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The exception from doInBackground is turned into onFail, and onFinish still follows, in
		// this order.
		assertEquals(Arrays.asList("start", "fail", "finish"), steps);
	}
}
