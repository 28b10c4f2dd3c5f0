/*
 * Drives the mock-exam screens against the local server by moving its seeded exam in time through
 * startMinutes and durationMinutes before each step. The exam JSON fetched in setUp is the
 * server's own object, so examStarts edits take effect on the next request. Enrolment and answers
 * are set either through the screens or directly through the mock-exam APIs, and results are
 * checked both on screen, through AppDriver.texts and toasts, and in the server's mkdsEnrollments
 * and exercises lists. Screen changes are followed through driver.next(), and time passes by
 * moving the main looper's clock.
 */
package com.vallenix.android.uni.jobs;

import static com.vallenix.android.uni.jobs.ReportJobsTest.click;
import static com.vallenix.android.uni.jobs.ReportJobsTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.mokao.MkdsCountDownActivity;
import com.vallenix.android.uni.activity.mokao.MkdsDetailActivity;
import com.vallenix.android.uni.activity.mokao.MkdsListActivity;
import com.vallenix.android.uni.activity.mokao.MkdsQuestionActivity;
import com.vallenix.android.uni.activity.mokao.MkdsReportActivity;
import com.vallenix.android.uni.activity.mokao.MkdsSolutionActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.api.mokao.MkdsEnrollApi;
import com.vallenix.android.uni.api.mokao.MkdsExerciseApi;
import com.vallenix.android.uni.api.question.MkdsUpdateQuestionApi;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.fragment.UniQuestionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The mock exams (E1-E5) against the server replacement, whose seeded exam 1 ("第2期模考大赛", five
 * questions, 120 minutes) is moved in time by each test: enrolment and the countdown, sitting the
 * exam until its time runs out, resuming it from the home, and its history, report and solutions.
 */
@RunWith(RobolectricTestRunner.class)
public class MockExamJobsTest {

	/**
	 * Recreated for each test; setUp logs it in straight to the home.
	 */
	private AppDriver driver;
	/**
	 * The server's first mock exam, as a reference into its list, not a copy.
	 */
	private JsonObject exam;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.loginToHome("13800000001", "abc123");
		// Gson returns the element held in the array, so later addProperty calls change what the
		// server serves.
		exam = driver.server.list("mkds").get(0).getAsJsonObject();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * Places the exam on the server's clock: it starts so many minutes after the server started.
	 */
	private void examStarts(int minutes, int duration) {
		// Minutes count from the server's start; a negative value places the start in the past, so
		// (-1, 2) gives an exam that began a minute earlier and runs two minutes in all.
		exam.addProperty("startMinutes", minutes);
		exam.addProperty("durationMinutes", duration);
	}

	private void enrol() throws Exception {
		// Enrols through the API with the same arguments as the exercise API used below, skipping
		// the detail screen.
		new MkdsEnrollApi("sydw", 1).syncCall(null);
	}

	/**
	 * The home's banner to the latest exam (kept at one start of the home, shown at the next)
	 * opens the exam's detail; the other banners are another job's (B3) and are not shown here.
	 */
	private Activity openDetail() {
		// All banners but the last are removed, so the only one left leads to the exam.
		while (driver.server.list("banners").size() > 1) {
			driver.server.list("banners").remove(0);
		}
		// The first launch only keeps the banner; the second launch is the one that shows it.
		driver.launch(UniHomeActivity.class);
		View banner = driver.launch(UniHomeActivity.class).findViewById(R.id.banner_cycle_image);
		((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(0).performClick();
		return driver.next();
	}

	private static void tapSubject(Activity detail) {
		ListView subjects = (ListView) detail.findViewById(R.id.list_view);
		// Taps the first subject of the detail, which enrols, counts down or opens the exam
		// depending on the exam's time.
		subjects.performItemClick(subjects.getChildAt(0), 0, 0);
	}

	private static String texts(Activity activity) {
		// The texts are joined into one string, so contains and matches checks can look for a
		// phrase anywhere on the screen.
		return AppDriver.texts(activity).toString();
	}

	/**
	 * Chooses the option of a question on the exam's pages.
	 */
	private static void choose(Activity exam, int arrayIndex, String option) {
		// Only attached pages are searched, so the question must be on a page the pager has
		// created.
		for (Fragment page : ((FragmentActivity) exam).getSupportFragmentManager().getFragments()) {
			if (page instanceof UniQuestionFragment && page.getArguments().getInt("arrayIndex") == arrayIndex) {
				((View) find(page.getView(), option).getParent()).performClick();
				return;
			}
		}
		// Reached only when no attached page carries that arrayIndex.
		fail("no page " + arrayIndex);
	}

	private JsonObject examExercise() {
		// The first exercise on the server is the sat exam these tests check.
		return driver.server.list("exercises").get(0).getAsJsonObject();
	}

	@Test
	public void anExamIsEnrolledAndCountedDownTo() throws Exception {
		// Ten minutes before the start, the exam is open for enrolment.
		examStarts(10, 120);
		Activity detail = openDetail();
		assertTrue(detail instanceof MkdsDetailActivity);
		assertTrue(texts(detail), texts(detail).contains("公共基础知识  第2期模考大赛") && texts(detail).contains("报名中"));
		tapSubject(detail);
		driver.idle();
		assertEquals("报名后可在考试时间内进入考场", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(detail), texts(detail).contains("已报名"));
		// The server records exactly one enrolment, and the second tap below keeps it at one.
		assertEquals(1, driver.server.list("mkdsEnrollments").size());
		// tapping again enrols no second time
		tapSubject(detail);
		driver.idle();
		assertEquals("已报名", ShadowToast.getTextOfLatestToast());
		assertEquals(1, driver.server.list("mkdsEnrollments").size());

		// Three minutes before the start, the subject leads to the countdown, which by then shows
		// 02 and some seconds.
		examStarts(3, 120);
		detail = openDetail();
		assertTrue(texts(detail), texts(detail).contains("即将开始"));
		tapSubject(detail);
		Activity countDown = driver.next();
		assertTrue(countDown instanceof MkdsCountDownActivity);
		assertTrue(texts(countDown), texts(countDown).matches(".*02:[0-5][0-9].*"));
		// the server's clock reaches the start as the countdown runs out
		examStarts(0, 120);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
		Activity question = driver.next();
		assertTrue(question instanceof MkdsQuestionActivity);
		assertTrue(countDown.isFinishing());
		driver.idle();
		assertTrue(texts(question), texts(question).contains("单选题"));
	}

	@Test
	public void anExamIsSubmittedWhenItsTimeRunsOut() throws Exception {
		// With a one-minute start in the past and two minutes in all, about a minute is left to
		// run out.
		examStarts(-1, 2);
		enrol();
		Activity detail = openDetail();
		assertTrue(texts(detail), texts(detail).contains("考试中"));
		tapSubject(detail);
		Activity question = driver.next();
		choose(question, 0, "B");
		driver.idle();
		// A status of "0" means the exercise is still open after an answer is saved.
		assertEquals("0", examExercise().get("status").getAsString());

		// Moves the clock at most 90 seconds, one at a time, with a short real sleep so work off
		// the main thread can finish.
		for (int second = 0; second < 90 && !question.isFinishing(); second++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			Thread.sleep(10);
		}
		driver.idle();
		assertTrue(question.isFinishing());
		JsonObject submitted = examExercise();
		assertNotEquals("0", submitted.get("status").getAsString());
		// Only the B on question 0 was answered, and the report counts 1 correct.
		assertEquals(1, submitted.getAsJsonObject("report").get("correctCount").getAsInt());
	}

	@Test
	public void anUnderwayExamIsOfferedOnTheHomeAndSubmittedOnLeaving() throws Exception {
		examStarts(-1, 120);
		enrol();
		Activity question = driver.launch(MkdsListActivity.class);
		// The current-exam entry opens the subject list, and its first subject opens the exam.
		question.findViewById(R.id.text_current).performClick();
		tapSubject(driver.next());
		question = driver.next();
		choose(question, 0, "B");
		driver.idle();

		// the banners are another job's (B3); the home is shown here without them
		driver.server.list("banners").remove(0);
		Activity home = driver.launch(UniHomeActivity.class);
		DialogFragment underway = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag(UniHomeActivity.MkdsUnderwayDialog.class.getName());
		assertNotNull(underway);
		// Confirming the prompt only records a start of the exam screen, which the test then
		// builds itself.
		underway.getDialog().findViewById(R.id.ok).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MkdsQuestionActivity.class.getName(), intent.getComponent().getClassName());
		// the exam loads before the screen's queue runs, so the load ends while its progress
		// dialog's showing is still pending; no progress dialog is left on the exam
		ActivityController<MkdsQuestionActivity> controller = Robolectric.buildActivity(MkdsQuestionActivity.class, intent)
				.create().start();
		Thread.sleep(2000);
		Activity resumed = controller.postCreate(null).resume().visible().get();
		driver.idle();
		// No progress dialog fragment may be left once the screen is resumed.
		for (Fragment fragment : ((FragmentActivity) resumed).getSupportFragmentManager().getFragments()) {
			assertFalse("left over: " + fragment, fragment instanceof FbProgressDialogFragment);
		}
		choose(resumed, 1, "A");

		resumed.onBackPressed();
		driver.idle();
		AlertDialog exit = (AlertDialog) ((DialogFragment) ((FragmentActivity) resumed).getSupportFragmentManager()
				.findFragmentByTag(MkdsQuestionActivity.MkdsExitTipDialog.class.getName())).getDialog();
		// Confirming the exit tip submits the exam and closes the screen.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.idle();
		assertTrue(resumed.isFinishing());
		// The earlier B and the A on question 1 give 2 correct.
		assertEquals(2, examExercise().getAsJsonObject("report").get("correctCount").getAsInt());
	}

	@Test
	public void theExamScreenOpenedWithoutItsExamFinishesWithATip() {
		// as on a device, a screen that finishes in onCreate is not started
		ActivityController<MkdsQuestionActivity> controller = Robolectric.buildActivity(MkdsQuestionActivity.class).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(controller.get().getString(R.string.illegal_call), ShadowToast.getTextOfLatestToast());
		// The created screen is destroyed so it does not outlive the test.
		controller.destroy();
	}

	@Test
	public void anEndedExamListsItsScoreReportAndSolutions() throws Exception {
		examStarts(-1, 120);
		enrol();
		Exercise sat = new MkdsExerciseApi("sydw", 1).syncCall(null);
		Answer answer = new Answer(Answer.TYPE_CHOICE);
		// Choice index 1 is the same option as B in the tests above, giving 1 correct.
		answer.setChoices(new int[] {1});
		UserAnswer first = new UserAnswer(Answer.TYPE_CHOICE, sat.getSheet().getQuestionIds()[0], 0);
		first.setAnswer(answer);
		sat.setStatus(Exercise.STATUS_FINISHED);
		// The exam is submitted through the update API with the first question answered and the
		// status set to finished.
		new MkdsUpdateQuestionApi(1, "sydw", 100, sat, sat.getId(), new UserAnswer[] {first}, sat.getVersion(), null)
				.syncCall(null);
		// Moving the start 200 minutes back with 120 minutes' length makes the exam end 80 minutes
		// before the server started.
		examStarts(-200, 120);

		Activity list = driver.launch(MkdsListActivity.class);
		// The ended exam no longer offers a current entry, and the history lists 2 rows.
		assertEquals(View.GONE, list.findViewById(R.id.text_current).getVisibility());
		ListView history = (ListView) list.findViewById(R.id.list_view);
		assertEquals(2, history.getCount());
		history.performItemClick(history.getChildAt(0), 0, 0);
		Activity subjects = driver.next();
		assertTrue(texts(subjects), texts(subjects).contains("20分"));
		ListView subjectList = (ListView) subjects.findViewById(R.id.mkds_sub_list);
		subjectList.performItemClick(subjectList.getChildAt(0), 0, 0);
		Activity report = driver.next();
		assertTrue(report instanceof MkdsReportActivity);
		// The report shows the one correct answer out of five questions.
		assertTrue(texts(report), texts(report).contains("答对1道，共5道"));

		// The wrong-answer explanations open the solution screen.
		click(report, "错题解析");
		Activity solution = driver.next();
		assertTrue(solution instanceof MkdsSolutionActivity);
		driver.idle();
		String shown = texts(solution);
		assertTrue(shown, shown.contains("正确答案：A，你未作答"));
		// no notes and no favourites in a mock exam
		assertFalse(shown, shown.contains("笔记") || shown.contains("收藏"));
	}
}
