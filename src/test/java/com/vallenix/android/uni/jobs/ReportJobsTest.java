/*
 * Drives the practice-record and report screens under Robolectric, with a fresh AppDriver logged
 * in before each test and stopped after it. practise creates and submits exercises straight
 * through CreateExerciseApi and IncrSubmitExerciseApi. The tests then open the list, report,
 * solution, note, lottery-card, ability-report and ranking screens and check them by their shown
 * text and by the records that the driver's server keeps in named lists such as "exercises",
 * "notes" and "lotteryCards". Static helpers find a view by its exact text among shown views and
 * tap it or its nearest ancestor with a click listener. Within a test, practise has to run before
 * a list is opened, so the server already holds the records that list counts.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.addon.RankBrowseActivity;
import com.vallenix.android.uni.activity.list.ErrorPracticeActivity;
import com.vallenix.android.uni.activity.list.HistoryDetailActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.portal.UserReportActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.activity.question.NoteEditActivity;
import com.vallenix.android.uni.activity.question.QuestionActivity;
import com.vallenix.android.uni.activity.question.ReportActivity;
import com.vallenix.android.uni.activity.question.SolutionActivity;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.api.question.IncrSubmitExerciseApi;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.lotterycard.LotteryCardDialog;
import com.vallenix.android.uni.lotterycard.LotterycardApplyActivity;
import com.vallenix.android.uni.lotterycard.PostcardDisplayActivity;
import com.vallenix.android.uni.util.ActivityUtils;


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

/**
 * The practice records and reports (C7, C8, D1-D4), run against the server replacement as a
 * logged-in user: history and the other lists, error practice, solutions with notes, the exercise
 * report, lottery cards, the ability report and the rankings.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	/**
	 * Rebuilt for every test in setUp; assertions read its server's lists, and its next and idle
	 * calls hand over started screens and let pending work finish.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Logging in first means every API call in practise and every screen runs as this one
		// user.
		driver.loginToHome("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		// Stopped after each test so that no driver state reaches the next test.
		driver.stop();
	}

	/**
	 * Creates and submits an exercise on the keypoint through the app's APIs, one choice per
	 * question (questions 101, 102 under keypoint 11 are both answered right by choice 1).
	 */
	static Exercise practise(int keypointId, int... choices) throws Exception {
		// Course id 100 is used throughout, and the form asks for as many questions as choices
		// were given, so practise(11, 1, 0) asks for two questions; syncCall(null) returns the
		// created exercise directly.
		Exercise exercise = new CreateExerciseApi(100,
				CreateExerciseApi.CreateExerciseApiKeypoint.newForm(keypointId, choices.length)).syncCall(null);
		int[] ids = exercise.getSheet().getQuestionIds();
		UserAnswer[] answers = new UserAnswer[ids.length];
		// Each question id the server returned is paired with the choice at the same index, so the
		// sheet must not hold more questions than there are choices.
		for (int i = 0; i < ids.length; i++) {
			Answer answer = new Answer(Answer.TYPE_CHOICE);
			answer.setChoices(new int[] {choices[i]});
			answers[i] = new UserAnswer(Answer.TYPE_CHOICE, ids[i], i);
			answers[i].setAnswer(answer);
		}
		// All answers go in one submit with the finished status; an exercise that is only created,
		// as in the unfinished-history test, is never passed through here.
		new IncrSubmitExerciseApi(100, exercise, exercise.getId(), answers, 1, Exercise.STATUS_FINISHED, null)
				.syncCall(null);
		return exercise;
	}

	/**
	 * Taps the shown text, or the nearest view around it that takes taps.
	 */
	static void click(Activity activity, String text) {
		// Searching from the decor view covers the whole window, title bar included.
		click(activity.getWindow().getDecorView(), text);
	}

	static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull(text + " in " + root, view);
		// Climbs from the matched view, for example a label inside a list row or button layout, to
		// the first ancestor with a listener; such an ancestor must exist, because the walk has no
		// stop of its own.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static View find(View view, String text) {
		// A hidden view is skipped along with its whole subtree, so text on a gone button or on a
		// page that is not shown is never matched.
		if (!view.isShown()) {
			return null;
		}
		// The whole text must match, not a substring, and the first match in depth-first child
		// order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Activity open(ListView list, int position) {
		// getChildAt indexes only the rows laid out, so position must be a visible row; the item
		// id passed is 0.
		list.performItemClick(list.getChildAt(position), position, 0);
		return driver.next();
	}

	/**
	 * A screen to start others from, as the screens that lead to them do.
	 */
	static Activity caller() {
		// Only a context to start the screen under test from; nothing is asserted on it.
		return Robolectric.setupActivity(Activity.class);
	}

	private Activity toHistoryDetail(HistoryDetailActivity.ExerciseType type) {
		// as the practice menu (FunctionListActivity) opens the lists
		ActivityUtils.toHistoryDetail(caller(), 100, type);
		return driver.next();
	}

	private static String texts(Activity activity) {
		// The report check below relies on this string form, in which the pieces of one line
		// appear separated by ", ".
		return AppDriver.texts(activity).toString();
	}

	@Test
	public void historyOpensTheReportWhoseAnswerCardOpensTheSolutions() throws Exception {
		// One exercise on keypoint 11 with a right and a wrong answer, then a one-question
		// exercise on keypoint 21.
		practise(11, 1, 0);
		practise(21, 2);
		Activity history = toHistoryDetail(HistoryDetailActivity.ExerciseType.History);
		ListView list = (ListView) history.findViewById(R.id.list_view);
		assertEquals(2, list.getCount());
		assertTrue(texts(history), texts(history).contains("宪法"));

		// Row 1 is the earlier, two-question exercise (1 of 2 right), so the history puts the
		// newest first.
		Activity report = open(list, 1);
		assertTrue(report instanceof ReportActivity);
		String shown = texts(report);
		assertTrue(shown, shown.contains("答对, 1, 道, /, 2, 道") && shown.contains("马克思主义哲学"));

		// Cell "2" of the quick answer card is the wrongly answered question; it opens the
		// solutions at index 1, where choice 0 shows as A against the right answer B.
		click(report.findViewById(R.id.answer_card_quick), "2");
		Activity solution = driver.next();
		assertTrue(solution instanceof SolutionActivity);
		assertEquals(1, solution.getIntent().getIntExtra("questionIndex", -1));
		assertTrue(texts(solution), texts(solution).contains("正确答案：B，你的答案：A"));
		// Tapping the answer card on the solutions screen finishes it and returns to the report.
		click(solution, "答题卡");
		assertTrue(solution.isFinishing());

		click(report, "分享");
		// Idling lets the share dialog fragment commit before it is looked up by its class name.
		driver.idle();
		assertNotNull(((FragmentActivity) report).getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getName()));
	}

	@Test
	public void anUnfinishedExerciseInTheHistoryGoesOnBeingAnswered() throws Exception {
		// Created but never submitted, so the history shows it as unfinished.
		Exercise begun = new CreateExerciseApi(100, CreateExerciseApi.CreateExerciseApiKeypoint.newForm(12, 1))
				.syncCall(null);
		Activity history = toHistoryDetail(HistoryDetailActivity.ExerciseType.History);
		assertTrue(texts(history), texts(history).contains("未完成"));
		Activity question = open((ListView) history.findViewById(R.id.list_view), 0);
		assertTrue(question instanceof QuestionActivity);
		// The question screen gets the same exercise id, so answering continues that exercise
		// instead of starting a new one.
		assertEquals(begun.getId(), question.getIntent().getIntExtra("exerciseId", 0));
	}

	@Test
	public void wrongQuestionsFavouritesAndNotesListTheirExercises() throws Exception {
		practise(11, 1, 0);
		practise(21, 2);
		practise(22, 0);
		// Of the three exercises, the error list shows two rows.
		Activity errors = toHistoryDetail(HistoryDetailActivity.ExerciseType.Error);
		ListView list = (ListView) errors.findViewById(R.id.list_view);
		assertEquals(texts(errors), 2, list.getCount());
		assertTrue(texts(errors), texts(errors).contains("错题") && texts(errors).contains("民法"));
		// an exercise of the wrong-question book opens its wrong questions only
		Activity solution = open(list, 1);
		// Row 1 is the keypoint-11 exercise; its solutions open in mode 1 with a single page, the
		// one wrong question.
		assertEquals(1, solution.getIntent().getIntExtra("mode", -1));
		assertEquals(1, ((ViewPager) solution.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(texts(solution), texts(solution).contains("正确答案：B，你的答案：A"));

		// question 106 is among the seeded favourites
		Activity collects = toHistoryDetail(HistoryDetailActivity.ExerciseType.Collect);
		assertEquals(1, ((ListView) collects.findViewById(R.id.list_view)).getCount());
		assertTrue(texts(collects), texts(collects).contains("宪法"));
		Activity notes = toHistoryDetail(HistoryDetailActivity.ExerciseType.Note);
		// No note has been written yet, so the notes list shows its empty text.
		assertTrue(texts(notes), texts(notes).contains("还没有记录"));
	}

	@Test
	public void errorPracticeRunsTheWrongQuestionsOfAKeypoint() throws Exception {
		// Choice 0 on question 101 is wrong and choice 1 on question 102 is right, so only 101
		// counts as a wrong question, which the "[101]" check below confirms.
		practise(11, 0, 1);
		Activity keypoints = driver.launch(ErrorPracticeActivity.class,
				ActivityUtils.buildIntentWithCourseId(RuntimeEnvironment.getApplication(), ErrorPracticeActivity.class, 100));
		ListView list = (ListView) keypoints.findViewById(R.id.list_view);
		assertTrue(texts(keypoints), texts(keypoints).contains("政治"));
		// a keypoint with children lists them
		Activity politics = open(list, 0);
		assertTrue(texts(politics), texts(politics).contains("马克思主义哲学"));

		politics.findViewById(R.id.btn_practice_all).performClick();
		Activity question = driver.next();
		assertTrue(question instanceof QuestionActivity);
		// Idling lets the create request reach the server before lastExercise reads it.
		driver.idle();
		JsonObject created = lastExercise();
		assertEquals("[101]", created.getAsJsonObject("sheet").get("questionIds").toString());
	}

	private JsonObject lastExercise() {
		// The last entry of "exercises" is the newest created; an empty list would fail on index
		// -1.
		return driver.server.list("exercises").get(driver.server.list("exercises").size() - 1).getAsJsonObject();
	}

	@Test
	public void aNoteIsAddedEditedAndDeletedOnASolution() throws Exception {
		Exercise exercise = practise(11, 1, 0);
		Intent intent = ActivityUtils.buildIntentWithCourseId(RuntimeEnvironment.getApplication(), SolutionActivity.class, 100)
				.putExtra("exerciseId", exercise.getId());
		// Built through a controller rather than the driver, so that saveNote can pause and resume
		// it around the note screen.
		ActivityController<SolutionActivity> solution = Robolectric.buildActivity(SolutionActivity.class, intent).setup();
		driver.idle();
		assertTrue(texts(solution.get()), texts(solution.get()).contains("还没有笔记"));

		saveNote(solution, "添加笔记", "");
		// An empty first note only raises a toast, the edit screen stays open, and nothing is
		// stored.
		assertEquals("请输入笔记内容", ShadowToast.getTextOfLatestToast());
		saveNote(solution, "添加笔记", "抓住唯一二字");
		assertTrue(texts(solution.get()), texts(solution.get()).contains("抓住唯一二字"));
		// The server record for question 101, the first solution page, holds the saved text.
		assertEquals("抓住唯一二字", note().get("content").getAsString());
		Activity notes = toHistoryDetail(HistoryDetailActivity.ExerciseType.Note);
		assertEquals(1, ((ListView) notes.findViewById(R.id.list_view)).getCount());

		saveNote(solution, "编辑笔记", "客观实在性");
		assertTrue(texts(solution.get()), texts(solution.get()).contains("客观实在性"));
		assertEquals("客观实在性", note().get("content").getAsString());

		// saving an emptied note deletes it
		saveNote(solution, "编辑笔记", "");
		assertTrue(texts(solution.get()), texts(solution.get()).contains("还没有笔记"));
		// The record stays in "notes" with its deleted flag set, so note() still finds it.
		assertTrue(note().get("deleted").getAsBoolean());
	}

	/**
	 * Taps the note button of the first solution page, saves the text on the note screen and comes
	 * back to the solutions.
	 */
	private void saveNote(ActivityController<SolutionActivity> solution, String button, String text) {
		click(solution.get(), button);
		// Robolectric records the intent for the result instead of launching it, so the note
		// screen is built by hand from that intent.
		Intent started = shadowOf(solution.get()).getNextStartedActivityForResult().intent;
		// Paused first, as when another screen covers it, so that the resume below can refresh it.
		solution.pause();
		ActivityController<NoteEditActivity> edit = Robolectric.buildActivity(NoteEditActivity.class, started).setup();
		((EditText) edit.get().findViewById(R.id.input_note)).setText(text);
		edit.get().findViewById(R.id.text_submit).performClick();
		driver.idle();
		// Only a save that closed the edit screen goes back to the solutions; after the empty-note
		// toast the solutions stay paused.
		if (edit.get().isFinishing()) {
			solution.resume();
			driver.idle();
		}
	}

	private JsonObject note() {
		for (JsonElement note : driver.server.list("notes")) {
			// Returns the first note on question 101 and fails the test with an AssertionError if
			// there is none.
			if (note.getAsJsonObject().get("questionId").getAsInt() == 101) {
				return note.getAsJsonObject();
			}
		}
		throw new AssertionError("no note");
	}

	@Test
	public void anAllRightSubmitShowsALotteryCardToGiveUpOrApplyFor() throws Exception {
		// 我的 shows the postcards once the practice tab's home sync has fetched the switches
		driver.launch(UniHomeActivity.class);
		// Launched after the home screen, so the postcard entry is there to tap.
		click(driver.launch(ProfileActivity.class), "明信片");
		Activity postcards = driver.next();
		assertTrue(texts(postcards), texts(postcards).contains("还没有明信片"));
		// Both answers are right (choice 1 on 101 and 102), the case in which the report shows a
		// card.
		Exercise exercise = practise(11, 1, 1);
		// as the question screen opens the report after a submit
		ActivityUtils.toReport(postcards, 100, exercise.getId(), true);
		Activity report = driver.next();
		driver.idle();
		Dialog card = lotteryCard();
		assertTrue(card instanceof LotteryCardDialog && card.isShowing());
		// Once the card is shown the server holds one record for it.
		assertEquals(1, driver.server.list("lotteryCards").size());

		card.findViewById(R.id.btn_lottery_share).performClick();
		driver.idle();
		assertNotNull(((FragmentActivity) report).getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getName()));
		// closed without scratching: given up
		card.findViewById(R.id.btn_lottery_close).performClick();
		driver.idle();
		// Closing without scratching removes the server's card record.
		assertEquals(0, driver.server.list("lotteryCards").size());

		Exercise second = practise(21, 2, 2);
		ActivityUtils.toReport(postcards, 100, second.getId(), true);
		driver.next();
		driver.idle();
		card = lotteryCard();
		View award = card.findViewById(R.id.btn_lottery_award);
		// The award button stays gone until the coat is scratched.
		assertEquals(View.GONE, award.getVisibility());
		// the coat lies over the card image
		scratch(((ViewGroup) card.findViewById(R.id.container_scratch)).getChildAt(1));
		assertEquals(View.VISIBLE, award.getVisibility());
		award.performClick();
		Activity apply = driver.next();
		assertTrue(apply instanceof LotterycardApplyActivity);
		String url = shadowOf((WebView) apply.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The apply page's token carries the award id of the only card left on the server.
		assertTrue(url, url.endsWith("/android/sydw/lottery-cards/apply?token=lottery-" + awardId()));

		postcards = driver.launch(PostcardDisplayActivity.class);
		// After applying, the postcard list shows one entry.
		assertEquals(1, ((ListView) postcards.findViewById(R.id.list_view)).getCount());
	}

	@Test
	public void aQuickSwipeAcrossTheCoatCountsTheWholeLine() throws Exception {
		Activity home = driver.launch(UniHomeActivity.class);
		ActivityUtils.toReport(home, 100, practise(11, 1, 1).getId(), true);
		driver.next();
		driver.idle();
		Dialog card = lotteryCard();
		View coat = ((ViewGroup) card.findViewById(R.id.container_scratch)).getChildAt(1);
		// one fast move per row, from the left edge straight to the right edge
		for (int y = 0; y < coat.getHeight(); y += 8) {
			coat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
			coat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, coat.getWidth(), y, 0));
			coat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, coat.getWidth(), y, 0));
		}
		// Only one line of moves per row, yet the award shows, as after a full scratch.
		assertEquals(View.VISIBLE, card.findViewById(R.id.btn_lottery_award).getVisibility());
	}

	/**
	 * Wipes a finger over the whole coat, row by row.
	 */
	private static void scratch(View coat) {
		// Moves are sent every 8 pixels, and x <= width includes the right edge itself; a coat of
		// zero height gets no events at all.
		for (int y = 0; y < coat.getHeight(); y += 8) {
			coat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
			for (int x = 0; x <= coat.getWidth(); x += 8) {
				coat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			coat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, coat.getWidth(), y, 0));
		}
	}

	private static Dialog lotteryCard() {
		Dialog last = null;
		// Goes through every dialog shown so far and keeps the last card still showing, so after a
		// second report the newest card wins; the result is null if none is showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LotteryCardDialog && dialog.isShowing()) {
				last = dialog;
			}
		}
		return last;
	}

	private int awardId() {
		// Reads the first card record, the only one the test expects at this point.
		return driver.server.list("lotteryCards").get(0).getAsJsonObject().get("awardId").getAsInt();
	}

	@Test
	public void theHomeReportHeaderOpensTheAbilityReport() throws Exception {
		// One finished exercise gives the ability report something to show.
		practise(11, 1, 0);
		// the banners are another job's (B3); the home is shown here without them
		driver.server.list("banners").remove(0);
		Activity home = driver.launch(UniHomeActivity.class);
		// The header text is taken from the string resource so that it matches what the home
		// screen shows.
		click(home, home.getString(R.string.count_down_exam));
		Activity report = driver.next();
		assertTrue(report instanceof UserReportActivity);
		driver.idle();
		String shown = texts(report);
		assertTrue(shown, shown.contains("预测分") && shown.contains("做题数"));
		// a forecast score can be shared
		click(report, "分享");
		driver.idle();
		assertNotNull(((FragmentActivity) report).getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getName()));
	}

	@Test
	public void theRankingsSwitchBetweenTheirTwoPages() throws Exception {
		// as the side menu's rank entry opens them (the menu itself is switched off)
		ActivityUtils.toRankBrowse(caller(), 100, CourseSetUrl.getTibaUrl(), CourseSetUrl.getXuebaUrl(), true);
		Activity rank = driver.next();
		assertTrue(rank instanceof RankBrowseActivity);
		WebView page = (WebView) rank.findViewById(R.id.web_view);
		// The first page loaded is the first of the two URLs passed to toRankBrowse.
		assertEquals(CourseSetUrl.getTibaUrl(), shadowOf(page).getLastLoadedUrl());
		assertTrue(texts(rank), texts(rank).contains(rank.getString(R.string.rank_browse_title)));
		// Tapping the title loads the second URL and switches the title to its checked text.
		rank.findViewById(R.id.text_title).performClick();
		assertEquals(CourseSetUrl.getXuebaUrl(), shadowOf(page).getLastLoadedUrl());
		assertTrue(texts(rank), texts(rank).contains(rank.getString(R.string.rank_browse_title_checked)));
	}
}
