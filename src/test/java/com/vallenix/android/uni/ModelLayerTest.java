/*
 * Exercises the model layer of the app under Robolectric, calling the app's own classes directly
 * rather than through its screens. Each test gets a fresh AppDriver in setUp, which points the app
 * at the test server, and stops it in tearDown, so every API call here reaches that server. Most
 * tests log in through the driver first, then drive APIs, preference and database stores, question
 * logic, the alarm scheduler or the episode download manager, and check what these return, store
 * or broadcast. The helpers choice and submit build single-option answers and post an incremental
 * submit, while waitFor, lastProgress and size read the download broadcasts and the files a
 * download leaves.
 */
package com.vallenix.android.uni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.vallenix.android.common.network.api.FbIncrSubmitExerciseApi;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.api.CourseSetListApi;
import com.vallenix.android.uni.api.GetUserInfoApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.api.question.IncrSubmitExerciseApi;
import com.vallenix.android.uni.data.Collect;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.report.AnswerReport;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.DbStore;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.logic.CourseSetManager;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.SettingUtils;
import com.vallenix.truman.api.GetEpisodeApi;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.logic.download.episode.EpisodeChunkManager;
import com.vallenix.truman.logic.download.episode.EpisodeDownloadManager;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.table.PlayProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Rules the model layer holds (APIs, stores, tables, logic, alarms, downloads, home checks), each
 * through the app's own classes under the manifest's application, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelLayerTest {

	/**
	 * Course id passed to every API and store call here; the collect check uses COURSE + 1 to show
	 * that records are kept per course.
	 */
	private static final int COURSE = 100;

	/**
	 * Created anew for each test and stopped after it, so no test reuses another's server.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Must run before any request, since the API calls below build their URLs from the host it
		// sets.
		driver.pointAppAtServer();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * Builds a choice answer for the question at position index of the sheet, with one chosen
	 * option and the seconds spent; for example choice(106, 0, 2, 30) picks option 2 for the first
	 * question after 30 seconds.
	 */
	private static UserAnswer choice(int questionId, int index, int option, int seconds) {
		UserAnswer answer = new UserAnswer(Answer.TYPE_CHOICE, questionId, index);
		answer.getAnswer().setChoices(new int[] {option});
		answer.setTime(seconds);
		return answer;
	}

	/**
	 * Posts the answers as an incremental submit with status finished, sending the exercise's
	 * version plus one. The callback sets conflicted[0] when the server reports a conflict, and
	 * syncCall then returns null instead of a report. The one-element array lets the anonymous
	 * callback hand that flag back to the caller.
	 */
	private static ExerciseReport submit(Exercise exercise, final boolean[] conflicted, UserAnswer... answers)
			throws Exception {
		return new IncrSubmitExerciseApi(COURSE, exercise, exercise.getId(), answers, exercise.getVersion() + 1,
				Exercise.STATUS_FINISHED, new FbIncrSubmitExerciseApi.FbIncrSubmitExerciseApiCallback<ExerciseReport>() {
					@Override
					protected void onSubmitConflicted() {
						conflicted[0] = true;
					}
				}).syncCall(null);
	}

	@Test
	public void exerciseApisParseTheExerciseAndItsComputedReport() throws Exception {
		driver.loginAs("13800000001", "abc123");
		// keypoint 21 holds two questions, both answered by option 2
		Exercise exercise = new CreateExerciseApi(COURSE, CreateExerciseApi.CreateExerciseApiKeypoint.newForm(21, 2))
				.syncCall(null);
		assertEquals("宪法", exercise.getSheet().getName());
		int[] ids = exercise.getSheet().getQuestionIds();
		assertArrayEquals(new int[] {106, 107}, ids);
		assertFalse(exercise.isSubmitted());

		boolean[] conflicted = {false};
		// Worked numbers: the first answer picks option 2, the one both questions expect, and the
		// second picks 0, so the report counts 1 correct of 2, and the elapsed time is 30 + 20 =
		// 50 seconds.
		ExerciseReport report = submit(exercise, conflicted, choice(ids[0], 0, 2, 30), choice(ids[1], 1, 0, 20));
		assertEquals(exercise.getId(), report.getExerciseId());
		assertEquals(2, report.getQuestionCount());
		assertEquals(1, report.getCorrectCount());
		assertEquals(50, report.getElapsedTime());
		assertTrue(report.getAnswers()[0].isCorrect());
		assertEquals(AnswerReport.STATUS_WRONG, report.getAnswers()[1].getStatus());
		assertTrue(report.hasWrongQuestion());
		assertEquals("法律", report.getKeypoints()[0].getName());
		assertEquals("宪法", report.getKeypoints()[0].getChildren()[0].getName());

		// a second submit conflicts: the callback hears of it and no report is decoded
		assertNull(submit(exercise, conflicted));
		// The flag was still false after the first submit, so true here comes from the second call
		// alone.
		assertTrue(conflicted[0]);
	}

	@Test
	public void storesKeepTheLoginUserAndTheCourseSetUntilLogout() throws Exception {
		// loginAs returns the user it logged in; 1001 is the id of this seeded account.
		User user = driver.loginAs("13800000001", "abc123");
		UserLogic userLogic = UserLogic.getInstance();
		PrefStore prefStore = PrefStore.getInstance();
		assertTrue(userLogic.isUserLogin());
		assertEquals(1001, prefStore.getLoginUser().getId());
		// a new process has an empty memory store: it reads the user back from the preferences
		DataSource.getInstance().getMemStore().setLoginUser(null);
		// Both getters must still answer after the memory copy was cleared; 1 is the quiz id of
		// this seeded user.
		assertEquals(user.getId(), userLogic.getUserId());
		assertEquals(1, userLogic.getUserQuizId());

		// Fetching the list stores the course sets but selects none, so the plain getter returns
		// null until an id is set.
		new CourseSetListApi().syncCall(null);
		CourseSetManager courseSets = CourseSetManager.getInstance();
		assertFalse(courseSets.isCourseSetSelected());
		assertNull(courseSets.getCurrentCourseSet());
		// With true, getCurrentCourseSet returns a set even though none is selected, here the one
		// with prefix sydw.
		assertEquals("sydw", courseSets.getCurrentCourseSet(true).getPrefix());
		assertTrue(prefStore.getCourseSetList().contains("事业单位"));
		// Selecting id 100, the same value as COURSE, makes that named set current.
		courseSets.setCurrentCourseSetId(100);
		assertEquals("事业单位", courseSets.getCurrentCourseSet().getName());

		// Logout clears the login user, the stored course set list and the selection, so the
		// prefix falls back to an empty string.
		userLogic.logout();
		assertFalse(userLogic.isUserLogin());
		assertNull(prefStore.getLoginUser());
		assertNull(prefStore.getCourseSetList());
		assertFalse(courseSets.isCourseSetSelected());
		assertEquals("", courseSets.getCurrentCourseSetPrefix());
		// the account stays for the next login, the password does not
		assertEquals("13800000001", userLogic.getUserAccount());
		assertEquals("", userLogic.getUserPassword());
	}

	@Test
	public void tablesRoundTripThroughDbHelperAndUniDbProxy() throws Exception {
		driver.loginAs("13800000001", "abc123");
		RuntimeExceptionDao<EpisodeDownloadBean, Integer> downloads = DbHelper.createDao(EpisodeDownloadBean.class);
		com.vallenix.truman.data.Episode episode = new GetEpisodeApi(COURSE, 202).syncCall(null);
		// Two rows for episode 202, one per user id, so the query below must pick the logged-in
		// user's row out of them.
		for (int uid : new int[] {1001, 1002}) {
			// Each bean starts paused, with empty strings for its two string arguments, and
			// carries the episode fetched above.
			EpisodeDownloadBean bean = new EpisodeDownloadBean(202, EpisodeDownloadBean.STATUS_PAUSE, "", "", new Date());
			bean.setEpisodeInfo(episode);
			bean.setUid(uid);
			// createOrUpdate rather than create, so a rerun with the same key replaces the row
			// instead of failing.
			downloads.createOrUpdate(bean);
		}
		// the logged-in user's row, keyed "uid_episodeId", with the episode decoded from its column
		EpisodeDownloadBean mine = DbHelper.queryDownload(downloads, 202);
		assertEquals("1001_202", mine.get_id());
		assertEquals("第二讲 言语理解", mine.getEpisodeDetailObj().getTitle());
		// No user has a row for episode 201, so the query returns null.
		assertNull(DbHelper.queryDownload(downloads, 201));

		// one replay position per user and episode: a second row for the pair is refused
		RuntimeExceptionDao<PlayProgress, Integer> progresses = DbHelper.createDao(PlayProgress.class);
		progresses.create(new PlayProgress(1002, 205, 75));
		try {
			progresses.create(new PlayProgress(1002, 205, 80));
			fail();
		} catch (RuntimeException e) {
			// unique index uid_episodeId
		}
		// The refused insert left the first row alone: the stored progress is still 75, not 80.
		assertEquals(75, progresses.queryBuilder().where().eq("uid", 1002).and().eq("episodeId", 205)
				.queryForFirst().getProgress());

		// a uni table in the same database file, through DbStore
		DbStore dbStore = DbStore.getInstance();
		// Collects are keyed by course and question: the same question id under COURSE + 1 finds
		// nothing, and after deleteCollect the lookup returns null.
		dbStore.getCollectTable().setCollect(COURSE, new Collect(106, 12345L));
		assertEquals(12345L, dbStore.getCollectTable().getCollect(COURSE, 106).getCreatedTime());
		assertNull(dbStore.getCollectTable().getCollect(COURSE + 1, 106));
		dbStore.getCollectTable().deleteCollect(COURSE, 106);
		assertNull(dbStore.getCollectTable().getCollect(COURSE, 106));
	}

	@Test
	public void questionLogicKeepsTheExerciseAndItsAnswersLocally() throws Exception {
		driver.loginAs("13800000001", "abc123");
		QuestionLogic logic = QuestionLogic.getInstance();
		Exercise created = new CreateExerciseApi(COURSE, CreateExerciseApi.CreateExerciseApiKeypoint.newForm(11, 3))
				.syncCall(null);
		int id = created.getId();
		// A freshly created exercise is not local until saveExercise stores it.
		assertNull(logic.getExerciseFromLocal(COURSE, id));
		logic.saveExercise(COURSE, created, true);

		// an answer given on the device, kept as the answer screen keeps it
		Exercise local = logic.getExerciseFromLocal(COURSE, id);
		int[] ids = local.getSheet().getQuestionIds();
		// Puts an answer at sheet position 0 that chooses option 1 after 12 seconds; the updated
		// time set next marks this copy as newer than the server's.
		local.getUserAnswers().put(0, choice(ids[0], 0, 1, 12));
		local.setUpdatedTime(System.currentTimeMillis());
		logic.saveExercise(COURSE, local, false);

		// the server's older copy, without the answer, does not replace it
		assertTrue(logic.getExerciseFromServer(COURSE, id).getUserAnswers().isEmpty());
		// getExercise chooses between the local copy and the server's; it returns the local one
		// here, so option 1 and the 12 seconds survive.
		Exercise kept = logic.getExercise(COURSE, id);
		assertEquals(1, kept.getUserAnswers().get(0).getAnswer().getChoices()[0]);
		assertEquals(12, kept.getTotalTime());
		// Only one of the three questions of keypoint 11 is answered, so not all are done.
		assertFalse(kept.isAllQuestionsDone(COURSE));
		// Nothing has been submitted yet, so there is no local submitted copy.
		assertNull(logic.getSubmittedExerciseFromLocal(COURSE, id));

		// once submitted, the server's copy is newer and the report is kept with it
		ExerciseReport report = submit(kept, new boolean[1], kept.getUserAnswers().values().toArray(new UserAnswer[0]));
		logic.saveExerciseReport(COURSE, report);
		assertTrue(logic.getSubmittedExercise(COURSE, id).isSubmitted());
		assertTrue(logic.getSubmittedExerciseFromLocal(COURSE, id).isSubmitted());
		// The report counts every question of the sheet, three, not just the one answered.
		assertEquals(3, logic.getExerciseReportFromLocal(COURSE, id).getQuestionCount());
	}

	@Test
	public void alarmSchedulerSetsTheNearestAlarm() throws Exception {
		AlarmScheduler scheduler = AlarmScheduler.getInstance();
		// the scheduler keeps the AlarmManager of the application that first asked for it (in an
		// earlier test, when the runner has run others)
		Field manager = AlarmScheduler.class.getDeclaredField("alarmManager");
		manager.setAccessible(true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) manager.get(null));
		// the first start stored the default alarm, switched off
		assertEquals(1, scheduler.getAlarms().size());
		assertEquals("未开启", scheduler.getNearestAlarmTime());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		int[] now = AlarmInfo.getCurrTime();
		// Minutes since midnight, five and one hundred twenty minutes ahead; at 23:58, for
		// example, soon is 1443, giving hour 1443 / 60 % 24 = 0 and minute 1443 % 60 = 3, so the
		// time wraps past midnight.
		int soon = now[0] * 60 + now[1] + 5;
		int later = now[0] * 60 + now[1] + 120;
		// Added after the default alarm with id 1, the later alarm gets id 2 and the sooner one id
		// 3; getAlarm(3) and getAlarm(2) below rely on that order.
		scheduler.onAdd(later / 60 % 24, later % 60, true);
		scheduler.onAdd(soon / 60 % 24, soon % 60, false);
		assertEquals(String.format("%02d:%02d", soon / 60 % 24, soon % 60), scheduler.getNearestAlarmTime());
		// due within ten minutes: the exact alarm, two seconds after its time
		ShadowAlarmManager.ScheduledAlarm exact = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, exact.getType());
		// The trigger time is the alarm time of id 3 plus 2000 ms, and the pending intent carries
		// that id as alarm_id.
		assertEquals(scheduler.getAlarm(3).getAlarmTime() + 2000, exact.getTriggerAtMs());
		assertEquals(3, shadowOf(exact.operation).getSavedIntent().getIntExtra("alarm_id", 0));

		// switched off, the later alarm is next: a wake-up eight minutes ahead of it
		scheduler.onEnable(3, false);
		// Switching alarm 3 off replaces the exact alarm, leaving one scheduled alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm pre = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, pre.getType());
		// 8 * 60 * 1000L is eight minutes in milliseconds; the long literal keeps the subtraction
		// in long arithmetic. This wake-up's intent carries alarm_id -1 rather than an alarm's id.
		assertEquals(scheduler.getAlarm(2).getAlarmTime() - 8 * 60 * 1000L, pre.getTriggerAtMs());
		assertEquals(-1, shadowOf(pre.operation).getSavedIntent().getIntExtra("alarm_id", 0));

		// With 1 and 3 both switched off, deleting 2 leaves nothing scheduled, and the list keeps
		// ids 1 and 3 in that order.
		scheduler.onDelete(2);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(Arrays.asList(1, 3), Arrays.asList(scheduler.getAlarms().get(0).getId(),
				scheduler.getAlarms().get(1).getId()));
	}

	@Test
	public void episodeDownloadFetchesEachChunkOnceAndKeepsItsRecord() throws Exception {
		driver.loginAs("13800000001", "abc123");
		// Marks external storage as mounted so the download has somewhere to write its chunks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Collects the local success, progress and error broadcasts for waitFor and lastProgress
		// to read.
		final List<Intent> heard = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter("action.download.success");
		filter.addAction("action.download.progress");
		filter.addAction("action.download.error");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
		com.vallenix.truman.data.Episode episode = new GetEpisodeApi(COURSE, 202).syncCall(null);
		EpisodeDownloadManager manager = EpisodeDownloadManager.getInstance();
		RuntimeExceptionDao<EpisodeDownloadBean, Integer> downloads = DbHelper.createDao(EpisodeDownloadBean.class);

		// The download does not finish inside start, so the test idles the driver until a success
		// broadcast is heard.
		manager.start(episode, false);
		waitFor(heard, "action.download.success");
		// episode 202: one cmd chunk, two rtp chunks, its keynote and the strokes of its 3 pages
		File dir = new File(EpisodeChunkManager.getEpisodePath(202));
		List<String> names = Arrays.asList(dir.list());
		for (String name : new String[] {"cmd_0", "rtp_0", "rtp_1", "keynote", "stroke_0", "stroke_1", "stroke_2"}) {
			assertTrue(name + " in " + names, names.contains(name));
		}
		// Exactly seven files: the seven names above and nothing else.
		assertEquals(7, names.size());
		assertEquals(EpisodeDownloadBean.STATUS_END, DbHelper.queryDownload(downloads, 202).getStatus());
		// The last progress broadcast reports as many bytes as the files in the directory hold in
		// total.
		assertEquals(size(dir), lastProgress(heard));

		// a lost chunk is fetched again on the next start; the chunks on disk are kept
		long kept = new File(dir, "rtp_0").lastModified();
		assertTrue(new File(dir, "rtp_1").delete());
		heard.clear();
		// This time start gets only the id 202 rather than the Episode object.
		manager.start(202, false);
		waitFor(heard, "action.download.success");
		assertTrue(new File(dir, "rtp_1").exists());
		assertEquals(kept, new File(dir, "rtp_0").lastModified());
		assertEquals(size(dir), lastProgress(heard));

		manager.pause(202);
		EpisodeDownloadBean paused = DbHelper.queryDownload(downloads, 202);
		assertEquals(EpisodeDownloadBean.STATUS_PAUSE, paused.getStatus());
		// The manager reports a paused record as status 0.
		assertEquals(0, manager.getStatus(paused));
		// Unregisters so the receiver does not outlive this test.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
	}

	/**
	 * Idles the driver for up to 100 rounds, scanning every heard intent after each round: any
	 * error broadcast fails at once, the wanted action returns, and running out of rounds fails
	 * with "no " plus the action.
	 */
	private void waitFor(List<Intent> heard, String action) {
		for (int i = 0; i < 100; i++) {
			driver.idle();
			for (Intent intent : heard) {
				assertNotEquals("action.download.error", intent.getAction());
				if (action.equals(intent.getAction())) {
					return;
				}
			}
		}
		fail("no " + action);
	}

	/**
	 * Returns the downloadedBytes extra of the last progress broadcast, or -1 when none was heard
	 * or it lacked the extra.
	 */
	private static long lastProgress(List<Intent> heard) {
		long bytes = -1;
		for (Intent intent : heard) {
			if ("action.download.progress".equals(intent.getAction())) {
				bytes = intent.getLongExtra("key.episode.download.downloadedBytes", -1);
			}
		}
		return bytes;
	}

	/**
	 * Sums the lengths of the files directly inside dir, without descending into subdirectories.
	 */
	private static long size(File dir) {
		long size = 0;
		for (File file : dir.listFiles()) {
			size += file.length();
		}
		return size;
	}

	@Test
	public void userCompletenessChecksOpenNoScreenWithoutJump() throws Exception {
		// this build: the course set must be chosen once there are course sets
		User user = driver.loginAs("13800000001", "abc123");
		new CourseSetListApi().syncCall(null);
		// A null context and null info are passed with false as the last argument; the final
		// assertion checks that none of these calls started an activity.
		assertFalse(SettingUtils.checkUserCompleteness(null, user, null, false));
		CourseSetManager.getInstance().setCurrentCourseSetId(100);
		assertTrue(SettingUtils.checkUserCompleteness(null, user, null, false));

		// the gaokao config: a nickname, a school and a quiz
		PrefStore.getInstance().setConfigFileName("configgk.json");
		// reloadConfig makes the newly stored config file name take effect.
		AppConfig.getInstance().reloadConfig();
		assertTrue(SettingUtils.checkUserCompleteness(null, user, new GetUserInfoApi().syncCall(null), false));
		// This second seeded user has no school, so the same check now fails.
		User noSchool = driver.loginAs("13800000002", "lisi2016");
		assertFalse(SettingUtils.checkUserCompleteness(null, noSchool, new GetUserInfoApi().syncCall(null), false));
		// After all four checks, no activity was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void schoolNameOfOtherKeepsAPercentSignOfTheSchoolBefore() throws Exception {
		// The entry with id -1 is named from the entry before it, so the result is 其他(100%中学),
		// with the percent sign passed through as it is.
		PrefStore.getInstance().setConfigFileName("configgz.json");
		AppConfig.getInstance().reloadConfig();
		UserInfo info = JsonMapper.parseJsonObject(
				"{\"gaozhong\":[{\"id\":7,\"name\":\"100%中学\"},{\"id\":-1,\"name\":\"其他\"}]}", UserInfo.class);
		assertEquals("其他(100%中学)", info.getSchoolName());
	}
}
