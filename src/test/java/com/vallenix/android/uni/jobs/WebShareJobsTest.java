package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.addon.WebBrowseActivity;
import com.vallenix.android.uni.activity.profile.AboutActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.activity.webapp.GeneralShareWebAppActivity;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.webapp.WebAppApi;
import com.vallenix.android.uni.webapp.WebMessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebShareJobsTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.pointAppAtServer();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void webPageFromAboutScreen() throws Exception {
		driver.loginAs("13800000001", "abc123");
		Activity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_about).performClick();
		Activity about = driver.next();
		assertTrue(about instanceof AboutActivity);
		about.findViewById(R.id.link_copyright).performClick();
		Activity web = driver.next();
		assertTrue(web instanceof WebBrowseActivity);
		assertEquals(Arrays.asList("返回", "版权声明"), AppDriver.texts(web));
		WebView webView = (WebView) web.findViewById(R.id.web_view);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("http://" + driver.host() + "/web/copyright", url);
		assertTrue(PayJobsTest.get(url).contains("<title>版权声明</title>"));
	}

	@Test
	public void webPageWithoutTitleTakesThePagesOwn() throws Exception {
		// as a banner's link opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowseActivity.class);
		intent.putExtra("title", "");
		intent.putExtra("url", "http://" + driver.host() + "/web/intro");
		Activity web = driver.launch(WebBrowseActivity.class, intent);
		WebView webView = (WebView) web.findViewById(R.id.web_view);
		// the WebView reports the page's title once loaded
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "产品介绍");
		assertEquals(Arrays.asList("返回", "产品介绍"), AppDriver.texts(web));
	}

	private static String arg(String json) {
		return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * The answer the bridge sends back to the page: the callback run with its Base64 JSON array.
	 */
	private static String answer(WebView webView, String callback) {
		String url = shadowOf(webView).getLastLoadedUrl();
		String prefix = "javascript:" + callback + "('";
		assertTrue(url, url.startsWith(prefix));
		return new String(Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT));
	}

	@Test
	public void webAppTalksToTheAppThroughItsBridge() throws Exception {
		PayJobsTest.installWeChat();
		driver.loginAs("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralShareWebAppActivity.class);
		intent.putExtra("url", "http://" + driver.host() + "/web/intro");
		Activity app = driver.launch(GeneralShareWebAppActivity.class, intent);
		WebView webView = (WebView) app.findViewById(R.id.web_view);
		assertTrue(PayJobsTest.get(shadowOf(webView).getLastLoadedUrl()).contains("产品介绍"));
		WebAppApi api = (WebAppApi) shadowOf(webView).getJavascriptInterface("WebAppApi");
		assertEquals(View.GONE, app.findViewById(R.id.text_share).getVisibility());

		api.setTitle(arg("{\"arguments\":[{\"title\":\"产品介绍\"}],\"callback\":\"cb1\"}"));
		driver.idle();
		assertEquals("产品介绍", ((TextView) app.findViewById(R.id.text_title)).getText().toString());
		assertEquals("[null,\"设置成功\"]", answer(webView, "cb1"));

		api.toast(arg("{\"arguments\":[{\"message\":\"欢迎\"}],\"callback\":\"cb2\"}"));
		driver.idle();
		assertEquals("欢迎", ShadowToast.getTextOfLatestToast());

		// what the page encrypts only the server can read
		assertEquals("abc123", driver.server.decrypt(api.encrypt("abc123")));

		// messages the page posts reach the handlers of their name
		final List<String> posted = new ArrayList<String>();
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
		driver.idle();
		ShareDialogFragment dialog = (ShareDialogFragment) ((FragmentActivity) app).getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getName());
		dialog.getDialog().findViewById(R.id.share_wechat_session).performClick();
		Intent toWeChat = PayJobsTest.sentToOtherApp(driver);
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		assertEquals("我在练习公共基础知识", toWeChat.getStringExtra("_wxobject_title"));
		assertEquals("http://" + driver.host() + "/android/sydw/download", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
	}
}
