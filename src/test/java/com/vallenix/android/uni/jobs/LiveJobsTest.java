/*
 * Drives the live-class screens end to end under Robolectric, with each test logging in through
 * AppDriver, opening lecture 101's episode list, tapping a row and waiting for LiveActivity to
 * enter its room. The test then plays the teacher's side through ShadowLive.current(), turning
 * pages, drawing strokes, sending messages, approving the mic and ending the class, and checks
 * what the screen shows. The helpers read views by id, find dialog fragments by their class name
 * and pump the main looper, so each check follows an idle step. Tests that change seeded server
 * data do so before the room is entered.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.alarm.AlarmLiveActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.alarm.AlarmReceiver;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.activity.EpisodeCommentActivity;
import com.vallenix.truman.activity.LiveActivity;
import com.vallenix.truman.api.GetEpisodeApi;
import com.vallenix.truman.api.LectureDetailApi;
import com.vallenix.truman.data.Point;
import com.vallenix.truman.engine.ShadowLive;
import com.vallenix.truman.service.LiveAlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Live jobs (G1-G4) run as a user runs them, against the server replacement and the engine
 * stand-in; the tests act as the teacher through ShadowLive.current().
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	/**
	 * Built fresh in setUp for each test and stopped in tearDown; it holds the server
	 * (driver.server), the login and the activities started in turn, which next() hands back.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.pointAppAtServer();
		driver.loginAs("13800000001", "abc123");
		// Every test runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// As an @After method this runs even when a test fails, so a failed test still stops what
		// setUp started.
		driver.stop();
	}

	/**
	 * Lecture 101's episode list (F6), on its live tab.
	 */
	static Activity episodeList(AppDriver driver) throws Exception {
		// The profile screen only supplies the Activity that the navigation to the episode list
		// starts from.
		Activity profile = driver.launch(ProfileActivity.class);
		// syncCall fetches lecture 101 from the server on this thread, so the episode list opens
		// with its data already at hand.
		ActivityUtils.toLectureEpisodeList(profile, new LectureDetailApi(101).syncCall(null));
		// Returns the episode list activity that the navigation started.
		return driver.next();
	}

	/**
	 * Taps the first live row (episode 203, running since ten minutes before the server started).
	 */
	private LiveActivity enterLiveClass() throws Exception {
		// getChildAt needs the list to have laid out its rows, which the launch through the driver
		// has done by this point.
		ListView rows = (ListView) episodeList(driver).findViewById(R.id.list_view);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The room is not entered at once, so the screen is handed to inRoom before any test reads
		// it.
		return inRoom((LiveActivity) driver.next());
	}

	/**
	 * Waits until the engine has entered the room and the time is shown.
	 */
	private LiveActivity inRoom(LiveActivity live) {
		// Polls at most 50 idle rounds for getRoomInfo to become non-null; if it never does, the
		// loop ends and the test's later checks fail instead.
		for (int i = 0; i < 50 && live.getRoomInfo() == null; i++) {
			driver.idle();
		}
		// One more round after the room info arrives lets the screen show the time that depends on
		// it.
		driver.idle();
		return live;
	}

	/**
	 * Throws if the id is missing or is not a TextView, which fails the test where the view was
	 * expected.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static DialogFragment dialog(Activity activity, Class<?> clazz) {
		// Dialog fragments are shown with their class's full name as tag, so a null result means
		// that dialog is not showing; several tests assert exactly that.
		return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(clazz.getName());
	}

	static void clickOk(DialogFragment dialog) {
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's follow-up work is posted to the main looper, so it is run before the caller
		// checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleFor(int seconds) {
		// Moves the main looper's clock forward by whole seconds, running any task delayed up to
		// then, before the driver's own idle step.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		driver.idle();
	}

	/**
	 * The rows of the portrait chat list as shown, after the user names have come in.
	 */
	private List<String> chatRows(Activity live) {
		// The chat list sits inside the portrait chat container, so it is looked up there rather
		// than on the whole screen.
		ListView list = (ListView) live.findViewById(R.id.video_chat_container).findViewById(R.id.message_list);
		List<String> rows = new ArrayList<String>();
		// the first pass asks for the names not known yet, which come within the next 3 seconds
		for (int pass = 0; pass < 2; pass++) {
			idleFor(4);
			// Rows are rebuilt on each pass, so only the second pass's text, with names filled in,
			// is returned.
			rows.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Passing null as the recycled view makes the adapter build each row anew, so
				// every row is read whether or not it is on screen.
				View row = list.getAdapter().getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.message_content)).getText().toString());
			}
		}
		return rows;
	}

	private int strokeCount(Activity live) {
		// Reads the stroke view's private field by its name through reflection; renaming that
		// field breaks this helper at run time.
		List<?> strokes = ReflectionHelpers.getField(live.findViewById(R.id.stroke_view), "strokes");
		return strokes.size();
	}

	@Test
	public void attendLiveClass() throws Exception {
		LiveActivity live = enterLiveClass();
		// The text is used as the failure message, so a wrong elapsed time is shown when the check
		// fails.
		assertTrue(text(live, R.id.live_time), text(live, R.id.live_time).startsWith("已上课10:"));
		assertEquals("1/3", text(live, R.id.live_page_index));
		assertNotNull(((ImageView) live.findViewById(R.id.video_keynote_image)).getDrawable());
		assertEquals(View.GONE, live.findViewById(R.id.video_cover).getVisibility());

		ShadowLive teacher = ShadowLive.current();
		// Page indexes are zero-based, so pageTo(2) shows "3/3", just as pageTo(1) shows "2/3" in
		// the phone-call test.
		teacher.pageTo(2);
		driver.idle();
		assertEquals("3/3", text(live, R.id.live_page_index));
		teacher.drawStroke(new Point(0.1f, 0.1f), new Point(0.5f, 0.5f));
		teacher.drawStroke(new Point(0.2f, 0.8f), new Point(0.7f, 0.8f));
		driver.idle();
		// Each drawStroke adds one stroke, so two calls give 2; eraseStrokes below then clears
		// them all to 0.
		assertEquals(2, strokeCount(live));
		teacher.eraseStrokes();
		driver.idle();
		assertEquals(0, strokeCount(live));

		// the class is on: leaving asks first
		live.onBackPressed();
		driver.idle();
		// The quit prompt is showing and the screen stays open until it is answered.
		assertNotNull(dialog(live, LiveActivity.QuitRoomAlertDialog.class));
		assertFalse(live.isFinishing());

		// Ending the class closes the room without the prompt being answered and opens rating for
		// episode 203.
		teacher.endClass();
		Activity rating = driver.next();
		assertTrue(rating instanceof EpisodeCommentActivity);
		assertEquals(203, rating.getIntent().getIntExtra("episode.id", 0));
		assertTrue(live.isFinishing());
	}

	@Test
	public void liveChat() throws Exception {
		// Older chats are placed on the server before the room is entered.
		addOlderChats();
		LiveActivity live = enterLiveClass();
		// The teacher's seeded message is pinned at the top of the chat.
		assertEquals("[老师]王老师：今天讲数量关系，请先下载讲义", text(live, R.id.message_top));
		List<String> rows = chatRows(live);
		// With 22 older plus 3 seeded messages, the first page of 20 holds older messages 6 to 22
		// (17 of them) and the 3 seeded ones, so row 0 is message 6 and row 19 is the last seeded
		// one.
		assertEquals(20, rows.size());
		assertEquals("学员小雪：旧消息6", rows.get(0));
		assertEquals("助教小周：上课期间请保持安静", rows.get(19));

		live.findViewById(R.id.video_chat_container).findViewById(R.id.message_load_more_container).performClick();
		driver.idle();
		rows = chatRows(live);
		// Loading more brings in the remaining older messages 1 to 5, giving 20 + 5 = 25 rows.
		assertEquals(25, rows.size());
		assertEquals("学员小雪：旧消息1", rows.get(0));

		EditText input = (EditText) live.findViewById(R.id.video_chat_input);
		input.setText("老师好，听得清楚");
		live.findViewById(R.id.chat_send_btn).performClick();
		// The message from user 3001 arrives through the engine and is shown under that user's
		// name.
		ShadowLive.current().receiveMessage(3001, 0, "请大家打开讲义");
		driver.idle();
		// A sent message clears the input; the own message goes in at index 25 and the received
		// one after it at 26.
		assertEquals("", input.getText().toString());
		rows = chatRows(live);
		assertEquals("小明：老师好，听得清楚", rows.get(25));
		assertEquals("助教小周：请大家打开讲义", rows.get(26));

		live.findViewById(R.id.video_chat_container).findViewById(R.id.message_filter_teacher).performClick();
		driver.idle();
		// The teacher filter leaves 3 rows, and in this view a teacher's row is prefixed without
		// brackets.
		assertEquals(3, chatRows(live).size());
		assertEquals("老师王老师：今天讲数量关系，请先下载讲义", chatRows(live).get(0));

		// a double tap copies a message
		ListView list = (ListView) live.findViewById(R.id.video_chat_container).findViewById(R.id.message_list);
		// the first row as the list's adapter builds it, whether or not a frame has laid it out yet
		View content = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.message_content);
		// Two clicks in a row count as the double tap; the clipboard gets the message content
		// without the name prefix.
		content.performClick();
		content.performClick();
		ClipboardManager clipboard = (ClipboardManager) live.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("今天讲数量关系，请先下载讲义", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Older history than the seeded three messages, to fill more than one page.
	 */
	private void addOlderChats() {
		// The array is the server's own data, so rows added here are served on the next fetch.
		JsonArray chats = driver.server.truman().getAsJsonArray("chats");
		for (int i = 1; i <= 22; i++) {
			JsonObject chat = new JsonObject();
			// Ids 501 to 522 with user 3003 in room 203; the content's number is the one the chat
			// tests look for.
			chat.addProperty("id", 500 + i);
			chat.addProperty("roomId", 203);
			chat.addProperty("userId", 3003);
			chat.addProperty("content", "旧消息" + i);
			chats.add(chat);
		}
	}

	@Test
	public void loadMoreChatWithTeacherFilterAddsNoDuplicates() throws Exception {
		addOlderChats();
		LiveActivity live = enterLiveClass();
		View chat = live.findViewById(R.id.video_chat_container);
		// The first page is read before filtering, so the later load more fetches the older page
		// while the teacher filter is on.
		assertEquals(20, chatRows(live).size());
		chat.findViewById(R.id.message_filter_teacher).performClick();
		driver.idle();
		chat.findViewById(R.id.message_load_more_container).performClick();
		driver.idle();
		// Turning the filter off again must show each message once: 25 rows, with the oldest
		// message first.
		chat.findViewById(R.id.message_filter_teacher).performClick();
		driver.idle();
		List<String> rows = chatRows(live);
		// The rows' text is the failure message, so any repeated row shows up when the count is
		// wrong.
		assertEquals(rows.toString(), 25, rows.size());
		assertEquals("学员小雪：旧消息1", rows.get(0));
	}

	@Test
	public void askToSpeak() throws Exception {
		LiveActivity live = enterLiveClass();
		// Opening the mic tab shows the queue button with the teacher's name and an empty queue.
		live.findViewById(R.id.video_tab_mic).performClick();
		View mic = live.findViewById(R.id.chat_mic_port);
		assertEquals(View.VISIBLE, mic.getVisibility());
		assertEquals("王老师", text(live, R.id.mic_teacher_name));
		assertEquals("0人排麦", text(live, R.id.mic_count));

		mic.performClick();
		// Four seconds let the queue request go through and the queue count and list refresh.
		idleFor(4);
		assertEquals("正在排麦", text(live, R.id.video_tip_text));
		assertEquals("1人排麦", text(live, R.id.mic_count));
		ListView queue = (ListView) live.findViewById(R.id.mic_queue);
		assertEquals("1. 小明", ((TextView) queue.getAdapter().getView(0, null, queue)).getText().toString());

		// User 1001 is approved and the screen names the logged-in user as the speaker, so 1001 is
		// that user.
		ShadowLive.current().approveMic(1001);
		driver.idle();
		assertEquals("轮到你发言了", text(live, R.id.video_tip_text));
		assertEquals("小明", text(live, R.id.mic_student_name));
		// After three more seconds the tip moves on from the turn notice to the speaking state.
		idleFor(3);
		assertEquals("正在发言", text(live, R.id.video_tip_text));

		// a second tap gives the turn back
		mic.performClick();
		driver.idle();
		assertEquals("0人排麦", text(live, R.id.mic_count));
		assertEquals(View.GONE, live.findViewById(R.id.mic_student_area).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.video_tip_container).getVisibility());

		// Closing the queue hides the mic button itself.
		ShadowLive.current().closeMicQueue();
		driver.idle();
		assertEquals(View.GONE, mic.getVisibility());
	}

	@Test
	public void liveClassReminders() throws Exception {
		// Built through a controller rather than driver.launch, so the test can later pause, stop
		// and resume the same profile screen.
		ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
		profile.get().findViewById(R.id.cell_live_alert).performClick();
		// The cell's click only asks for LiveAlarmService to be started; Robolectric records such
		// requests without running them, so the helper runs it.
		runLiveAlarmService();
		List<AlarmInfo> alarms = AlarmScheduler.getInstance().getAlarmsByType(2);
		// Polls in real time, at most 100 × 50 ms = 5 s, for the live alarms (type 2) to appear.
		for (int i = 0; i < 100 && alarms.isEmpty(); i++) {
			Thread.sleep(50);
			alarms = AlarmScheduler.getInstance().getAlarmsByType(2);
		}
		// of the user's episodes only 204 starts between 20 minutes and 15 days ahead
		assertEquals(1, alarms.size());
		long start = new GetEpisodeApi(100, 204).syncCall(null).getStartTime();
		// The alarm is set ten minutes before the start and rounded down to a whole minute; a
		// start of 7,865,000 ms gives 7,265,000 ms, then 7,265,000 / 60000 = 121, so the alarm is
		// at 121 × 60000 = 7,260,000 ms.
		assertEquals((start - 10 * 60 * 1000) / 60000 * 60000, alarms.get(0).getAlarmTime());

		// the alarm fires while the app is in the background
		profile.pause().stop();
		// The alarm is fired by calling the receiver directly with the fire action and the
		// scheduled alarm's id.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.vallenix.android.uni.alarm.Fire").putExtra("alarm_id", alarms.get(0).getId()));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is posted and the alarm screen opens with an action button to enter the
		// live class.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Activity alert = driver.next();
		assertTrue(alert instanceof AlarmLiveActivity);
		assertEquals("进入直播", text(alert, R.id.btn_action));
		alert.findViewById(R.id.btn_action).performClick();
		// The action button starts the app's launcher intent, compared here by component, and
		// closes the alarm screen.
		Intent start2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(alert.getPackageName()).getComponent(), start2.getComponent());
		assertTrue(alert.isFinishing());

		// switching the reminders off removes the live alarms
		profile.resume();
		profile.get().findViewById(R.id.cell_live_alert).performClick();
		runLiveAlarmService();
		assertTrue(AlarmScheduler.getInstance().getAlarmsByType(2).isEmpty());
	}

	private void runLiveAlarmService() {
		Intent command;
		do {
			// Skips any other started service; if LiveAlarmService was never requested, the queue
			// runs out, getNextStartedService returns null and the loop throws.
			command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!command.getComponent().getClassName().equals(LiveAlarmService.class.getName()));
		// Runs the recorded start intent through the service's create and onStartCommand with
		// flags 0 and start id 1.
		Robolectric.buildService(LiveAlarmService.class, command).create().startCommand(0, 1);
	}

	@Test
	public void classNotYetStartedCountsDownAndLeavesAtOnce() throws Exception {
		// episode 204 now starts in five minutes: its room is open
		JsonObject episode = null;
		// Looks up episode 204 among the server's episodes; if it is missing, episode stays null
		// and the next step throws.
		for (int i = 0; i < driver.server.truman().getAsJsonArray("episodes").size(); i++) {
			JsonObject e = driver.server.truman().getAsJsonArray("episodes").get(i).getAsJsonObject();
			if (e.get("id").getAsInt() == 204) {
				episode = e;
			}
		}
		// Episode 204 now starts five minutes after the server started, so the countdown shows 04
		// minutes once a little time has passed.
		episode.addProperty("startMinutes", 5);
		ListView rows = (ListView) episodeList(driver).findViewById(R.id.list_view);
		// Row 1 is episode 204, the row after the running class.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		LiveActivity live = inRoom((LiveActivity) driver.next());
		assertTrue(text(live, R.id.live_time), text(live, R.id.live_time).startsWith("距上课还有04:"));
		live.onBackPressed();
		driver.idle();
		// Before the class starts, back leaves at once, with no quit prompt.
		assertNull(dialog(live, LiveActivity.QuitRoomAlertDialog.class));
		assertTrue(live.isFinishing());
	}

	@Test
	public void phoneCallLeavesTheRoomAndEntersAgain() throws Exception {
		// The permission lets the screen follow the call state.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LiveActivity live = enterLiveClass();
		TelephonyManager telephony = (TelephonyManager) live.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		driver.idle();
		// A ringing call leaves the room: no engine is current and the cover is shown over the
		// video.
		assertNull(ShadowLive.current());
		assertEquals(View.VISIBLE, live.findViewById(R.id.video_cover).getVisibility());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// When the call ends, the room is entered again; this polls at most 50 idle rounds for the
		// engine to return.
		for (int i = 0; i < 50 && ShadowLive.current() == null; i++) {
			driver.idle();
		}
		driver.idle();
		assertNotNull(ShadowLive.current());
		// The room is entered again without the enter dialog, and the new engine's paging reaches
		// the screen.
		assertNull(dialog(live, LiveActivity.EnterRoomDialog.class));
		assertEquals(View.GONE, live.findViewById(R.id.video_cover).getVisibility());
		ShadowLive.current().pageTo(1);
		driver.idle();
		assertEquals("2/3", text(live, R.id.live_page_index));
	}

	@Test
	public void chatSentDuringAPhoneCallIsKeptForLater() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LiveActivity live = enterLiveClass();
		TelephonyManager telephony = (TelephonyManager) live.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		driver.idle();
		EditText input = (EditText) live.findViewById(R.id.video_chat_input);
		input.setText("老师好");
		live.findViewById(R.id.chat_send_btn).performClick();
		// While the call holds the screen out of the room, sending leaves the text in the input
		// instead of clearing it.
		assertEquals("老师好", input.getText().toString());
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndLeaves() throws Exception {
		// The episode list is loaded before the server is stopped, so only entering the room meets
		// the dead server.
		ListView rows = (ListView) episodeList(driver).findViewById(R.id.list_view);
		driver.server.stop();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		LiveActivity live = (LiveActivity) driver.next();
		// Polls at most 50 idle rounds for the network error dialog.
		for (int i = 0; i < 50 && dialog(live, LiveActivity.NetworkErrorAlertDialog.class) == null; i++) {
			driver.idle();
		}
		DialogFragment error = dialog(live, LiveActivity.NetworkErrorAlertDialog.class);
		assertEquals("网络连接失败", ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());
		// Confirming the error closes the live screen.
		clickOk(error);
		assertTrue(live.isFinishing());
	}
}
