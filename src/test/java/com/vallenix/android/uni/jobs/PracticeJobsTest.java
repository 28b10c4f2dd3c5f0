/*
 * Walks the practice features end to end under Robolectric: the practice home and its keypoint
 * tree, starting, answering and handing in practice sets, the practice menu, past questions, paper
 * practice, search, answer-sheet scanning, keypoint extension and the lock-screen setting. Every
 * test starts on the home screen through setUp and stops the driver afterwards. Tests reach
 * screens by clicks followed by driver.next() and driver.idle(), and they check both the visible
 * texts and the server's records, such as the last exercise and its answers. Helpers at the end
 * find keypoint rows, question pages and dialogs, feed the scanner camera frames holding QR codes,
 * and count answers in the server's JSON.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.ubb.view.FUbbView;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.guide.PoliticsHotGuideActivity;
import com.vallenix.android.uni.activity.guide.TemplatePracticeGuideActivity;
import com.vallenix.android.uni.activity.list.ErrorPracticeActivity;
import com.vallenix.android.uni.activity.list.GiantsActivity;
import com.vallenix.android.uni.activity.list.SearchActivity;
import com.vallenix.android.uni.activity.paper.NewSprintPapersActivity;
import com.vallenix.android.uni.activity.paper.PapersActivity;
import com.vallenix.android.uni.activity.pay.ProductActivity;
import com.vallenix.android.uni.activity.portal.HomeActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.profile.FunctionListActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.activity.question.GiantSolutionActivity;
import com.vallenix.android.uni.activity.question.QuestionActivity;
import com.vallenix.android.uni.activity.question.ReportActivity;
import com.vallenix.android.uni.activity.question.SearchSolutionActivity;
import com.vallenix.android.uni.activity.scan.ScanHelpActivity;
import com.vallenix.android.uni.activity.scan.ScanQrActivity;
import com.vallenix.android.uni.activity.scan.SubmitExerciseActivity;
import com.vallenix.android.uni.activity.sikao.ExerciseKeypointExtensionActivity;
import com.vallenix.android.uni.activity.sikao.ExerciseKeypointExtensionTreeActivity;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.fragment.dialog.ProgressReportDialogFragment;
import com.vallenix.android.uni.fragment.dialog.QuestionMoreDialogFragment;
import com.vallenix.android.uni.lockscreen.LockScreenSettingActivity;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.ui.question.QuestionPagerAdapter;
import com.vallenix.android.uni.ui.question.QuestionPauseDialog;
import com.vallenix.android.uni.util.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The practice jobs (C1-C6, C9-C12), run as a user runs them from the practice
 * tab, its menu and the profile tab, against the server replacement, as the seeded user 1001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PracticeJobsTest {

	/**
	 * The course the seeded user practices in; collect lookups, intents and scanned paths all use
	 * it.
	 */
	private static final int COURSE = 100;
	/**
	 * The home list's rows: banner, report and quick practice headers, then the keypoint tree.
	 */
	private static final int FIRST_KEYPOINT_ROW = 3;

	/**
	 * Created and logged in before each test, stopped after it.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.loginToHome("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	// ------------------------------ C1 practice home ------------------------------

	@Test
	public void homeShowsKeypointTreeReportAndProgressAndKeepsTheTreeOpen() {
		UniHomeActivity home = driver.launch(UniHomeActivity.class);
		List<String> texts = AppDriver.texts(home);
		assertTrue(texts.toString(), texts.contains("距考试还有") && texts.contains("政治") && texts.contains("0/5 题"));
		// A loading dialog still present would show the home's data was not loaded when the screen
		// came up.
		assertNull("the loading dialogs are gone", dialog(home, HomeActivity.LoadingDataDialog.class));

		row(home, 0).performClick();
		// Tapping the first keypoint row opens it, so its child keypoint appears in the tree.
		driver.idle();
		assertTrue(AppDriver.texts(home).contains("马克思主义哲学"));
		row(home, 0).findViewById(R.id.capacity_progress).performClick();
		driver.idle();
		// The row's progress control opens the progress report dialog.
		assertNotNull(dialog(home, ProgressReportDialogFragment.class));

		// a new home screen (banners now cached) opens the tree as it was left
		UniHomeActivity again = driver.launch(UniHomeActivity.class);
		assertTrue(AppDriver.texts(again).contains("马克思主义哲学"));
	}

	// ------------------------------ C2 start a practice set ------------------------------

	@Test
	public void keypointRowStartsAPracticeSetOfThatKeypointOnTheServer() {
		UniHomeActivity home = driver.launch(UniHomeActivity.class);
		// btn_practice on the first keypoint row starts a set for that keypoint.
		row(home, 0).findViewById(R.id.btn_practice).performClick();
		Activity question = question();
		assertTrue(AppDriver.texts(question).contains("A"));

		JsonObject sheet = lastExercise().getAsJsonObject("sheet");
		assertEquals(1, sheet.get("keypointId").getAsInt());
		assertEquals("政治", sheet.get("name").getAsString());
		// The server holds the set for keypoint 1 with its name and five question ids.
		assertEquals(5, sheet.getAsJsonArray("questionIds").size());
	}

	@Test
	public void expiredAccountGetsTheRechargeDialogInsteadOfAPracticeSet() throws Exception {
		driver.launch(UniHomeActivity.class);
		// the account expires on the server while the app runs; the home sync five minutes on tells the home
		driver.server.userById(1001).addProperty("expireTime", 1L);
		UniHomeActivity home = driver.launchHomeForNextSync();
		((ViewGroup) home.findViewById(R.id.tree_view)).getChildAt(FIRST_KEYPOINT_ROW - 1).performClick();
		driver.idle();
		// the expiry check runs on the home screen: no question screen opens, the home says why
		assertEquals(home.getString(R.string.tip_cant_exercise_for_expired), ShadowToast.getTextOfLatestToast());
		// No exercise on the server belongs to user 1001, so no set was started.
		for (JsonElement exercise : driver.server.list("exercises")) {
			assertNotEquals(1001, exercise.getAsJsonObject().get("userId").getAsInt());
		}

		assertTrue(home.findViewById(R.id.text_recharge).isShown());
		home.findViewById(R.id.text_recharge).performClick();
		assertTrue(driver.next() instanceof ProductActivity);
	}

	// ------------------------------ C3 answer and submit ------------------------------

	@Test
	public void answerWithTheBarToolsAndSubmitReachesTheReport() {
		Activity question = quickPractice();
		ViewPager pager = (ViewPager) question.findViewById(R.id.pager);
		// The pager's last page is the answer card, so questions is the count minus one; the loop
		// answers all but the last question with option 1, which is why the pause dialog counts
		// four of five.
		int questions = pager.getAdapter().getCount() - 1;
		for (int i = 0; i < questions - 1; i++) {
			choose(question, i, 1);
		}

		// timer and pause
		TextView time = (TextView) question.findViewById(R.id.text_time);
		time.performClick();
		driver.idle();
		DialogFragment pause = dialog(question, QuestionPauseDialog.class);
		assertEquals("[休息一下, 共5道题，已做4道，还剩1道, 继续做题]", texts(pause.getDialog().getWindow().getDecorView()).toString());
		String paused = time.getText().toString();
		// An idle while paused must leave the clock text unchanged, and continuing lets it move
		// again.
		driver.idle();
		assertEquals(paused, time.getText().toString());
		positive(pause);
		assertNotEquals(paused, time.getText().toString());

		// scratch paper (its first use also shows a tip) and the answer card
		question.findViewById(R.id.text_scratch).performClick();
		driver.idle();
		assertTrue(AppDriver.texts(question).contains("草稿纸"));
		question.onBackPressed();
		// Two back presses: one for the tip shown on first use and one for the scratch paper
		// itself.
		question.onBackPressed();
		driver.idle();
		assertFalse(AppDriver.texts(question).contains("草稿纸"));
		question.findViewById(R.id.text_answercard).performClick();
		driver.idle();
		// The answer card shows the set's title.
		assertTrue(AppDriver.texts(question).contains("快速练习"));
		question.onBackPressed();
		driver.idle();

		// collect (the first two questions), font size and night theme from "more"
		page(question, 0);
		question.findViewById(R.id.text_more).performClick();
		driver.idle();
		DialogFragment moreDialog = dialog(question, QuestionMoreDialogFragment.class);
		Dialog more = moreDialog.getDialog();
		more.findViewById(R.id.wrapper_collect).performClick();
		more.findViewById(R.id.font_large).performClick();
		more.findViewById(R.id.checked_text_theme).performClick();
		driver.idle();
		assertTrue(texts(more.getWindow().getDecorView()).contains("取消收藏"));
		// The dialog's questionId argument names the question it was opened for, and that question
		// is now collected locally.
		assertTrue(QuestionLogic.getInstance().tryToGetCollect(COURSE, moreDialog.getArguments().getInt("questionId")));
		assertEquals(FontPlugin.FontSize.LARGE, FontPlugin.getInstance().getSize());
		assertEquals(ThemePlugin.THEME.NIGHT, ThemePlugin.getInstance().getCurrentTheme());
		moreDialog.dismiss();
		// The second question is collected through a fresh "more" dialog.
		page(question, 1);
		question.findViewById(R.id.text_more).performClick();
		driver.idle();
		dialog(question, QuestionMoreDialogFragment.class).getDialog().findViewById(R.id.wrapper_collect).performClick();
		driver.idle();

		// the card's commit asks first, as one question is left open
		page(question, questions).getView().findViewById(R.id.btn_commit).performClick();
		driver.idle();
		positive(dialog(question, QuestionActivity.SubmitExerciseConfirmDialog.class));
		Activity report = driver.next();
		assertTrue(report instanceof ReportActivity);
		assertTrue(question.isFinishing());
		JsonObject exercise = lastExercise();
		// After the hand-in the server's exercise has status 3 and four answered questions.
		assertEquals(3, exercise.get("status").getAsInt());
		assertEquals(4, answered(exercise));

		// 收藏 counts both beside the seeded one and lists their exercise; uncollecting one there takes it out
		assertEquals("3", collectCount());
		Activity menu = driver.launch(FunctionListActivity.class);
		menu.findViewById(R.id.funcCollect).performClick();
		Activity collects = driver.next();
		ListView list = (ListView) collects.findViewById(R.id.list_view);
		// The collect list's first entry is the quick-practice exercise the two collects came
		// from.
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("快速练习"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity solution = driver.next();
		driver.idle();
		CheckedTextView collect = (CheckedTextView) solution.findViewById(R.id.text_collect);
		assertTrue(collect.isChecked());
		collect.performClick();
		driver.idle();
		// Unchecking the solution screen's collect toggle uncollects that question.
		assertFalse(collect.isChecked());
		driver.launch(UniHomeActivity.class);
		assertEquals("2", collectCount());
	}

	/**
	 * The 收藏 count on the practice menu.
	 */
	private String collectCount() {
		// Returns the text right after the collect label, which is its count; if the label were
		// missing, indexOf gives -1 and the result would be the first text.
		List<String> texts = AppDriver.texts(driver.launch(FunctionListActivity.class));
		return texts.get(texts.indexOf("收藏") + 1);
	}

	@Test
	public void theQuestionScreenTakesTheCollectsFromTheServer() {
		// question 101 collected on another device: only the server knows it
		JsonObject collect = new JsonObject();
		collect.addProperty("userId", 1001);
		collect.addProperty("courseId", COURSE);
		collect.addProperty("questionId", 101);
		// Added only on the server's collects list, so the app can learn of it only from the
		// server.
		driver.server.list("collects").add(collect);
		assertEquals("取消收藏", collectText(quickPractice()));

		// uncollected there: the next question screen takes that too
		driver.server.list("collects").remove(collect);
		assertEquals("收藏本题", collectText(quickPractice()));
	}

	/**
	 * What "更多" offers for the first question.
	 */
	private String collectText(Activity question) {
		// Opens the first question's "more" dialog and reads the collect entry's label.
		page(question, 0);
		question.findViewById(R.id.text_more).performClick();
		driver.idle();
		return ((TextView) dialog(question, QuestionMoreDialogFragment.class).getDialog().findViewById(R.id.text_collect)).getText().toString();
	}

	@Test
	public void leavingAnsweredQuestionsAsksThenKeepsTheAnswersForResuming() {
		Activity question = quickPractice();
		// Answers the first question with option 0 before leaving.
		choose(question, 0, 0);
		question.findViewById(R.id.text_back).performClick();
		driver.idle();
		// Confirming the exit tip finishes the screen with one answer stored on the server.
		positive(dialog(question, QuestionActivity.QuestionExitTipDialog.class));
		assertTrue(question.isFinishing());
		JsonObject exercise = lastExercise();
		assertEquals(1, answered(exercise));

		// resumed by its id, it opens on the question after the answered one
		ActivityUtils.toQuestion(question, COURSE, exercise.get("id").getAsInt());
		Activity resumed = question();
		// Pager index 1 is the question right after the answered one.
		assertEquals(1, ((ViewPager) resumed.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void anExerciseSubmittedElsewhereLeadsToItsReport() {
		Activity question = quickPractice();
		choose(question, 0, 0);
		int exerciseId = lastExercise().get("id").getAsInt();
		// Hands the exercise in through the submit screen while the question screen is not used.
		ActivityUtils.toSubmitExercise(question, COURSE, exerciseId);
		Activity submit = driver.next();
		submit.findViewById(R.id.text_submit).performClick();
		assertTrue(driver.next() instanceof ReportActivity);

		ActivityUtils.toQuestion(question, COURSE, exerciseId);
		Activity again = question();
		// Reopening the handed-in exercise brings the conflict alert, and its positive button
		// leads to the report.
		positive(dialog(again, SubmitExerciseActivity.SubmitConflictedAlertDialog.class));
		assertTrue(driver.next() instanceof ReportActivity);
	}

	// ------------------------------ C4 practice menu ------------------------------

	@Test
	public void menuShowsCountsAndOpensItsEntries() {
		UniHomeActivity home = driver.launch(UniHomeActivity.class);
		home.findViewById(R.id.checked_right).performClick();
		Activity menu = driver.next();
		assertTrue(menu instanceof FunctionListActivity);
		List<String> texts = AppDriver.texts(menu);
		// The count of 1 is the collect the seeded user starts with.
		assertEquals("1", texts.get(texts.indexOf("收藏") + 1));
		assertTrue(texts.toString(), texts.contains("高频考点冲刺") && texts.contains("考前冲刺卷") && texts.contains("热点常识"));

		// items and screens are parallel arrays: each click must open the screen class at the same
		// index, and screen ends as the template guide.
		int[] items = {R.id.funcErrorPractice, R.id.funcGiant, R.id.funcPractice, R.id.funcMi, R.id.funcRe, R.id.funcTemplate};
		Class<?>[] screens = {ErrorPracticeActivity.class, GiantsActivity.class, PapersActivity.class,
				NewSprintPapersActivity.class, PoliticsHotGuideActivity.class, TemplatePracticeGuideActivity.class};
		Activity screen = null;
		for (int i = 0; i < items.length; i++) {
			menu.findViewById(items[i]).performClick();
			screen = driver.next();
			assertEquals(screens[i], screen.getClass());
		}
		// template practice after its guide, then again without it
		screen.findViewById(R.id.btn_start).performClick();
		question();
		assertEquals("组卷练习", lastExercise().getAsJsonObject("sheet").get("name").getAsString());
		menu.findViewById(R.id.funcTemplate).performClick();
		// A second tap on the template entry skips the guide and opens the question screen
		// directly.
		assertTrue(driver.next() instanceof QuestionActivity);

		menu.findViewById(R.id.funcZhuan).performClick();
		question();
		// The high-frequency sprint entry starts a set whose sheet bears that name.
		assertEquals("高频考点冲刺", lastExercise().getAsJsonObject("sheet").get("name").getAsString());
	}

	@Test
	public void menuOpenedWithoutItsCourseConfigOpensTheSprints() {
		Activity menu = driver.launch(FunctionListActivity.class);
		// Launched without coming from the home, the menu still opens the sprint papers.
		menu.findViewById(R.id.funcMi).performClick();
		assertEquals(NewSprintPapersActivity.class, driver.next().getClass());
	}

	// ------------------------------ C5 keypoint past questions ------------------------------

	@Test
	public void keypointPastQuestionsShowTheirSolutionsAndCanBeCollected() {
		UniHomeActivity home = driver.launch(UniHomeActivity.class);
		// btn_browse on the first keypoint row opens its past questions with their solutions.
		row(home, 0).findViewById(R.id.btn_browse).performClick();
		Activity giant = driver.next();
		driver.idle();
		assertTrue(giant instanceof GiantSolutionActivity);
		List<String> texts = AppDriver.texts(giant);
		assertTrue(texts.toString(), texts.contains("论述题") && texts.contains("考点：中国特色社会主义理论"));

		CheckedTextView collect = (CheckedTextView) giant.findViewById(R.id.text_collect);
		collect.performClick();
		driver.idle();
		assertTrue(collect.isChecked());
		// Collecting there also marks question 114 collected locally.
		assertTrue(QuestionLogic.getInstance().tryToGetCollect(COURSE, 114));
	}

	// ------------------------------ C6 paper practice ------------------------------

	@Test
	public void paperPracticeOpensThePaperByChaptersAndMarksItDone() {
		Activity papers = driver.launch(PapersActivity.class,
				ActivityUtils.buildIntentWithCourseId(RuntimeEnvironment.getApplication(), PapersActivity.class, COURSE));
		ListView list = (ListView) papers.findViewById(R.id.list_view);
		// The list holds two papers; the click takes the second row (position 1) with id 0.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity paper = question();
		List<String> texts = AppDriver.texts(paper);
		assertTrue(texts.toString(), texts.contains("选择题") && texts.contains("本部分共3题"));

		// The question screen's exerciseId extra names the exercise the paper opened; it is 0 if
		// the extra is missing.
		int exerciseId = paper.getIntent().getIntExtra("exerciseId", 0);
		ActivityUtils.toSubmitExercise(paper, COURSE, exerciseId);
		driver.next().findViewById(R.id.text_submit).performClick();
		// Hands the paper in and takes the report screen the hand-in opens.
		driver.next();
		Activity listedAgain = driver.launch(PapersActivity.class, papers.getIntent());
		// A fresh list from the same intent marks the paper done, and its row then opens the
		// report.
		assertTrue(AppDriver.texts(listedAgain).contains("考前冲刺卷（一） 已完成"));
		list = (ListView) listedAgain.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(driver.next() instanceof ReportActivity);
	}

	// ------------------------------ C9 question search ------------------------------

	@Test
	public void searchFindsQuestionsAndOpensTheSolution() {
		Activity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_search).performClick();
		Activity search = driver.next();
		assertTrue(search instanceof SearchActivity);
		EditText input = (EditText) search.findViewById(R.id.textInput);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Enter on an empty input gives a toast asking for search text, without searching.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		input.setText("没有的词");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		driver.idle();
		// A word with no match shows the empty-result text.
		assertTrue(AppDriver.texts(search).contains("没有找到相关题目"));
		input.setText("哲学");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		driver.idle();
		assertTrue(AppDriver.texts(search).contains("“沉舟侧畔千帆过，病树前头万木春”体现的哲学道理是（　）。"));

		ListView list = (ListView) search.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity solution = driver.next();
		driver.idle();
		assertTrue(solution instanceof SearchSolutionActivity);
		// The first result opens its solution, which shows the right answer and that the user gave
		// none.
		assertTrue(AppDriver.texts(solution).contains("正确答案：B，你未作答"));
	}

	// ------------------------------ C10 scan an answer sheet ------------------------------

	@Test
	public void scanningAnAnswerSheetHandsInItsExercise() throws Exception {
		Activity question = quickPractice();
		// Answers the first question with option 1 and leaves, so the server holds one answered
		// question.
		choose(question, 0, 1);
		question.findViewById(R.id.text_back).performClick();
		driver.idle();
		positive(dialog(question, QuestionActivity.QuestionExitTipDialog.class));
		int exerciseId = lastExercise().get("id").getAsInt();

		Activity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_scan).performClick();
		Activity help = driver.next();
		assertTrue(help instanceof ScanHelpActivity);
		help.findViewById(R.id.text_start_scan).performClick();
		// Without the camera feature the scan cell gives the camera toast and no scanner opens.
		assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
		// the device has a camera (Robolectric's shadow); the test plays its part: the preview comes up and hands frames
		shadowOf(profile.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Robolectric's Camera.open needs a registered camera info for camera 0.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		profile.findViewById(R.id.cell_scan).performClick();
		Activity scan = driver.next();
		assertTrue(scan instanceof ScanQrActivity);
		Camera camera = startPreview(scan);
		assertTrue(shadowOf(camera).isPreviewing());
		// A frame with no code gives the same camera toast.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
		shadowOf(camera).invokePreviewCallback(frame(camera, "not a sheet"));
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
		// a number too long for an exercise id, as a phone number's code, names no exercise either
		ShadowToast.reset();
		shadowOf(camera).invokePreviewCallback(frame(camera, "98765432109"));
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
		// None of the bad codes closed the scanner.
		assertFalse(scan.isFinishing());
		// the codes hold no host, so they are the same on every run (a random port made a few unreadable)
		shadowOf(camera).invokePreviewCallback(frame(camera, "/android/courses/100/exercises/" + exerciseId));

		Activity submit = driver.next();
		driver.idle();
		// The submit screen shows the exercise's title and one of five questions answered.
		assertTrue(AppDriver.texts(submit).contains("快速练习\n已作答 1 / 5 题"));
		submit.findViewById(R.id.text_submit).performClick();
		assertTrue(driver.next() instanceof ReportActivity);
		// Handing in from the scan path moves the exercise to status 3, as a hand-in from the
		// question screen does.
		assertEquals(3, lastExercise().get("status").getAsInt());

		// a code naming no exercise opens the screen, which tells that the load failed
		profile.findViewById(R.id.cell_scan).performClick();
		scan = driver.next();
		camera = startPreview(scan);
		// Exercise 99999 is not on the server, yet the submit screen still opens and then reports
		// the failed load in a toast.
		shadowOf(camera).invokePreviewCallback(frame(camera, "/android/courses/100/exercises/99999"));
		assertTrue(driver.next() instanceof SubmitExerciseActivity);
		driver.idle();
		assertEquals("加载失败，服务器出错", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------ C11 keypoint extension (sikao) ------------------------------

	@Test
	public void sikaoReportLeadsToTheExtensionStudyOfItsKeypoints() {
		// Switches the app to the configsk.json config and reloads it, so the report offers the
		// keypoint extension.
		PrefStore.getInstance().setConfigFileName("configsk.json");
		AppConfig.getInstance().reloadConfig();
		Activity question = quickPractice();
		// Commits from the answer card with no question answered.
		page(question, ((ViewPager) question.findViewById(R.id.pager)).getAdapter().getCount() - 1)
				.getView().findViewById(R.id.btn_commit).performClick();
		driver.idle();
		positive(dialog(question, QuestionActivity.SubmitExerciseConfirmDialog.class));
		Activity report = driver.next();
		driver.idle();

		report.findViewById(R.id.btn_keypoint_extend).performClick();
		Activity tree = driver.next();
		driver.idle();
		assertTrue(tree instanceof ExerciseKeypointExtensionTreeActivity);
		// Child keypoints are indented by a leading full-width space.
		assertEquals("[政治, 　马克思主义哲学, 　中国特色社会主义理论]", AppDriver.texts(tree).toString());
		ListView list = (ListView) tree.findViewById(R.id.list_view);
		// Row 1 is the first child keypoint.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity extension = driver.next();
		driver.idle();
		assertTrue(extension instanceof ExerciseKeypointExtensionActivity);
		assertTrue(AppDriver.texts(extension).contains("马克思主义哲学"));
		assertEquals("唯物论、辩证法和认识论的基本观点。", ((FUbbView) extension.findViewById(R.id.ubb_content)).getUbb());
	}

	// ------------------------------ C12 wrong-question lock screen ------------------------------

	@Test
	public void lockScreenSettingShowsWithTheSwitchAndFetchesTheQuestions() throws Exception {
		Activity profile = driver.launch(ProfileActivity.class);
		// The lock-screen cell is absent until the course set's switches are fetched.
		assertFalse(AppDriver.texts(profile).contains("错题锁屏"));

		// the practice tab's home sync fetches the course set's switches
		driver.launch(UniHomeActivity.class);
		profile = driver.launch(ProfileActivity.class);
		List<String> texts = AppDriver.texts(profile);
		assertEquals("未开启", texts.get(texts.indexOf("错题锁屏") + 1));
		profile.findViewById(R.id.cell_lock_screen).performClick();
		Activity setting = driver.next();
		assertTrue(setting instanceof LockScreenSettingActivity);
		((CheckBox) setting.findViewById(R.id.check_lock_screen)).performClick();
		driver.idle();

		// Five questions are now stored locally.
		assertEquals(5, lockScreenQuestions());
		profile = driver.launch(ProfileActivity.class);
		texts = AppDriver.texts(profile);
		assertEquals("已开启", texts.get(texts.indexOf("错题锁屏") + 1));
	}

	@Test
	public void aSwitchTheServerTurnsOffHidesItsCellAfterTheNextHomeSync() {
		driver.launch(UniHomeActivity.class);
		JsonObject courseSet = driver.server.list("courseSets").get(0).getAsJsonObject();
		courseSet.getAsJsonObject("switches").addProperty("lockScreen", "off");
		// The server changes the switch and its version together.
		courseSet.addProperty("switchVersion", 2);

		// the home syncs again five minutes on
		driver.launchHomeForNextSync();
		List<String> texts = AppDriver.texts(driver.launch(ProfileActivity.class));
		assertFalse(texts.contains("错题锁屏"));
		// Only the lock-screen cell goes; the postcard cell stays.
		assertTrue(texts.contains("明信片"));
	}

	// ------------------------------ helpers ------------------------------

	private View row(Activity home, int keypointRow) {
		// keypointRow 0 is child FIRST_KEYPOINT_ROW, i.e. 3, the first keypoint; the
		// quick-practice header is child 2.
		return ((ViewGroup) home.findViewById(R.id.tree_view)).getChildAt(FIRST_KEYPOINT_ROW + keypointRow);
	}

	/**
	 * The answering screen the last tap started, once its questions are loaded.
	 */
	private Activity question() {
		Activity question = driver.next();
		driver.idle();
		return question;
	}

	private Activity quickPractice() {
		// Starts quick practice from a new home screen each time, so each call opens a new set.
		UniHomeActivity home = driver.launch(UniHomeActivity.class);
		((ViewGroup) home.findViewById(R.id.tree_view)).getChildAt(FIRST_KEYPOINT_ROW - 1).performClick();
		return question();
	}

	private Fragment page(Activity question, int index) {
		ViewPager pager = (ViewPager) question.findViewById(R.id.pager);
		// Idles after moving so that the pager creates the page's fragment before the adapter is
		// asked for it.
		pager.setCurrentItem(index);
		driver.idle();
		return ((QuestionPagerAdapter) pager.getAdapter()).getPage(pager, index);
	}

	private void choose(Activity question, int index, int option) {
		((ViewGroup) page(question, index).getView().findViewById(R.id.container_options)).getChildAt(option).performClick();
		driver.idle();
	}

	/**
	 * The questions of the exercise the server holds a choice for (time alone is booked too).
	 */
	private static int answered(JsonObject exercise) {
		int answered = 0;
		for (java.util.Map.Entry<String, JsonElement> entry : exercise.getAsJsonObject("userAnswers").entrySet()) {
			JsonObject answer = entry.getValue().getAsJsonObject().getAsJsonObject("answer");
			// A question counts only with a non-empty choices array: one entry with choices [1]
			// and one with only time or with choices [] give 1.
			answered += answer.has("choices") && answer.getAsJsonArray("choices").size() > 0 ? 1 : 0;
		}
		return answered;
	}

	private static int lockScreenQuestions() {
		// Reads the questions the app stored under this key in its local user data table, not from
		// the server.
		List<QuestionWithSolution> questions = DataSource.getInstance().getUserDataTable().getDataWithExpiration(
				"lock.screen.questions.sydw", -1L, 0, new TypeToken<DataWithExpiration<List<QuestionWithSolution>>>() {
				});
		return questions.size();
	}

	/**
	 * The scanner's preview surface comes up, as the system would bring it; its camera is returned.
	 */
	private static Camera startPreview(Activity scan) {
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.surface_preview);
		// Calls each callback's surfaceCreated with the preview's holder, since Robolectric never
		// creates the surface by itself.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The scanner's camera is read from its private field camera by reflection.
		return ReflectionHelpers.getField(scan, "camera");
	}

	/**
	 * A preview frame as the camera hands it over (NV21): its Y plane shows the QR code of text, or nothing.
	 */
	private static byte[] frame(Camera camera, String text) throws WriterException {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 has a full Y plane followed by a half-size VU plane: a 640 by 480 preview needs
		// 640*480*3/2 = 460800 bytes, of which the first 307200 are Y.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 fills every byte, so chroma stays neutral and a frame without text is an even grey.
		Arrays.fill(frame, (byte) 128);
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int i = 0; code != null && i < size.width * size.height; i++) {
			// Pixel i sits at x = i % width and y = i / width; a dark module becomes 0 and a light
			// one 255.
			frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		return frame;
	}

	private JsonObject lastExercise() {
		// The server's exercises are copied into a list so the last one can be taken by index; an
		// empty list makes get(-1) throw.
		List<JsonElement> exercises = new ArrayList<JsonElement>();
		for (JsonElement exercise : driver.server.list("exercises")) {
			exercises.add(exercise);
		}
		return exercises.get(exercises.size() - 1).getAsJsonObject();
	}

	private static DialogFragment dialog(Activity activity, Class<?> clazz) {
		// The tag is the dialog's class name; a null return means no such dialog is shown.
		return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(clazz.getName());
	}

	private void positive(DialogFragment dialog) {
		((AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		driver.idle();
	}

	/**
	 * Collects the texts of shown TextViews, buttons and fields included, depth first in child
	 * order; views that are not shown add nothing and hide their subtree.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
