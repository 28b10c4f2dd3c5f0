/*
 * Runs the account screens end to end under Robolectric. Each test starts from the launcher or a
 * built activity, types into the screens' input cells, clicks their buttons and follows each
 * started activity through the AppDriver. It then checks toasts, screen texts, the stored login
 * state and the records the server keeps. Because the app's singletons outlive a test's
 * application, setUp and tearDown both clear the login, the course sets and the url prefix around
 * a fresh driver pointed at the server. The helpers chain: openChooser feeds login, a first login
 * then goes through chooseCourseSet to home, useConfig switches configs for the K12 tests, and
 * smsCode and partnerSignIn play the user's side of the SMS and partner pages.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenix.android.common.singleton.FbSingletonFactory;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.portal.GZHomeActivity;
import com.vallenix.android.uni.activity.portal.LoginActivity;
import com.vallenix.android.uni.activity.portal.LoginRegisterActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.portal.WelcomeActivity;
import com.vallenix.android.uni.activity.profile.CourseSetSelectActivity;
import com.vallenix.android.uni.activity.profile.LearningPhaseSelectActivity;
import com.vallenix.android.uni.activity.question.QuestionActivity;
import com.vallenix.android.uni.activity.register.RegisterMobileActivity;
import com.vallenix.android.uni.activity.register.RegisterMobileVerifyActivity;
import com.vallenix.android.uni.activity.register.RetrievePasswordActivity;
import com.vallenix.android.uni.activity.register.UserInfoEditActivity;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.constant.UrlConst;
import com.vallenix.android.uni.datasource.BitmapCache;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.fragment.dialog.ChangeHostDialog;
import com.vallenix.android.uni.logic.CityLogic;
import com.vallenix.android.uni.logic.CourseSetManager;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.vallenix.truman.activity.HomeActivity;
import com.vallenix.truman.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;

/**
 * The account jobs as a user runs them: launch and splash, the login/register chooser, password
 * login, phone registration with its SMS code, forgot password, partner login, the sync after login
 * with its completeness gate, the learning phase of the K12 configs, the host switch and what the
 * application starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Replaced inside the lost-session test to get a server without the earlier session.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		// Runs before the driver exists, so a login left by an earlier test cannot steer the
		// launcher.
		forgetLogin();
		driver = new AppDriver();
		driver.pointAppAtServer();
	}

	@After
	public void tearDown() {
		driver.stop();
		// Runs again after stopping, so whatever runs next also starts logged out.
		forgetLogin();
	}

	/**
	 * The app's singletons outlive each test's application: every test starts logged out, with no
	 * course sets held and the url prefix of the build's config.
	 */
	private static void forgetLogin() {
		CourseSetUrl.resetPrefix();
		UserLogic.getInstance().logout();
		// With no course sets held, a first login in each test goes through course set selection.
		CourseSetManager.getInstance().setCourseSets(null);
	}

	private static void type(Activity activity, int id, String text) {
		((RichInputCell) activity.findViewById(id)).getInputView().setText(text);
	}

	private static void click(Activity activity, int id) {
		// Asserts that performClick returned true, which Android does only when a click listener
		// ran, so a view without a handler fails here instead of doing nothing.
		assertTrue(activity.findViewById(id).performClick());
	}

	private static String toast() {
		// Returns the latest toast shown, so a step that shows none leaves the previous text in
		// place; tests read it right after the step meant to show one.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The last code the server "sent" to the number, read from its data as a user reads the SMS.
	 */
	private String smsCode(String phone) {
		String code = null;
		// Scans the whole list and keeps the last match, so after several requests for one number
		// the newest code wins; returns null when the number never got a code.
		for (JsonElement element : driver.server.list("verifications")) {
			JsonObject verification = element.getAsJsonObject();
			if (verification.get("phone").getAsString().equals(phone)) {
				code = verification.get("code").getAsString();
			}
		}
		return code;
	}

	private Activity openChooser() {
		// With no login stored, the launcher goes on to the chooser.
		driver.launch(WelcomeActivity.class);
		Activity chooser = driver.next();
		assertTrue(AppDriver.describe(chooser), chooser instanceof LoginRegisterActivity);
		return chooser;
	}

	private Activity login(Activity chooser, String account, String password) {
		click(chooser, R.id.text_login);
		// driver.next returns the activity that the last action started.
		Activity login = driver.next();
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.input_account, account);
		type(login, R.id.input_password, password);
		click(login, R.id.text_login);
		return login;
	}

	/**
	 * Picks the first course set on the screen a first login leads to, and waits for home.
	 */
	private Activity chooseCourseSet(Activity select) {
		assertTrue(AppDriver.describe(select), select instanceof CourseSetSelectActivity);
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// Clicking the first visible row selects it, and checked_right confirms the selection.
		list.performItemClick(list.getChildAt(0), 0, 0);
		click(select, R.id.checked_right);
		return driver.next();
	}

	/**
	 * Switches the config file as the learning-phase code does.
	 */
	private static void useConfig(String fileName) {
		// Reset, store and reload in this order, so the reload reads the file name just stored.
		CourseSetUrl.resetPrefix();
		PrefStore.getInstance().setConfigFileName(fileName);
		AppConfig.getInstance().reloadConfig();
	}

	@Test
	public void a1SplashReportsActivationOnceAndLeadsToChooser() {
		Activity welcome = driver.launch(WelcomeActivity.class);
		// The default splash image shows because no advert is cached.
		assertTrue(welcome.findViewById(R.id.welcome_default).isShown());
		assertTrue(driver.next() instanceof LoginRegisterActivity);
		// a sister app's launch (extra "reference") goes on at once
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("reference", "sister");
		driver.launch(WelcomeActivity.class, intent);
		// The sister launch started its next screen at once, without the test advancing it.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Two launches left one stats entry: activation is reported once.
		assertEquals(1, driver.server.list("stats").size());
	}

	@Test
	public void a1SplashShowsTheAdTheHomeFetchedAndGoesHomeWhenLoggedIn() throws Exception {
		// Logged in but with no course set held, so the first launch goes through selection to
		// home.
		driver.loginAs("13800000001", "abc123");
		driver.launch(WelcomeActivity.class);
		Activity home = chooseCourseSet(driver.next());
		assertTrue(AppDriver.describe(home), home instanceof HomeActivity);
		// Opening this home makes the app fetch the advert; the loop idles up to 50 rounds until
		// its bitmap is cached.
		driver.launch(UniHomeActivity.class);
		String adUrl = "http://" + driver.host() + "/android/images/ad-1";
		for (int i = 0; i < 50 && BitmapCache.getInstance().getBitmapIfExist(adUrl) == null; i++) {
			driver.idle();
		}
		Activity welcome = driver.launch(WelcomeActivity.class);
		// With the advert cached and a user logged in, the splash shows the advert view and then
		// goes to home.
		assertTrue(welcome.findViewById(R.id.welcome_advert).isShown());
		assertTrue(AppDriver.describe(welcome), driver.next() instanceof HomeActivity);
	}

	@Test
	public void a2ChooserOffersLoginAndRegistration() {
		Activity chooser = openChooser();
		// texts lists the screen's visible texts in order.
		assertEquals("[登录, 注册, 合作网站登录]", AppDriver.texts(chooser).toString());
		click(chooser, R.id.text_login);
		Activity login = driver.next();
		assertTrue(login instanceof LoginActivity);
		// Back from login returns to the chooser, which is still open for the register click.
		login.onBackPressed();
		assertTrue(driver.next() instanceof LoginRegisterActivity);
		click(chooser, R.id.text_register);
		assertTrue(driver.next() instanceof RegisterMobileActivity);
	}

	@Test
	public void a3PasswordLoginShowsItsTipsThenGoesHome() throws Exception {
		// An empty password is refused before any request, so the tip is already showing.
		Activity login = login(openChooser(), "13800000001", "");
		assertEquals(login.getString(R.string.tip_password_empty), toast());
		type(login, R.id.input_password, "wrong1");
		click(login, R.id.text_login);
		// The wrong password goes to the server, so the driver idles to let the reply arrive
		// before the toast is read.
		driver.idle();
		assertEquals(login.getString(R.string.tip_account_password_wrong), toast());
		type(login, R.id.input_password, "abc123");
		click(login, R.id.text_login);
		assertTrue(chooseCourseSet(driver.next()) instanceof HomeActivity);
		assertEquals(1001, UserLogic.getInstance().getUserId());
	}

	@Test
	public void a3StoredPasswordStillLogsInAfterTheLoginScreenIsRecreated() throws Exception {
		driver.loginAs("13800000001", "abc123");
		// setup takes the login screen through create, start and resume after loginAs has stored
		// the account.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
		// the screen turns: the stored password behind the placeholder is kept
		controller.recreate();
		// Nothing is typed: the click must log in with the password stored by loginAs.
		click(controller.get(), R.id.text_login);
		assertTrue(chooseCourseSet(driver.next()) instanceof HomeActivity);
	}

	@Test
	public void a4RegisterWithTheSmsCode() {
		Activity chooser = openChooser();
		click(chooser, R.id.text_register);
		Activity register = driver.next();
		// Seven digits are refused on the device as an invalid number.
		type(register, R.id.input_mobile, "1380000");
		type(register, R.id.input_password, "secret9");
		click(register, R.id.checked_right);
		assertEquals(register.getString(R.string.tip_mobile_invalid), toast());
		// a registered number is refused
		type(register, R.id.input_mobile, "13800000001");
		click(register, R.id.checked_right);
		// A confirm dialog comes before the code is sent; confirming it sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		driver.idle();
		assertEquals(register.getString(R.string.tip_mobile_conflict), toast());
		type(register, R.id.input_mobile, "13900000009");
		click(register, R.id.checked_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		Activity verify = driver.next();
		assertTrue(AppDriver.describe(verify), verify instanceof RegisterMobileVerifyActivity);
		String code = smsCode("13900000009");
		// Types a code sure to differ from the one sent: 111111 when the sent code is 000000,
		// otherwise 000000.
		type(verify, R.id.input_vericode, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.checked_right);
		driver.idle();
		assertEquals(verify.getString(R.string.tip_veri_code_error), toast());
		type(verify, R.id.input_vericode, code);
		click(verify, R.id.checked_right);
		assertTrue(chooseCourseSet(driver.next()) instanceof HomeActivity);
		// The new login's account is the number just registered.
		assertEquals("13900000009", UserLogic.getInstance().getUserAccount());
	}

	@Test
	public void a4K12RegistrationGoesOnToThePhaseChoice() {
		useConfig("configgk.json");
		Activity chooser = openChooser();
		click(chooser, R.id.text_register);
		Activity register = driver.next();
		type(register, R.id.input_mobile, "13900000007");
		type(register, R.id.input_password, "secret9");
		click(register, R.id.checked_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		Activity verify = driver.next();
		// The right code at once, read from the server as for the plain registration above.
		type(verify, R.id.input_vericode, smsCode("13900000007"));
		click(verify, R.id.checked_right);
		// registered and logged in, but without a school the profile update fails: the phase is
		// chosen (and the profile completed) after
		Activity next = driver.next();
		assertTrue(AppDriver.describe(next), next instanceof LearningPhaseSelectActivity);
		assertEquals("请重新完善信息", toast());
		assertTrue(UserLogic.getInstance().isUserLogin());
	}

	@Test
	public void a5ForgotPasswordSetsANewOne() {
		// The wrong password keeps the login screen open, its retrieve link is used, and the same
		// screen logs in with the new password at the end.
		Activity login = login(openChooser(), "13800000001", "abc123x");
		click(login, R.id.text_retrieve_password);
		Activity retrieve = driver.next();
		assertTrue(retrieve instanceof RetrievePasswordActivity);
		type(retrieve, R.id.input_mobile, "13900000008");
		click(retrieve, R.id.text_submit);
		driver.idle();
		// An unknown number gets a tip and opens no screen.
		assertEquals(retrieve.getString(R.string.tip_account_not_exist), toast());
		type(retrieve, R.id.input_mobile, "13800000001");
		click(retrieve, R.id.text_submit);
		Activity verify = driver.next();
		// Moving on to the verify screen finishes the retrieve screen.
		assertTrue(retrieve.isFinishing());
		type(verify, R.id.input_vericode, smsCode("13800000001"));
		click(verify, R.id.checked_right);
		Activity reset = driver.next();
		type(reset, R.id.input_password_new, "newpass1");
		type(reset, R.id.input_password_confirm, "newpass2");
		click(reset, R.id.text_submit);
		// The two new passwords differ, so the reset is refused on the device.
		assertEquals("新密码与重复密码不一致", toast());
		type(reset, R.id.input_password_confirm, "newpass1");
		click(reset, R.id.text_submit);
		driver.idle();
		assertEquals("密码已重置，请重新登录", toast());
		assertTrue(reset.isFinishing());
		// The reset screen's result code is handed to the verify screen by hand; receiving it
		// makes the verify screen finish.
		shadowOf(verify).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
		assertTrue(verify.isFinishing());
		type(login, R.id.input_password, "newpass1");
		click(login, R.id.text_login);
		// The new password works and, with no course set held, leads to course set selection.
		assertTrue(driver.next() instanceof CourseSetSelectActivity);
	}

	/**
	 * Chooser → 合作网站登录 → the partner at this position; the test plays the partner's page
	 * only: fetched from the server replacement, its cookie handed to the WebView's CookieManager,
	 * the page reported finished. Returns the screen the app goes on to.
	 */
	private Activity partnerSignIn(Activity chooser, int position) throws Exception {
		click(chooser, R.id.login_sso);
		Activity list = driver.next();
		assertEquals("[QQ, 新浪微博, 人人网]", AppDriver.texts(list).toString());
		ListView view = (ListView) list.findViewById(R.id.list_view);
		view.performItemClick(view.getChildAt(position), position, position);
		Activity sso = driver.next();
		WebView webView = (WebView) sso.findViewById(R.id.web_view);
		String url = shadowOf(webView).getLastLoadedUrl();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// a page of the partner's own site does not end the sign-in
		client.onPageFinished(webView, "http://partner.example/signin");
		assertFalse(sso.isFinishing());
		// Rebuilds the page on the test server from the /oauth/ part of the loaded URL and
		// requests it, to see whether it sets a cookie.
		URLConnection page = new URL("http://" + driver.host() + url.substring(url.indexOf("/oauth/"))).openConnection();
		if (page.getHeaderField("Set-Cookie") != null) {
			// Only a page that sets a cookie gives the app a session, handed over through the
			// WebView's cookie store.
			CookieManager.getInstance().setCookie(url, page.getHeaderField("Set-Cookie"));
		}
		// Reporting the app's own URL as finished ends the sign-in; the app then goes on or
		// returns to the chooser.
		client.onPageFinished(webView, url);
		return driver.next();
	}

	@Test
	public void a6PartnerSignInLogsInAsAnSsoUser() throws Exception {
		// 人人网 has no partner account: its page leaves no cookie
		Activity chooser = partnerSignIn(openChooser(), 2);
		assertEquals("人人网登录失败", toast());
		assertTrue(AppDriver.describe(chooser), chooser instanceof LoginRegisterActivity);
		assertTrue(chooseCourseSet(partnerSignIn(chooser, 0)) instanceof HomeActivity);
		// 1003 and 1004 are the seeded accounts behind the first and second partners.
		assertEquals(1003, UserLogic.getInstance().getUserId());
		assertTrue(UserLogic.getInstance().isSsoAccount());
		// Logs out between sign-ins so each partner starts from a fresh chooser.
		forgetLogin();
		assertTrue(chooseCourseSet(partnerSignIn(openChooser(), 1)) instanceof HomeActivity);
		assertEquals(1004, UserLogic.getInstance().getUserId());
		assertEquals("新浪微博", UserLogic.getInstance().getUserAccount());
		// after 退出登录 the WebView keeps no cookie of that session: 人人网 still gets the tip
		forgetLogin();
		assertTrue(partnerSignIn(openChooser(), 2) instanceof LoginRegisterActivity);
		assertEquals("人人网登录失败", toast());
	}

	@Test
	public void a7ALostSessionSendsTheSplashBackToLogin() throws Exception {
		driver.loginAs("13800000001", "abc123");
		// the server forgets its sessions
		driver.stop();
		driver = new AppDriver();
		driver.pointAppAtServer();
		driver.launch(WelcomeActivity.class);
		Activity login = driver.next();
		assertTrue(AppDriver.describe(login), login instanceof LoginActivity);
		// The login screen comes back with the stored account filled in.
		assertEquals("[返回, 登录, 13800000001, 登录, 找回密码]", AppDriver.texts(login).toString());
		assertFalse(UserLogic.getInstance().isUserLogin());
	}

	@Test
	public void a7K12GateAsksForTheMissingSchool() {
		useConfig("configgz.json");
		// the user learnt in junior school last (phase 53): the login switches to that config
		login(openChooser(), "13800000002", "lisi2016");
		// The profile lacks a school, so the gate opens the profile editor.
		Activity next = driver.next();
		assertTrue(AppDriver.describe(next), next instanceof UserInfoEditActivity);
		// The switched config is the junior-school one.
		assertTrue(AppConfig.getInstance().isChuzhong());
	}

	@Test
	public void a8LearningPhaseChosenAfterLogin() {
		useConfig("configgk.json");
		login(openChooser(), "13800000001", "abc123");
		Activity select = driver.next();
		assertTrue(AppDriver.describe(select), select instanceof LearningPhaseSelectActivity);
		assertEquals("[学习阶段, 请选择你的学习阶段, 初中, 高中, 高考, 选好后也可以在设置中修改]", AppDriver.texts(select).toString());
		// Choosing this phase raises a dialog asking to complete the profile; idling lets its
		// fragment attach before it is looked up.
		click(select, R.id.gaozhong_container);
		driver.idle();
		DialogFragment remind = (DialogFragment) ((FragmentActivity) select).getSupportFragmentManager()
				.findFragmentByTag(LearningPhaseSelectActivity.NeedCompleteInfoDialog.class.getName());
		((AlertDialog) remind.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the textbook of each course, then the practice home with that course
		Activity textbooks = driver.next();
		assertEquals("[返回, 教材设置, 保存, 数学：人教A版]", AppDriver.texts(textbooks).toString());
		((BackAndFinishBar) textbooks.findViewById(R.id.title_bar)).rightView().performClick();
		Activity home = driver.next();
		assertTrue(AppDriver.describe(home), home instanceof GZHomeActivity);
		// with no category chosen, the keypoints of the course's tree; a row practises its keypoint
		assertEquals("[数学, 还没有做过练习, 函数]", AppDriver.texts(home).toString());
		// The choice leaves configgz.json as the stored config.
		assertEquals("configgz.json", PrefStore.getInstance().getConfigFileName());
		ListView rows = (ListView) home.findViewById(R.id.list_view);
		// Row 1 is clicked; the exercise the server then holds last is for keypoint 5 with three
		// questions.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity question = driver.next();
		assertTrue(AppDriver.describe(question), question instanceof QuestionActivity);
		JsonArray exercises = driver.server.list("exercises");
		JsonObject sheet = exercises.get(exercises.size() - 1).getAsJsonObject().getAsJsonObject("sheet");
		assertEquals(5, sheet.get("keypointId").getAsInt());
		assertEquals(3, sheet.getAsJsonArray("questionIds").size());
	}

	@Test
	public void a9HostSwitchPointsTheAppAtAnotherServer() {
		// An unreachable host first, so only the dialog's setting can make the login below
		// succeed.
		ApeUrl.setHost("127.0.0.1:1");
		Activity chooser = openChooser();
		chooser.findViewById(R.id.image_title).performLongClick();
		driver.idle();
		Dialog dialog = ((DialogFragment) ((FragmentActivity) chooser).getSupportFragmentManager()
				.findFragmentByTag(ChangeHostDialog.class.getName())).getDialog();
		((RichInputCell) dialog.findViewById(R.id.input)).getInputView().setText("ws");
		// A short input is expanded into a full host name that the dialog shows.
		assertEquals("www." + ApeUrl.MAIN_DOMAIN + ".ws", ((TextView) dialog.findViewById(R.id.text_host)).getText().toString());
		((RichInputCell) dialog.findViewById(R.id.input)).getInputView().setText(driver.host());
		dialog.findViewById(R.id.text_confirm).performClick();
		// Confirming sets the typed host as the app's root URL.
		assertEquals("http://" + driver.host(), ApeUrl.getRootUrl());
		login(chooser, "13800000001", "abc123");
		assertTrue(driver.next() instanceof CourseSetSelectActivity);
	}

	@Test
	public void o3ApplicationStartsConfigStoresAndImports() throws Exception {
		assertTrue(AppConfig.getInstance().isVallenix());
		assertSame(UrlConst.getInstance(), FbSingletonFactory.getInstance().getUrlConst());
		// the city list import runs on its own thread
		for (int i = 0; i < 100 && !PrefStore.getInstance().isCityInited(); i++) {
			Thread.sleep(50);
		}
		assertFalse(CityLogic.getInstance().getProvinces().isEmpty());
		// the default alarms are stored
		assertFalse(PrefStore.getInstance().getAlarmsStored().isEmpty());
		// a new process of a logged-in user resumes the downloads
		driver.loginAs("13800000001", "abc123");
		// A second onCreate plays a new process start with a stored login, which starts the
		// download service with the resume-all command.
		RuntimeEnvironment.getApplication().onCreate();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.COMMAND_RESUME_ALL, service.getStringExtra(DownloadService.KEY_COMMAND));
	}
}
