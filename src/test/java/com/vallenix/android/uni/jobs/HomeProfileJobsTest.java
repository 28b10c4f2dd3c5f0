/*
 * Runs the home shell and the profile screens as a user would, under Robolectric, against the
 * driver's fake server. Each test starts logged in on the home screen and stops the driver
 * afterwards. A test launches screens through the driver, clicks views, and reads the outcome from
 * several places: Robolectric shadows (the next started activity or service, the latest toast),
 * dialog fragments found by their class-name tag, and the server's stored records through
 * driver.server. Some tests set shared state first, such as PrefStore, CacheLogic counts, the
 * config file or RateGuideFragment counters, so that a screen's first load meets the case under
 * test.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.addon.WebBrowseActivity;
import com.vallenix.android.uni.activity.portal.LoginActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.profile.AppListActivity;
import com.vallenix.android.uni.activity.profile.CourseSetSelectActivity;
import com.vallenix.android.uni.activity.profile.MessageDetailActivity;
import com.vallenix.android.uni.activity.profile.MessagesActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.activity.profile.QuizRangeActivity;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.fragment.dialog.ForceUpdateDialogFragment;
import com.vallenix.android.uni.fragment.dialog.RateGuideFragment;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.fragment.dialog.UpdateDialogFragment;
import com.vallenix.android.uni.logic.CacheLogic;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.UniUbbView;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.vallenix.android.uni.ui.profile.CallConfirmDialog;
import com.vallenix.android.uni.ui.sikao.ClearDataConfirmDialog;
import com.vallenix.truman.activity.HomeActivity;
import com.vallenix.truman.activity.LectureDetailActivity;
import com.vallenix.truman.service.LiveAlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home shell (tab host and its red dot, background refresh and updates, banner, rate guide,
 * the dormant side menu) and the "mine" tab with the screens it leads to, run as a user would
 * against the server replacement, logged in as the seeded user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeProfileJobsTest {

	/**
	 * The app as a new process starts it. Robolectric makes a new application for every test but
	 * keeps the classes, so the singletons holding the database, the local broadcast receivers,
	 * the memory store and the alarm scheduler's context are dropped before it starts.
	 */
	private AppDriver driver;

	/**
	 * Each test begins already on the home screen, logged in with the seeded account's phone and
	 * password.
	 */
	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.loginToHome("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed ones included, so the driver is stopped even
		// when an assertion throws.
		driver.stop();
	}

	/**
	 * Returns null when no fragment carries that tag, and tests use this to assert that a dialog
	 * was not offered. Dialogs are looked up by their class name used as the tag. The driver idles
	 * first so that work queued by the previous action can add the fragment before the lookup. The
	 * activity must be a FragmentActivity or the cast throws.
	 */
	private DialogFragment fragment(Activity activity, Class<?> clazz) {
		driver.idle();
		return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(clazz.getName());
	}

	/**
	 * Throws a NullPointerException when the fragment is absent, so callers use it only where the
	 * dialog is expected.
	 */
	private AlertDialog dialog(Activity activity, Class<?> clazz) {
		return (AlertDialog) fragment(activity, clazz).getDialog();
	}

	/**
	 * Idles after the click so the button's follow-up work (starting a screen, calling the server,
	 * showing a toast) is done before the caller asserts.
	 */
	private void confirm(Activity activity, Class<?> clazz) {
		dialog(activity, clazz).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
	}

	/**
	 * Each call takes one intent off the application's queue of started activities and returns
	 * null once the queue is empty; the side-menu check depends on that null.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Only the most recent toast is seen, so each assertion must come right after the action that
	 * raised it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The text goes into the cell's inner input view, which is the view the submit handlers read
	 * back.
	 */
	private static void type(Activity activity, int id, String text) {
		((RichInputCell) activity.findViewById(id)).getInputView().setText(text);
	}

	/**
	 * The red dot inside one profile cell.
	 */
	private static View remind(Activity activity, int cellId) {
		return activity.findViewById(cellId).findViewById(R.id.image_remind);
	}

	/**
	 * getChildAt counts from the first child that is laid out, so this only reaches rows that are
	 * on screen.
	 */
	private static void tapRow(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	private static TabHost.TabSpec tab(ShadowTabHost tabs, String tag) {
		return tabs.getSpecByTag(tag);
	}

	@Test
	public void tabDotShowsUnreadMessagesUntilMineTabOpens() {
		HomeActivity home = driver.launch(HomeActivity.class);
		ShadowTabHost tabs = shadowOf(home.getTabHost());
		// The dot lives in the settings tab's indicator view, not in the tab's content.
		View dot = shadowOf(tab(tabs, HomeActivity.TAB_SETTINGS)).getIndicatorAsView().findViewById(R.id.profileRemind);
		assertEquals(View.GONE, dot.getVisibility());

		// the practice tab's background refresh finds the user's two unread messages
		driver.launch(UniHomeActivity.class, shadowOf(tab(tabs, HomeActivity.TAB_LECTURES)).getContentAsIntent());
		assertEquals(View.VISIBLE, dot.getVisibility());

		// Switching to the mine tab hides the dot at once, with no idle needed.
		home.getTabHost().setCurrentTabByTag(HomeActivity.TAB_SETTINGS);
		assertEquals(View.GONE, dot.getVisibility());
		// news arriving while the mine tab is open shows no dot
		CacheLogic.getInstance().updateUnreadMessageCount(3);
		driver.idle();
		assertEquals(View.GONE, dot.getVisibility());
		// The tip pref stays unmarked, so hiding the dot while the tab is open does not record the
		// tip as shown.
		assertFalse(PrefStore.getInstance().isTipShowed("tip.mine.new.red"));
	}

	@Test
	public void profileVersionCheckOffersUpdateOnHome() {
		Activity practice = driver.launch(UniHomeActivity.class);
		// Before the profile screen has checked the version, the practice screen offers no update.
		assertNull(fragment(practice, UpdateDialogFragment.class));
		// The profile launch runs the version check, and the offer appears on the practice screen
		// that was opened earlier.
		driver.launch(ProfileActivity.class);

		AlertDialog update = dialog(practice, UpdateDialogFragment.class);
		assertEquals("发现新版本 1.1.0", shadowOf(update).getTitle().toString());
		assertTrue(shadowOf(update).getMessage().toString().contains("新增模考大赛"));
		// Confirming opens the download page with ACTION_VIEW rather than downloading inside the
		// app.
		confirm(practice, UpdateDialogFragment.class);
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://" + driver.host() + "/android/sydw/download", download.getDataString());

		// offered once per version
		driver.launch(ProfileActivity.class);
		// After the second profile launch, a new practice screen shows no offer for the same
		// version.
		assertNull(fragment(driver.launch(UniHomeActivity.class), UpdateDialogFragment.class));
	}

	@Test
	public void unsupportedVersionForcesUpdateAtMostEveryFiveMinutes() {
		// The server now demands a client version above the installed one.
		driver.server.data().addProperty("minClientVersion", "9.0");
		// The last home sync was 60 seconds ago, within the five-minute window, so the first
		// launch below does not check and shows nothing.
		PrefStore.getInstance().setLastTimeHomeSync(System.currentTimeMillis() - 60 * 1000L);
		assertNull(fragment(driver.launch(UniHomeActivity.class), ForceUpdateDialogFragment.class));

		// The launch that the driver sets up for the next sync shows the forced dialog, which
		// cannot be cancelled.
		Activity practice = driver.launchHomeForNextSync();
		assertFalse(fragment(practice, ForceUpdateDialogFragment.class).isCancelable());
		confirm(practice, ForceUpdateDialogFragment.class);
		// The forced update points at the apk link, not the download page used by the ordinary
		// update offer.
		assertEquals("http://" + driver.host() + "/android/sydw/download/apk", started().getDataString());
	}

	@Test
	public void bannerOpensLectureOrWebPageAndCloses() {
		driver.launch(UniHomeActivity.class);
		// the next start renders the banners it keeps
		Activity practice = driver.launch(UniHomeActivity.class);
		// The container is shown only once banners are kept from the earlier start.
		View banner = practice.findViewById(R.id.banner_container);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The cycling view's first child holds one page per banner, and there are two here.
		ViewGroup pages = (ViewGroup) ((ViewGroup) practice.findViewById(R.id.banner_cycle_image)).getChildAt(0);
		assertEquals(2, pages.getChildCount());

		// Page 1 opens lecture 101 in the lecture detail screen, and page 0 opens a web page
		// through the in-app browser.
		pages.getChildAt(1).performClick();
		Intent lecture = started();
		assertEquals(LectureDetailActivity.class.getName(), lecture.getComponent().getClassName());
		assertEquals(101, lecture.getIntExtra("lecture_id", 0));
		pages.getChildAt(0).performClick();
		Intent web = started();
		assertEquals(WebBrowseActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://" + driver.host() + "/web/intro", web.getStringExtra("url"));

		// After the close click, the test sends the "banner.updated" broadcast itself; on that
		// broadcast the container hides.
		practice.findViewById(R.id.banner_close).performClick();
		((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("banner.updated");
		driver.idle();
		assertEquals(View.GONE, banner.getVisibility());

		// the side menu is switched off: its button opens nothing
		practice.findViewById(R.id.checked_left).performClick();
		driver.idle();
		assertEquals(View.GONE, practice.findViewById(R.id.view_sliding_new).getVisibility());
		// Null here means the side-menu button started no activity.
		assertNull(started());
	}

	@Test
	public void rateGuideAfterFiveSubmittedExercises() {
		// Four successful submissions leave the count one short of the five needed.
		for (int i = 0; i < 4; i++) {
			((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("question.submit.succ");
		}
		driver.idle();
		assertNull(fragment(driver.launch(UniHomeActivity.class), RateGuideFragment.class));

		((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("question.submit.succ");
		driver.idle();
		Activity practice = driver.launch(UniHomeActivity.class);
		DialogFragment guide = fragment(practice, RateGuideFragment.class);
		// The guide cannot be dismissed by back or an outside tap; only its buttons close it.
		assertFalse(guide.isCancelable());
		// The share button opens the share dialog and counts one share.
		guide.getDialog().findViewById(R.id.share).performClick();
		assertNotNull(fragment(practice, ShareDialogFragment.class));
		assertEquals(1, RateGuideFragment.getShareCount());
		// sharing starts the count again
		assertFalse(RateGuideFragment.shouldShow());
	}

	@Test
	public void rateGuideWaitsLongerAfterEachCancelAndStopsAfterTwo() {
		for (int i = 0; i < 6; i++) {
			RateGuideFragment.increaseQuestionCount();
		}
		// One cancel raises the bar, so six questions alone no longer show the guide.
		RateGuideFragment.increaseCancelCount();
		assertFalse(RateGuideFragment.shouldShow());
		for (int i = 0; i < 3; i++) {
			RateGuideFragment.increaseVideoPlayCount();
		}
		// Three videos together with six questions still fall short of the mixed limit.
		assertFalse(RateGuideFragment.shouldShow());
		for (int i = 0; i < 3; i++) {
			RateGuideFragment.increaseVideoPlayCount();
		}
		// after one cancel: 6 questions are under the doubled limit of 10, 6 of each reach the mixed one
		assertTrue(RateGuideFragment.shouldShow());
		// A second cancel stops the guide for good, even with counts that met the mixed limit.
		RateGuideFragment.increaseCancelCount();
		assertFalse(RateGuideFragment.shouldShow());
	}

	@Test
	public void profileHubShowsAccountAndCallsHotline() {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		assertTrue(AppDriver.texts(profile).containsAll(java.util.Arrays.asList("\u300013800000001", "每日提醒", "已关闭",
				"消息", "考试类型", "事业单位", "关于学习", "退出登录")));
		// Under the default config both the clear-data cell and the setting container are hidden;
		// the sikao tests show the other side.
		assertEquals(View.GONE, profile.findViewById(R.id.cell_clear_data).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.container_setting).getVisibility());

		// The hotline asks for confirmation first, and ACTION_DIAL only opens the dialer with the
		// number filled in.
		profile.findViewById(R.id.cell_service_phone).performClick();
		confirm(profile, CallConfirmDialog.class);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + profile.getString(R.string.phone_number), dial.getDataString());

		// The live-alert cell starts LiveAlarmService with the open command instead of an
		// activity.
		profile.findViewById(R.id.cell_live_alert).performClick();
		Intent liveAlarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LiveAlarmService.COMMAND_OPEN, liveAlarm.getIntExtra(LiveAlarmService.KEY_COMMAND, 0));
	}

	@Test
	public void nicknameAndPasswordChange() {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_account_info).performClick();
		// driver.next() brings up the screen that the last click started.
		Activity account = driver.next();
		account.findViewById(R.id.account_item_nick).performClick();
		Activity nick = driver.next();
		assertEquals("小明", ((RichInputCell) nick.findViewById(R.id.input_nick)).getInputText());
		// An empty nickname is refused by a toast on the spot, with no server call, so no idle is
		// needed.
		type(nick, R.id.input_nick, "");
		nick.findViewById(R.id.text_submit).performClick();
		assertEquals("请输入昵称", toast());
		// A name that another user holds is refused by the server, and the refusal appears as a
		// toast once the call has finished.
		type(nick, R.id.input_nick, "李四");
		nick.findViewById(R.id.text_submit).performClick();
		driver.idle();
		assertEquals("该昵称已被使用", toast());
		type(nick, R.id.input_nick, "小红");
		nick.findViewById(R.id.text_submit).performClick();
		driver.idle();
		// An accepted nickname finishes the screen with RESULT_OK and updates both the cached user
		// and the server record.
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		assertEquals("小红", UserLogic.getInstance().getLoginUserInfo().getNickname());
		assertEquals("小红", driver.server.userById(1001).get("nickname").getAsString());

		account.findViewById(R.id.account_item_pwd).performClick();
		Activity password = driver.next();
		// A wrong current password is refused by the server while the new and confirm fields stay
		// filled in for the retry below.
		type(password, R.id.input_password, "abc124");
		type(password, R.id.input_password_new, "newpass1");
		type(password, R.id.input_password_confirm, "newpass1");
		password.findViewById(R.id.text_submit).performClick();
		driver.idle();
		assertEquals("当前密码错误", toast());
		type(password, R.id.input_password, "abc123");
		password.findViewById(R.id.text_submit).performClick();
		// A successful change logs the user out and opens login with the password field focused;
		// the server keeps the new password.
		Activity login = driver.next();
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.getIntent().getBooleanExtra("focus_password", false));
		assertEquals("修改密码成功", toast());
		assertEquals("newpass1", driver.server.userById(1001).get("password").getAsString());
		assertFalse(UserLogic.getInstance().isUserLogin());
	}

	@Test
	public void courseSetChoiceComesBackToProfile() {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_select_course_set).performClick();
		// peek leaves the request queued so driver.next can start it, and keeps the intent for
		// handing back the result.
		Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
		Activity select = driver.next();
		assertTrue(select instanceof CourseSetSelectActivity);
		tapRow(select, 0);
		// Tapping a row finishes the chooser straight away.
		assertTrue(select.isFinishing());
		// The chooser's result is handed to the profile by hand through receiveResult.
		shadowOf(profile).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Row 0 is course set 100, which is shown as 事业单位.
		assertEquals(100, PrefStore.getInstance().getCurrentCourseSetId());
		assertEquals("事业单位", ((android.widget.TextView) profile.findViewById(R.id.cell_select_course_set)
				.findViewById(R.id.text_desc)).getText().toString());
	}

	@Test
	public void quizRangeSettingUnderSikaoConfig() {
		// The sikao config must be loaded before the profile launches, because it decides which
		// cells exist, such as quiz range.
		PrefStore.getInstance().setConfigFileName("configsk.json");
		AppConfig.getInstance().reloadConfig();
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		assertTrue(AppDriver.texts(profile).contains("2010-2016"));

		profile.findViewById(R.id.cell_quiz_range).performClick();
		Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
		Activity range = driver.next();
		assertTrue(range instanceof QuizRangeActivity);
		// Choosing mock questions is stored on the server as quizType 2.
		range.findViewById(R.id.radio_mock).performClick();
		range.findViewById(R.id.text_submit).performClick();
		driver.idle();
		assertTrue(range.isFinishing());
		// On the result the profile shows its info-changed tip, and a fresh profile shows the new
		// range text.
		shadowOf(profile).receiveResult(request, shadowOf(range).getResultCode(), null);
		assertEquals(profile.getString(R.string.user_center_info_changed_tip), toast());
		assertEquals(2, driver.server.userById(1001).getAsJsonObject("quizRange").get("quizType").getAsInt());
		assertTrue(AppDriver.texts(driver.launch(ProfileActivity.class)).contains("模拟题 2010-2016"));
	}

	@Test
	public void messagesReadDeleteAllAndUnreadDot() {
		// the home refresh fetched two unread messages
		CacheLogic.getInstance().updateUnreadMessageCount(2);
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		assertEquals(View.VISIBLE, remind(profile, R.id.cell_message).getVisibility());
		profile.findViewById(R.id.cell_message).performClick();
		// Unlike peek, get removes the request, so the test starts MessagesActivity itself with
		// that intent through Robolectric.
		Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
		ActivityController<MessagesActivity> screen = Robolectric.buildActivity(MessagesActivity.class, request).setup();
		driver.idle();
		Activity messages = screen.get();
		// The texts are the clear button and then a title and date for each message, newest first.
		assertEquals(java.util.Arrays.asList("清空", "模考大赛开始报名", "2016年01月31日", "欢迎使用", "2015年12月31日"),
				AppDriver.texts(messages));
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.message_unread).getVisibility());

		// Opening a message marks it read: its marker becomes INVISIBLE, so the row keeps its
		// layout.
		tapRow(messages, 0);
		Activity detail = driver.next();
		assertTrue(detail instanceof MessageDetailActivity);
		assertEquals("第2期模考大赛已开放报名，快去报名吧。", ((UniUbbView) detail.findViewById(R.id.ubb_content)).getUbb());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.message_unread).getVisibility());

		// The right-hand button clears every message after confirmation, and the list then shows
		// its empty text.
		messages.findViewById(R.id.checked_right).performClick();
		confirm(messages, MessagesActivity.RemoveAllWarningDialog.class);
		assertEquals(java.util.Arrays.asList("没有消息"), AppDriver.texts(messages));
		// The messages screen is paused before the result is delivered to the profile.
		screen.pause();
		// Even with RESULT_CANCELED the profile reads the unread count again, which hides the dot
		// and leaves the count at 0.
		shadowOf(profile).receiveResult(request, Activity.RESULT_CANCELED, null);
		driver.idle();
		assertEquals(View.GONE, remind(profile, R.id.cell_message).getVisibility());
		assertEquals(0, CommonLogic.getInstance().getUnreadMessageCount());
	}

	@Test
	public void aboutShowsNewVersionHotlineAndCopyright() {
		// The profile launch runs the version check, so the about screen reports a new version.
		driver.launch(ProfileActivity.class);
		Activity about = driver.launch(com.vallenix.android.uni.activity.profile.AboutActivity.class);
		assertTrue(AppDriver.texts(about).contains("有新版本"));
		about.findViewById(R.id.cell_version).performClick();
		assertNotNull(fragment(about, UpdateDialogFragment.class));
		about.findViewById(R.id.text_phone_number).performClick();
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		about.findViewById(R.id.link_copyright).performClick();
		assertEquals("http://" + driver.host() + "/web/copyright", started().getStringExtra("url"));
		// The rate cell stays hidden on the about screen.
		assertEquals(View.GONE, about.findViewById(R.id.cell_rate).getVisibility());
	}

	@Test
	public void feedbackWithScreenshotAndSurvey() throws Exception {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_about).performClick();
		Activity about = driver.next();
		about.findViewById(R.id.cell_feedback).performClick();
		Activity feedback = driver.next();
		feedback.findViewById(R.id.btn_feedback).performClick();
		// Submitting empty feedback is refused on the spot.
		assertEquals("请输入反馈内容", toast());

		// Picking a screenshot goes out as ACTION_PICK; the test answers with a 40x60 PNG written
		// to a temp file.
		feedback.findViewById(R.id.btn_select_photo).performClick();
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File shot = File.createTempFile("shot", ".png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		// The idle lets the picked image load before the form is filled in.
		driver.idle();
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("题目解析有错字");
		((EditText) feedback.findViewById(R.id.edit_contact)).setText("13800000001");
		// With content and contact filled in, the submit uploads the image, posts the feedback,
		// then thanks the user and finishes the screen.
		feedback.findViewById(R.id.btn_feedback).performClick();
		driver.idle();
		assertEquals("反馈已提交，谢谢", toast());
		assertTrue(feedback.isFinishing());

		about.findViewById(R.id.cell_nps).performClick();
		Activity nps = driver.next();
		// The survey refuses to submit until a score is chosen.
		nps.findViewById(R.id.text_submit).performClick();
		assertEquals("请选择分数", toast());
		((SeekBar) nps.findViewById(R.id.seek_score)).setProgress(8);
		nps.findViewById(R.id.text_submit).performClick();
		driver.idle();
		assertEquals("感谢您的参与", toast());

		// The server stores both kinds of feedback in order: the form entry first, then the
		// survey, whose content begins with its score.
		JsonArray sent = driver.server.list("feedbacks");
		JsonObject first = sent.get(0).getAsJsonObject();
		assertEquals("题目解析有错字", first.get("content").getAsString());
		assertEquals("13800000001", first.get("contact").getAsString());
		// The image reaches the server as an upload id, not as file data.
		assertTrue(first.get("imageIds").getAsString().startsWith("upload-"));
		assertTrue(sent.get(1).getAsJsonObject().get("content").getAsString().startsWith("满意度调查：8分"));
	}

	@Test
	public void clearPracticeDataUnderSikaoConfig() throws Exception {
		// Under the sikao config the clear-data cell is shown.
		PrefStore.getInstance().setConfigFileName("configsk.json");
		AppConfig.getInstance().reloadConfig();
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_clear_data).performClick();
		driver.idle();
		// With no exercises on record, the click only shows a toast and no confirmation dialog.
		assertEquals("还没有做题记录", toast());

		// Creating an exercise for course set 100 directly through the API gives the clear action
		// something to delete.
		new CreateExerciseApi(100, CreateExerciseApi.CreateExerciseApiKeypoint.newForm()).syncCall(null);
		profile.findViewById(R.id.cell_clear_data).performClick();
		AlertDialog ask = dialog(profile, ClearDataConfirmDialog.class);
		((EditText) shadowOf(ask).getView()).setText("abc124");
		// A wrong password only shows a toast; the dialog is fetched again before the retry.
		confirm(profile, ClearDataConfirmDialog.class);
		assertEquals("密码错误", toast());
		ask = dialog(profile, ClearDataConfirmDialog.class);
		((EditText) shadowOf(ask).getView()).setText("abc123");
		confirm(profile, ClearDataConfirmDialog.class);
		assertEquals("数据已清空", toast());
		// The correct password deletes every exercise on the server.
		assertEquals(0, driver.server.list("exercises").size());
	}

	@Test
	public void recommendedAppsLaunchOrDownload() {
		// Registers a fake installed app with a launcher filter so that the package manager can
		// resolve a launch intent for it.
		ComponentName gwy = new ComponentName("com.vallenix.android.gwy", "com.vallenix.android.gwy.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gwy);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gwy, launcher);

		Activity apps = driver.launch(AppListActivity.class);
		assertTrue(AppDriver.texts(apps).containsAll(java.util.Arrays.asList("公务员题库", "教师招聘题库")));
		// Row 0 is the installed app: it is launched directly, and the launch names this app as
		// the reference.
		tapRow(apps, 0);
		Intent launched = shadowOf(apps).getNextStartedActivity();
		assertEquals(gwy, launched.getComponent());
		assertEquals("sydw", launched.getStringExtra("reference"));

		// Row 1 has no registered activity, so the tap offers a download, and confirming opens the
		// download page in the browser.
		tapRow(apps, 1);
		confirm(apps, AppListActivity.DownloadAppDialog.class);
		Intent browser = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://" + driver.host() + "/android/sydw/download", browser.getDataString());
	}

	@Test
	public void logoutClearsTheUserAndShowsLogin() {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.btn_logout).performClick();
		Activity login = driver.next();
		assertTrue(login instanceof LoginActivity);
		assertTrue(profile.isFinishing());
		assertFalse(UserLogic.getInstance().isUserLogin());
		// After logout the stored password is either null or empty.
		assertTrue(UserLogic.getInstance().getUserPassword() == null || UserLogic.getInstance().getUserPassword().isEmpty());
	}
}
