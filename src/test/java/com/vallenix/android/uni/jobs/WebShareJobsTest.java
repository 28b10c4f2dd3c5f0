/*
 * Drives the app under Robolectric through an AppDriver that points it at a local server, and
 * checks in-app web pages, the JavaScript bridge of web apps, sharing to WeChat and to other apps,
 * the remote log and the first-start statistic. Each test gets a new driver in setUp and stops it
 * in tearDown. Several tests log in, launch an activity and click through its views, then read the
 * intent the driver caught going to another app or what the server recorded. Bridge calls take a
 * Base64 JSON argument built by arg and reply through a javascript: URL that answer decodes.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.ShadowAndroidHttpClient;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenix.android.common.constant.FbUrlConst;
import com.vallenix.android.common.util.GL;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.addon.WebBrowseActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.portal.UserReportActivity;
import com.vallenix.android.uni.activity.portal.WelcomeActivity;
import com.vallenix.android.uni.activity.profile.AboutActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.activity.webapp.GeneralShareWebAppActivity;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.api.question.IncrSubmitExerciseApi;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.fragment.dialog.RateGuideFragment;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.util.WeChatUtils;
import com.vallenix.android.uni.webapp.WebAppApi;
import com.vallenix.android.uni.webapp.WebMessageHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app web pages (N1), the JS bridge of web apps (N2), sharing through the WeChat stand-in and
 * Android share intents (O1), analytics and the remote log (O2).
 */
@RunWith(RobolectricTestRunner.class)
public class WebShareJobsTest {

	/**
	 * Rebuilt for each test; it supplies the host the expected URLs are built from and, through
	 * its server field, what the server stored.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Comes before every test body so that the app's requests in the test reach driver.host().
		driver.pointAppAtServer();
	}

	@After
	public void tearDown() {
		// JUnit runs this even when a test fails, so the driver is stopped either way.
		driver.stop();
	}

	@Test
	public void webPageFromAboutScreen() throws Exception {
		driver.loginAs("13800000001", "abc123");
		Activity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_about).performClick();
		// next() returns the activity that the previous click started, so each click must be
		// followed by next() before the following one.
		Activity about = driver.next();
		assertTrue(about instanceof AboutActivity);
		about.findViewById(R.id.link_copyright).performClick();
		Activity web = driver.next();
		assertTrue(web instanceof WebBrowseActivity);
		assertEquals(Arrays.asList("返回", "版权声明"), AppDriver.texts(web));
		WebView webView = (WebView) web.findViewById(R.id.web_view);
		// Robolectric's WebView renders nothing, so the URL it was asked to load is read back and
		// then fetched over HTTP to check what the server serves there.
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("http://" + driver.host() + "/web/copyright", url);
		assertTrue(PayJobsTest.get(url).contains("<title>版权声明</title>"));
	}

	@Test
	public void webPageWithoutTitleTakesThePagesOwn() throws Exception {
		// as a banner's link opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowseActivity.class);
		// An empty title, not a missing extra, is what makes the activity wait for the page's own
		// title.
		intent.putExtra("title", "");
		intent.putExtra("url", "http://" + driver.host() + "/web/intro");
		Activity web = driver.launch(WebBrowseActivity.class, intent);
		WebView webView = (WebView) web.findViewById(R.id.web_view);
		// the WebView reports the page's title once loaded
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "产品介绍");
		// The reported title fills the title bar in place of the empty one.
		assertEquals(Arrays.asList("返回", "产品介绍"), AppDriver.texts(web));
	}

	/**
	 * Encodes the call's JSON on one line, the form the bridge methods take; for example arg("{}")
	 * gives "e30=".
	 */
	private static String arg(String json) {
		return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * The answer the bridge sends back to the page: the callback run with its Base64 JSON array.
	 */
	private static String answer(WebView webView, String callback) {
		// Only the latest load is seen, so the reply must be read before the next bridge call
		// replaces it.
		String url = shadowOf(webView).getLastLoadedUrl();
		String prefix = "javascript:" + callback + "('";
		assertTrue(url, url.startsWith(prefix));
		// Strips the prefix and the trailing "')" before decoding; "javascript:cb1('W251bGxd')"
		// yields "[null]".
		return new String(Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT));
	}

	@Test
	public void webAppTalksToTheAppThroughItsBridge() throws Exception {
		// WeChat must count as installed for the share at the end of this test to reach it.
		PayJobsTest.installWeChat();
		driver.loginAs("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralShareWebAppActivity.class);
		intent.putExtra("url", "http://" + driver.host() + "/web/intro");
		Activity app = driver.launch(GeneralShareWebAppActivity.class, intent);
		WebView webView = (WebView) app.findViewById(R.id.web_view);
		assertTrue(PayJobsTest.get(shadowOf(webView).getLastLoadedUrl()).contains("产品介绍"));
		// The bridge object registered under the name "WebAppApi"; the test calls it directly, as
		// the page's script would.
		WebAppApi api = (WebAppApi) shadowOf(webView).getJavascriptInterface("WebAppApi");
		// The share button stays hidden until the page asks for it with setShareButton.
		assertEquals(View.GONE, app.findViewById(R.id.text_share).getVisibility());

		api.setTitle(arg("{\"arguments\":[{\"title\":\"产品介绍\"}],\"callback\":\"cb1\"}"));
		// The effects of a bridge call are checked only after idle runs the work that the call
		// queued.
		driver.idle();
		assertEquals("产品介绍", ((TextView) app.findViewById(R.id.text_title)).getText().toString());
		// A successful call replies [null, result]; the failed share further down replies with
		// only its message.
		assertEquals("[null,\"设置成功\"]", answer(webView, "cb1"));

		api.toast(arg("{\"arguments\":[{\"message\":\"欢迎\"}],\"callback\":\"cb2\"}"));
		driver.idle();
		assertEquals("欢迎", ShadowToast.getTextOfLatestToast());

		// what the page encrypts only the server can read
		assertEquals("abc123", driver.server.decrypt(api.encrypt("abc123")));

		// messages the page posts reach the handlers of their name
		final List<String> posted = new ArrayList<String>();
		// Handlers are keyed by message name; the "other" message below has none and is dropped,
		// and the handler receives the whole posted JSON, not just its data.
		api.addEventHandler("quiz", new WebMessageHandler() {
			@Override
			public void onMessage(String jsonData) {
				posted.add(jsonData);
			}
		});
		api.postMessage("{\"name\":\"quiz\",\"data\":\"done\"}");
		api.postMessage("{\"name\":\"other\"}");
		assertEquals(Arrays.asList("{\"name\":\"quiz\",\"data\":\"done\"}"), posted);

		// an app that is not there cannot be shared to
		api.doShare(arg("{\"arguments\":[{\"type\":\"SMS\",\"shareInfoUrl\":\"/x\"}],\"callback\":\"cb3\"}"));
		driver.idle();
		assertEquals("[\"无法分享到SMS\"]", answer(webView, "cb3"));

		// the page's share button: the share info comes from the server, then WeChat gets it
		api.setShareButton(arg("{\"arguments\":[{\"hidden\":false,\"shareInfoUrl\":\"/android/courses/100/share-info?type=1\"}],"
				+ "\"callback\":\"cb4\"}"));
		driver.idle();
		assertEquals(View.VISIBLE, app.findViewById(R.id.text_share).getVisibility());
		app.findViewById(R.id.text_share).performClick();
		shareDialog(app).getDialog().findViewById(R.id.share_wechat_session).performClick();
		// The intent the app sent out to another app, as the driver captured it.
		Intent toWeChat = PayJobsTest.sentToOtherApp(driver);
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		// Fields of the WeChat message travel as intent extras with the "_wx" prefixes.
		assertEquals("我在练习公共基础知识", toWeChat.getStringExtra("_wxobject_title"));
		assertEquals("http://" + driver.host() + "/android/sydw/download", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
	}

	/**
	 * An app that takes shared text, as the share dialog finds it.
	 */
	private static void installNotesApp() {
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Adding only when absent lets the helper run more than once without duplicating the
		// activity.
		pm.addActivityIfNotPresent(notes);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// A literal type cannot be malformed; the checked exception is rethrown only to
			// satisfy the compiler.
			throw new AssertionError(e);
		}
		pm.addIntentFilterForActivity(notes, filter);
	}

	private ShareDialogFragment shareDialog(Activity activity) {
		// Idle first so that the transaction showing the dialog has committed; otherwise the tag
		// lookup finds nothing.
		driver.idle();
		return (ShareDialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getName());
	}

	@Test
	public void shareReportThroughWeChatAndAnotherApp() throws Exception {
		PayJobsTest.installWeChat();
		installNotesApp();
		driver.loginAs("13800000001", "abc123");
		// one question answered, so the report has a predicted score to share
		Exercise exercise = new CreateExerciseApi(100, CreateExerciseApi.CreateExerciseApiKeypoint.newForm(11, 1)).syncCall(null);
		Answer answer = new Answer(Answer.TYPE_CHOICE);
		answer.setChoices(new int[] {1});
		UserAnswer[] answers = {new UserAnswer(Answer.TYPE_CHOICE, exercise.getSheet().getQuestionIds()[0], 0)};
		answers[0].setAnswer(answer);
		// Submitting with the finished status is what gives the report its predicted score.
		new IncrSubmitExerciseApi(100, exercise, exercise.getId(), answers, 1, Exercise.STATUS_FINISHED, null).syncCall(null);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserReportActivity.class);
		intent.putExtra("course_id", 100);
		Activity report = driver.launch(UserReportActivity.class, intent);
		assertTrue(report.findViewById(R.id.bar_item_share).isShown());

		// to WeChat: the report's image, saved from the server, with its text
		report.findViewById(R.id.bar_item_share).performClick();
		shareDialog(report).getDialog().findViewById(R.id.share_wechat_session).performClick();
		Intent toWeChat = PayJobsTest.sentToOtherApp(driver);
		assertEquals("我的公共基础知识预测分是100.0分", toWeChat.getStringExtra("_wxobject_description"));
		// The image is saved to a file before sharing; a non-empty file shows it was written.
		assertTrue(new File(toWeChat.getStringExtra("_wximageobject_imagePath")).length() > 0);

		// to another app that takes shared text, by an Android share intent
		report.findViewById(R.id.bar_item_share).performClick();
		ViewGroup others = (ViewGroup) shareDialog(report).getDialog().findViewById(R.id.container_share_others);
		// Only the notes app installed above is listed among the other apps.
		assertEquals(1, others.getChildCount());
		others.getChildAt(0).performClick();
		Intent toNotes = PayJobsTest.sentToOtherApp(driver);
		assertEquals(Intent.ACTION_SEND, toNotes.getAction());
		assertEquals("com.example.notes.ShareActivity", toNotes.getComponent().getClassName());
		assertEquals("image/*", toNotes.getType());
		assertEquals("我的公共基础知识预测分是100.0分", toNotes.getStringExtra(Intent.EXTRA_TEXT));
		// The stream extra carries the report image alongside the text.
		assertNotNull(toNotes.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Native graphics make bitmap decoding really run, so the broken bytes actually fail to
	 * decode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageThatCannotBeDecodedIsStillSharedToWeChat() throws Exception {
		PayJobsTest.installWeChat();
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
		java.nio.file.Files.write(broken.toPath(), "not an image".getBytes("UTF-8"));
		// Called directly, without login or an activity; the share must still go out with the
		// file's path.
		WeChatUtils.shareWithWeChatSession(Uri.fromFile(broken), "我的预测分");
		Intent toWeChat = PayJobsTest.sentToOtherApp(driver);
		assertEquals(broken.getPath(), toWeChat.getStringExtra("_wximageobject_imagePath"));
	}

	@Test
	public void shareTheAppFromTheRateGuide() throws Exception {
		PayJobsTest.installWeChat();
		driver.loginAs("13800000001", "abc123");
		// five exercises done: the home asks for a rating or a share
		for (int i = 0; i < 5; i++) {
			RateGuideFragment.increaseQuestionCount();
		}
		// With the count at five, the home screen shows the rate guide on launch.
		Activity home = driver.launch(UniHomeActivity.class);
		RateGuideFragment guide = (RateGuideFragment) ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag(RateGuideFragment.class.getName());
		guide.getDialog().findViewById(R.id.share).performClick();
		shareDialog(home).getDialog().findViewById(R.id.share_wechat_timeline).performClick();
		Intent toWeChat = PayJobsTest.sentToOtherApp(driver);
		// The timeline button selects the timeline scene; the -1 default makes a missing extra
		// fail the check.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("我在用这个应用准备考试", toWeChat.getStringExtra("_wxobject_title"));
		assertEquals("http://" + driver.host() + "/android/sydw/download", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
		// sharing starts the count again
		assertEquals(0, RateGuideFragment.getQuestionCount());
	}

	@Test
	public void remoteLogIsBuiltAsCodedButLeavesNoRunForItsHost() throws Exception {
		// The list is static and shared, so it is cleared to avoid picking up a request from
		// another test.
		ShadowAndroidHttpClient.refused.clear();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("duration", 60000L);
		GL.i("android register success", params);
		HttpPost post = null;
		// The log is posted off the test thread, so this polls up to 50 times at 20 ms, about one
		// second in all.
		for (int i = 0; i < 50 && post == null; i++) {
			Thread.sleep(20);
			// Locks the list, which the posting thread fills while this one reads it.
			synchronized (ShadowAndroidHttpClient.refused) {
				post = ShadowAndroidHttpClient.refused.isEmpty() ? null : (HttpPost) ShadowAndroidHttpClient.refused.get(0);
			}
		}
		assertNotNull(post);
		// The log goes to its fixed URL, not to driver.host().
		assertEquals(FbUrlConst.GRAYLOG2, post.getURI().toString());
		JsonObject gelf = JsonParser.parseString(EntityUtils.toString(post.getEntity())).getAsJsonObject();
		assertEquals(Log.INFO, gelf.get("level").getAsInt());
		assertEquals("android register success", gelf.get("short_message").getAsString());
		// Each extra parameter becomes a GELF field named with a leading underscore, "duration"
		// becoming "_duration".
		assertEquals(60000, gelf.get("_duration").getAsLong());
		assertEquals("1.1", gelf.get("version").getAsString());
		assertEquals("android", gelf.get("host").getAsString());
	}

	@Test
	public void firstStartIsReportedOncePerVendor() throws Exception {
		driver.launch(WelcomeActivity.class);
		// Launched twice, yet only one "active" record may reach the server.
		driver.launch(WelcomeActivity.class);
		JsonArray stats = driver.server.list("stats");
		assertEquals(1, stats.size());
		assertEquals("active", stats.get(0).getAsJsonObject().get("type").getAsString());
		assertEquals("vallenix", stats.get(0).getAsJsonObject().get("vendor").getAsString());
	}
}
