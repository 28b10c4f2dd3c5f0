/*
 * Runs the lecture flows end to end against the fake server: the paged catalogue with a cache
 * fallback, the detail tabs and buying, a teacher's episodes, my lectures and their search, the
 * status tabs, the live and replay episode tabs, and reviews. Each test points the app at the
 * server and logs in before any screen opens. seed() returns the server's live data arrays, so a
 * test can add lectures, orders or comments before a screen loads them. Lists are counted through
 * rows(), which leaves out headers and footers. Pointing TrumanUrl at an unreachable host stands
 * for a server that cannot be reached, to show what comes from the cache.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.portal.LecturesActivity;
import com.vallenix.android.uni.activity.portal.LoginActivity;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.truman.activity.EpisodeCommentActivity;
import com.vallenix.truman.activity.EpisodeCommentListActivity;
import com.vallenix.truman.activity.LectureDetailActivity;
import com.vallenix.truman.activity.LectureEpisodeListActivity;
import com.vallenix.truman.activity.LiveActivity;
import com.vallenix.truman.activity.MyLectureListActivity;
import com.vallenix.truman.activity.MyLectureSearchActivity;
import com.vallenix.truman.activity.OfflinePlayActivity;
import com.vallenix.truman.activity.PayActivity;
import com.vallenix.truman.activity.TeacherEpisodeListActivity;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.EpisodeComment;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.fragment.MyLectureNotReadyFragment;
import com.vallenix.truman.table.EpisodeDownloadBean;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;


/**
 * The lecture jobs (F1-F6, I1, I2), run as a user runs them against the server replacement:
 * the seeded user 13800000001 has bought lecture 101 (episodes 201, 202 over with a recording,
 * 203 live now, 204 tomorrow); 102 is free, 103 not on sale yet.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureJobsTest {

	private AppDriver driver;

	/**
	 * Touch mode is set before any activity is created, so every screen starts in touch mode.
	 */
	@Before
	public void setUp() throws Exception {
		// the user taps through the screens: the device is in touch mode
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		driver = new AppDriver();
		// The app is pointed at the server before logging in, so the login itself goes to that
		// server.
		driver.pointAppAtServer();
		driver.loginAs("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * The row view is built from the adapter instead of taken from the laid-out children, so rows
	 * that are off screen can be tapped too.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * For example, 20 items with one footer give getCount 21, and this returns 20.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The match is against whole texts in the list, not substrings.
	 */
	private static boolean shows(Activity activity, String text) {
		return AppDriver.texts(activity).contains(text);
	}

	/**
	 * Scrolls a list to its end, as a user does to load the next page.
	 */
	private void scrollToEnd(ListView list) {
		// Selecting the last row triggers the load-more request, and the idle lets it finish.
		list.setSelection(list.getCount() - 1);
		driver.idle();
	}

	/**
	 * Each call consumes one started intent.
	 */
	private Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Activity lecturesTab() {
		return driver.launch(LecturesActivity.class);
	}

	/**
	 * The mine tab lives inside the lectures activity, so that same activity is returned.
	 */
	private Activity myLectures() {
		Activity lectures = lecturesTab();
		lectures.findViewById(R.id.lectureTabMine).performClick();
		driver.idle();
		return lectures;
	}

	private Activity episodesOfMyLecture() {
		tap((ListView) myLectures().findViewById(R.id.list_load_more), 0);
		return driver.next();
	}

	/**
	 * Enter is sent as a key down followed by a key up, and the idle lets the search finish.
	 */
	private void search(Activity activity, String key) {
		EditText input = (EditText) activity.findViewById(R.id.textInput);
		input.setText(key);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		driver.idle();
	}

	/**
	 * The array is the server's own, so whatever is added to it is served on the next request.
	 */
	private JsonArray seed(String key) {
		return driver.server.truman().getAsJsonArray(key);
	}

	// F1
	@Test
	public void catalogueIsPagedAndShownFromCacheFirst() {
		// Adds 21 copies of the free lecture, ids 1101 to 1121; with the 3 seeded lectures that
		// makes 24.
		for (int i = 1; i <= 21; i++) {
			JsonObject copy = seed("lectures").get(1).getAsJsonObject().deepCopy();
			copy.addProperty("id", 1100 + i);
			copy.addProperty("title", "公开课 第" + i + "期");
			seed("lectures").add(copy);
		}
		Activity lectures = lecturesTab();
		ListView list = (ListView) lectures.findViewById(R.id.list_view);
		assertTrue(shows(lectures, "公共基础知识精讲班"));
		assertTrue(shows(lectures, "剩余142个名额"));
		// The first page holds 20, and scrolling to the end loads the remaining 4.
		assertEquals(20, rows(list));
		scrollToEnd(list);
		assertEquals(24, rows(list));

		// the server cannot be reached: the first page comes from the cache
		TrumanUrl.setHost("127.0.0.1:1");
		lectures = lecturesTab();
		assertEquals(20, rows((ListView) lectures.findViewById(R.id.list_view)));
		assertTrue(shows(lectures, "公共基础知识精讲班"));
		assertEquals(lectures.getString(R.string.tip_load_failed_server_error), ShadowToast.getTextOfLatestToast());
	}

	// F2
	@Test
	public void detailShowsDescriptionScheduleAndTeachers() {
		// Row 0 is lecture 101, which the user has bought.
		tap((ListView) lecturesTab().findViewById(R.id.list_view), 0);
		Activity detail = driver.next();
		assertTrue(detail instanceof LectureDetailActivity);
		assertTrue(AppDriver.describe(detail), shows(detail, "公共基础知识精讲班"));
		assertTrue(shows(detail, "王老师，李老师"));
		assertTrue(shows(detail, "已购买"));
		// The buy button is disabled for a lecture that is already bought.
		assertFalse(detail.findViewById(R.id.lecture_detail_buy).isEnabled());
		WebView desc = (WebView) detail.findViewById(R.id.contentDesc);
		// The description is loaded into the WebView as data rather than from a URL.
		assertTrue(shadowOf(desc).getLastLoadDataWithBaseURL().data.contains("共四讲，报名赠送纸质讲义"));

		detail.findViewById(R.id.tabEpisode).performClick();
		ListView episodes = (ListView) detail.findViewById(R.id.contentEpisode);
		assertEquals(View.VISIBLE, episodes.getVisibility());
		// The episode tab lists the four episodes, and the teacher tab lists the two teachers.
		assertEquals(4, rows(episodes));
		assertTrue(shows(detail, "王老师 - 第一讲 常识判断"));

		detail.findViewById(R.id.tabTeacher).performClick();
		assertEquals(2, rows((ListView) detail.findViewById(R.id.contentTeacher)));
		assertTrue(shows(detail, "十年公考辅导经验，擅长常识判断与数量关系。"));
	}

	// F2: buy
	@Test
	public void detailByIdThatFailsToLoadDropsItsLoadingDialog() {
		// Id 999 has no lecture, so the load fails, and the loading dialog must be gone
		// afterwards.
		Intent byId = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class).putExtra("lecture_id", 999);
		FragmentActivity detail = (FragmentActivity) driver.launch(LectureDetailActivity.class, byId);
		assertNull(detail.getSupportFragmentManager().findFragmentByTag(LectureDetailActivity.LoadingDialog.class.getName()));
	}

	@Test
	public void buyEnrolsInAFreeLecturePaysForAnotherOrAsksToLogIn() throws Exception {
		// Row 1 is free lecture 102: buying it enrols the user at once and opens the success page
		// with AREA 2.
		tap((ListView) lecturesTab().findViewById(R.id.list_view), 1);
		Activity detail = driver.next();
		assertTrue(shows(detail, "购买"));
		detail.findViewById(R.id.lecture_detail_buy).performClick();
		driver.idle();
		// the free lecture is the user's now, and the success page comes next
		assertTrue(shows(detail, "已购买"));
		Intent success = nextIntent();
		assertEquals(PayActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(2, success.getIntExtra("AREA", 0));
		Activity mine = myLectures();
		// My lectures now holds both the bought lecture and the free one.
		assertEquals(2, rows((ListView) mine.findViewById(R.id.list_load_more)));

		// The second user has not bought 101, so the buy button opens the pay screen with the
		// lecture attached.
		driver.loginAs("13800000002", "lisi2016");
		tap((ListView) lecturesTab().findViewById(R.id.list_view), 0);
		detail = driver.next();
		detail.findViewById(R.id.lecture_detail_buy).performClick();
		Intent pay = nextIntent();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(101, pay.<Lecture>getParcelableExtra("lecture").getId());
		// the pay screen tells of a purchase by a local broadcast
		LocalBroadcastManager.getInstance(detail).sendBroadcast(new Intent("buy_succ").putExtra("key.lecture.id", 101));
		driver.idle();
		assertTrue(shows(detail, "已购买"));

		// When logged out, the buy button sends the user to login.
		UserLogic.getInstance().logout();
		Intent byId = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class).putExtra("lecture_id", 101);
		driver.launch(LectureDetailActivity.class, byId).findViewById(R.id.lecture_detail_buy).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	// F3
	@Test
	public void teacherEpisodesOpenTheirReviewsReadOnly() {
		tap((ListView) lecturesTab().findViewById(R.id.list_view), 0);
		Activity detail = driver.next();
		detail.findViewById(R.id.tabTeacher).performClick();
		tap((ListView) detail.findViewById(R.id.contentTeacher), 0);
		Activity teacher = driver.next();
		assertTrue(teacher instanceof TeacherEpisodeListActivity);
		ListView list = (ListView) teacher.findViewById(R.id.episode_list);
		// The teacher's three episodes are listed newest first, which puts that episode's title
		// right after the back button and the heading.
		assertEquals(3, rows(list));
		// newest first
		assertEquals("[返回, 老师的课, 冲刺 第一讲 申论审题]", AppDriver.texts(teacher).subList(0, 3).toString());
		assertTrue(shows(teacher, "9分"));
		// The row's own click handler opens the reviews, which are read-only here because no
		// "我要评价" entry is offered.
		list.getChildAt(2).performClick();
		Activity reviews = driver.next();
		assertTrue(reviews instanceof EpisodeCommentListActivity);
		assertTrue(shows(reviews, "评价(2)"));
		assertFalse(shows(reviews, "我要评价"));
	}

	// F4
	@Test
	public void myLecturesAreShownFromCacheFirstAndOpenTheirEpisodes() {
		Activity mine = myLectures();
		// Only the bought lecture is listed; the free one the user never enrolled in is not.
		assertEquals(1, rows((ListView) mine.findViewById(R.id.list_load_more)));
		assertTrue(shows(mine, "公共基础知识精讲班"));
		assertFalse(shows(mine, "职业能力测验免费公开课"));

		// With the server unreachable, the list comes from the cache and still opens the episodes,
		// where the live-now episode shows as in progress.
		TrumanUrl.setHost("127.0.0.1:1");
		mine = myLectures();
		assertEquals(1, rows((ListView) mine.findViewById(R.id.list_load_more)));
		tap((ListView) mine.findViewById(R.id.list_load_more), 0);
		Activity episodes = driver.next();
		assertTrue(episodes instanceof LectureEpisodeListActivity);
		assertTrue(shows(episodes, "进行中"));
	}

	// F5
	@Test
	public void searchFindsMyLecturesOnly() {
		myLectures().findViewById(R.id.searchView).performClick();
		Activity search = driver.next();
		assertTrue(search instanceof MyLectureSearchActivity);
		// A blank keyword is refused with a toast.
		search(search, "  ");
		assertEquals(search.getString(R.string.tip_empty_search_keyword), ShadowToast.getTextOfLatestToast());

		// The search looks only in my lectures, so it can find nothing even when such text exists
		// elsewhere.
		search(search, "申论");
		assertTrue(shows(search, "没有找到课程"));

		// A teacher's name matches; tapping the result finishes the search and opens the lecture's
		// episodes.
		search(search, "王老师");
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(1, rows(list));
		tap(list, 0);
		assertTrue(search.isFinishing());
		assertTrue(driver.next() instanceof LectureEpisodeListActivity);
	}

	/**
	 * Gives the user so many more lectures without episodes, which are not ready yet.
	 */
	private void buyNotReadyLectures(int count) {
		for (int i = 0; i < count; i++) {
			int id = 1200 + seed("lectures").size();
			JsonObject lecture = seed("lectures").get(0).getAsJsonObject().deepCopy();
			lecture.addProperty("id", id);
			// An empty episode list is what puts the lecture in the not-ready tab.
			lecture.add("episodeIds", new JsonArray());
			seed("lectures").add(lecture);
			// A copied order pointing at the new id makes the user its buyer.
			JsonObject order = seed("orders").get(0).getAsJsonObject().deepCopy();
			order.addProperty("id", id);
			order.addProperty("lectureId", id);
			seed("orders").add(order);
		}
	}

	/**
	 * Throws AssertionError when no attached fragment is of the given class.
	 */
	private static ListView tabList(FragmentActivity activity, Class<?> tab) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.list_load_more);
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	// F4: the status tabs (nothing in the code opens their screen; the tests do)
	@Test
	public void aStatusTabPagesOnALaterStartThatFindsAFullPage() {
		buyNotReadyLectures(1);
		ActivityController<MyLectureListActivity> controller = Robolectric.buildActivity(MyLectureListActivity.class).setup();
		driver.idle();
		((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2);
		driver.idle();
		assertEquals(1, rows(tabList(controller.get(), MyLectureNotReadyFragment.class)));

		// Going from 1 to 24 not-ready lectures, and then stopping and starting the screen again,
		// makes it reload with a full page of 20.
		buyNotReadyLectures(23);
		controller.pause().stop().restart().start().resume();
		driver.idle();
		ListView list = tabList(controller.get(), MyLectureNotReadyFragment.class);
		assertEquals(20, rows(list));
		scrollToEnd(list);
		// Scrolling then loads the remaining 4.
		assertEquals(24, rows(list));
	}

	@Test
	public void aStatusTabLeftBeforeItsEmptyReplyArrivesDropsIt() throws Exception {
		// The second user owns nothing, so every tab gets an empty reply.
		driver.loginAs("13800000002", "lisi2016");
		ActivityController<MyLectureListActivity> controller = Robolectric.buildActivity(MyLectureListActivity.class).setup();
		driver.idle();
		controller.pause().stop();
		// the screen starts again and is left at once: the tabs' replies are in, still undelivered
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// The restart is driven through Instrumentation so that it happens outside the controller.
		instrumentation.callActivityOnStart(controller.get());
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits up to 500 rounds of 10 ms, 5 seconds in all, for the AsyncTask pool to go quiet,
		// so the replies are back but not yet delivered on the main thread.
		for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(10);
		}
		instrumentation.callActivityOnStop(controller.get());
		instrumentation.callActivityOnDestroy(controller.get());
		// The replies are delivered after destroy; the test passes as long as nothing throws.
		driver.idle();
	}

	// F6
	@Test
	public void episodeListHasLiveAndReplayTabs() {
		// A finished download of episode 201 for user 1001 in the local database marks that replay
		// as downloaded.
		EpisodeDownloadBean downloaded = new EpisodeDownloadBean();
		downloaded.setUid(1001);
		downloaded.setEpisodeId(201);
		downloaded.setStatus(EpisodeDownloadBean.STATUS_END);
		DbHelper.createDao(EpisodeDownloadBean.class).createOrUpdate(downloaded);

		Activity episodes = episodesOfMyLecture();
		ListView list = (ListView) episodes.findViewById(R.id.list_view);
		assertTrue(shows(episodes, "共2节直播"));
		assertTrue(shows(episodes, "王老师 - 第三讲 数量关系"));
		// Row 0 is the episode live now, with no mask; row 1 is tomorrow's, which is masked.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.closed_room_mask).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.closed_room_mask).getVisibility());
		tap(list, 0);
		// The live row opens LiveActivity, and the future row shows an error dialog instead.
		assertEquals(LiveActivity.class.getName(), nextIntent().getComponent().getClassName());
		tap(list, 1);
		driver.idle();
		assertNotNull(((FragmentActivity) episodes).getSupportFragmentManager()
				.findFragmentByTag(LectureEpisodeListActivity.EnterRoomErrorAlertDialog.class.getName()));

		episodes.findViewById(R.id.replay_tab).performClick();
		driver.idle();
		// The replay tab lists episodes 201 and 202; 201 shows as downloaded with a score of 9
		// from 2 people.
		assertTrue(shows(episodes, "共2节回放"));
		View first = list.getChildAt(0);
		assertEquals("已下载", ((TextView) first.findViewById(R.id.download_status)).getText().toString());
		assertEquals("9分", ((TextView) first.findViewById(R.id.episode_score_text)).getText().toString());
		assertEquals("共2人", ((TextView) first.findViewById(R.id.episode_score_number)).getText().toString());
		// A replay that is not downloaded shows an empty download status.
		assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.download_status)).getText().toString());
		tap(list, 0);
		// A downloaded replay opens the offline player.
		assertEquals(OfflinePlayActivity.class.getName(), nextIntent().getComponent().getClassName());
		first.findViewById(R.id.episode_score_area).performClick();
		Intent reviews = nextIntent();
		// The score area opens the episode's reviews with commenting allowed.
		assertEquals(201, reviews.getIntExtra("episode.id", 0));
		assertTrue(reviews.getBooleanExtra("comment.able", false));
	}

	/**
	 * Row 0 is episode 201 and row 1 is episode 202.
	 */
	private Activity reviewsOfReplay(int row) {
		Activity episodes = episodesOfMyLecture();
		episodes.findViewById(R.id.replay_tab).performClick();
		driver.idle();
		((ListView) episodes.findViewById(R.id.list_view)).getChildAt(row).findViewById(R.id.episode_score_area).performClick();
		return driver.next();
	}

	/**
	 * Every comment added here belongs to episode 201, the first replay row.
	 */
	private void comment(int id, int userId, int score, String text, int createdMinutes) {
		JsonObject comment = new JsonObject();
		comment.addProperty("id", id);
		comment.addProperty("episodeId", 201);
		comment.addProperty("userId", userId);
		comment.addProperty("score", score);
		comment.addProperty("comment", text);
		comment.addProperty("createdMinutes", createdMinutes);
		seed("comments").add(comment);
	}

	// I2
	@Test
	public void reviewsArePagedWithMyReviewApart() {
		// One review by the user plus 55 by another user, added to the 2 seeded ones, gives 58.
		comment(9000, 1001, 6, "老师辛苦了", -10);
		for (int i = 1; i <= 55; i++) {
			comment(9000 + i, 3003, 8, "第" + i + "条", -100 - i);
		}
		Activity reviews = reviewsOfReplay(0);
		assertTrue(shows(reviews, "评价(58)"));
		// The user's own review is shown apart, which removes the "我要评价" entry.
		assertEquals(View.VISIBLE, reviews.findViewById(R.id.comment_mine).getVisibility());
		assertTrue(shows(reviews, "老师辛苦了"));
		assertFalse(shows(reviews, "我要评价"));
		ListView list = (ListView) reviews.findViewById(R.id.comment_list);
		// the first page of 50 holds the user's own review, which is not listed again
		assertEquals(49, rows(list));
		scrollToEnd(list);
		// After scrolling, the list holds every review but the user's own: 58 - 1 = 57.
		assertEquals(57, rows(list));
		// reviewers' names are looked up in batches every 3 seconds
		for (int i = 0; i < 8; i++) {
			driver.idle();
		}
		assertTrue(shows(reviews, "学员小雪"));
		assertTrue(shows(reviews, "小明"));
	}

	// I1
	@Test
	public void rateAndReviewAnEpisode() {
		// The user has not reviewed episode 202, so the entry to write a review is offered.
		Activity reviews = reviewsOfReplay(1);
		assertTrue(shows(reviews, "我要评价"));
		reviews.findViewById(R.id.comment_input).performClick();
		Intent started = shadowOf(reviews).peekNextStartedActivityForResult().intent;
		Activity rate = driver.next();
		assertTrue(rate instanceof EpisodeCommentActivity);
		View confirm = rate.findViewById(R.id.checked_right);
		// Confirm stays disabled, and clicking it with no stars sends nothing and keeps the screen
		// open.
		assertFalse(rate.findViewById(R.id.checked_right_view).isEnabled());
		// no stars yet: nothing is sent
		confirm.performClick();
		driver.idle();
		assertFalse(rate.isFinishing());

		RatingBar stars = (RatingBar) rate.findViewById(R.id.score_bar);
		float x = stars.getWidth() * 0.78f;
		// A single ACTION_UP at 78% of the bar's width sets the score to 4, which the server
		// stores as 8.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
		assertEquals(4f, stars.getScore(), 0);
		assertTrue(rate.findViewById(R.id.checked_right_view).isEnabled());
		StringBuilder text = new StringBuilder();
		// 15 repeats of a 10-character phrase give 150 characters; the input keeps 140, hence
		// "140/140", and exactly those 140 are posted.
		for (int i = 0; i < 15; i++) {
			text.append("讲得清楚，例题实用。");
		}
		((EditText) rate.findViewById(R.id.comment_input)).setText(text);
		assertTrue(shows(rate, "140/140"));
		confirm.performClick();
		driver.idle();
		assertTrue(rate.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		JsonObject posted = seed("comments").get(seed("comments").size() - 1).getAsJsonObject();
		assertEquals(1001, posted.get("userId").getAsInt());
		assertEquals(202, posted.get("episodeId").getAsInt());
		assertEquals(8, posted.get("score").getAsInt());
		assertEquals(text.substring(0, 140), posted.get("comment").getAsString());

		// The result carries the posted comment; delivering it shows the user's review apart and
		// removes the entry to write one.
		Intent result = shadowOf(rate).getResultIntent();
		EpisodeComment comment = result.getParcelableExtra(EpisodeCommentActivity.KEY_COMMENT);
		assertEquals(8, comment.getScore());
		shadowOf(reviews).receiveResult(started, shadowOf(rate).getResultCode(), result);
		assertEquals(View.VISIBLE, reviews.findViewById(R.id.comment_mine).getVisibility());
		assertFalse(shows(reviews, "我要评价"));
	}
}
