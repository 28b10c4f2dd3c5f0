/*
 * Runs the replay and download jobs through the app's screens against the test server, using the
 * static helpers of LiveJobsTest. In setUp the app is pointed at the server, a user is logged in,
 * external storage is reported as mounted, and a local-broadcast recorder is registered. The
 * recorder turns each download lifecycle broadcast into an "action id" string and keeps the byte
 * count of the latest progress broadcast. Commands the app sends to DownloadService sit in the
 * shadow application's queue until runDownloadService delivers them to one service instance. While
 * a test holds driver.server's monitor the server answers nothing, which freezes downloads at
 * their first request.
 */
package com.vallenix.android.uni.jobs;

import static com.vallenix.android.uni.jobs.LiveJobsTest.clickOk;
import static com.vallenix.android.uni.jobs.LiveJobsTest.dialog;
import static com.vallenix.android.uni.jobs.LiveJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.truman.activity.DownloadLecturesActivity;
import com.vallenix.truman.activity.EpisodeCommentActivity;
import com.vallenix.truman.activity.MaterialEditActivity;
import com.vallenix.truman.activity.OfflinePlayActivity;
import com.vallenix.truman.api.GetEpisodeApi;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.fragment.DownloadActiveFragment;
import com.vallenix.truman.fragment.DownloadEndFragment;
import com.vallenix.truman.logic.download.episode.EpisodeChunkManager;
import com.vallenix.truman.service.DownloadService;
import com.vallenix.truman.table.EpisodeDownloadBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Replay and download jobs (H1-H6) run as a user runs them, against the server replacement and
 * the replay engine stand-in; DownloadService runs the commands the app sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * Each test gets its own driver, stopped in tearDown.
	 */
	private AppDriver driver;
	private Application app;
	/**
	 * The service is created on the first command and reused for every later one, just as a single
	 * running service would be.
	 */
	private ServiceController<DownloadService> downloadService;
	/**
	 * This holds lifecycle broadcasts in arrival order, such as "wait 201" or "success 202".
	 */
	private final List<String> broadcasts = new ArrayList<String>();

	private long downloadedBytes;

	/**
	 * An action of "action.download.success" with an episode id of 201 is recorded as "success
	 * 201", and a missing id is recorded as 0. Progress broadcasts only overwrite downloadedBytes,
	 * so the list holds only state changes.
	 */
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.download.progress")) {
				downloadedBytes = intent.getLongExtra("key.episode.download.downloadedBytes", 0);
				return;
			}
			broadcasts.add(intent.getAction().substring("action.download.".length()) + " "
					+ intent.getIntExtra("key.episode.id", 0));
		}
	};

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.pointAppAtServer();
		driver.loginAs("13800000001", "abc123");
		// This sets the state Environment.getExternalStorageState reports, so the app sees storage
		// as available for downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"wait", "start", "progress", "success", "stop", "error"}) {
			filter.addAction("action.download." + action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * This advances the main looper's clock by the given seconds and runs the delayed tasks that
	 * fall due, then lets the driver finish any other pending work.
	 */
	private void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		driver.idle();
	}

	/**
	 * It idles at most 100 rounds until the condition holds. On failure the message is the
	 * broadcast list, showing how far the downloads got.
	 */
	private void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			driver.idle();
		}
		assertTrue(broadcasts.toString(), condition.getAsBoolean());
	}

	/**
	 * The episode list comes from LiveJobsTest; switching to the replay tab needs an idle pass
	 * before its rows show.
	 */
	private Activity replayList() throws Exception {
		Activity list = LiveJobsTest.episodeList(driver);
		list.findViewById(R.id.replay_tab).performClick();
		driver.idle();
		return list;
	}

	/**
	 * Starts the replay a tapped row asks for, kept with its controller to close it as the
	 * system would, once the media is open.
	 */
	private ActivityController<OfflinePlayActivity> tapReplay(ListView rows, int row) {
		rows.performItemClick(rows.getChildAt(row), row, 0);
		// The tap only records the intent in the shadow application, so the test builds the player
		// itself from that intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<OfflinePlayActivity> player = Robolectric.buildActivity(OfflinePlayActivity.class, intent).setup();
		final TextView time = (TextView) player.get().findViewById(R.id.replay_time);
		// The time label shows a "played/total" form with a slash only once the media is open.
		waitFor(() -> time.getText().toString().contains("/"));
		return player;
	}

	/**
	 * Runs the commands the app has sent to DownloadService in one service, as the system does.
	 */
	private void runDownloadService() {
		Intent command;
		// This drains every queued service intent; intents meant for other services are dropped.
		while ((command = shadowOf(app).getNextStartedService()) != null) {
			if (command.getComponent().getClassName().equals(DownloadService.class.getName())) {
				if (downloadService == null) {
					downloadService = Robolectric.buildService(DownloadService.class).create();
				}
				// Every command is delivered with flags 0 and start id 1.
				downloadService.withIntent(command).startCommand(0, 1);
			}
		}
	}

	/**
	 * Going through UniRuntime sends the same command the screens send, which is then run at once.
	 */
	private void startDownload(Episode episode, boolean forceNotWifi) {
		((UniRuntime) UniRuntime.getInstance()).startDownload(episode, forceNotWifi);
		runDownloadService();
	}

	private Episode episode(int id) throws Exception {
		// This makes a synchronous request to the server, so it must not run while the server's
		// monitor is held.
		return new GetEpisodeApi(100, id).syncCall(null);
	}

	/**
	 * The download tabs are child fragments of a top-level fragment, so each host's child manager
	 * is searched. If no fragment matches, an AssertionError naming the tab is thrown.
	 */
	private View listOf(Activity downloads, Class<? extends Fragment> tab) {
		for (Fragment host : ((FragmentActivity) downloads).getSupportFragmentManager().getFragments()) {
			for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
				if (tab.isInstance(fragment)) {
					return fragment.getView();
				}
			}
		}
		throw new AssertionError("no " + tab.getSimpleName());
	}

	/**
	 * Each row is built through the adapter with no view to reuse, so rows that are not laid out
	 * count too. Each entry is "title status", for example "第二讲 言语理解 等待中".
	 */
	private static List<String> rowTexts(View tab) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) tab.findViewById(R.id.list_load_more);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(com.vallenix.pdfrender.R.id.title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.download_speed)).getText());
		}
		return rows;
	}

	private static View row(View tab, int position) {
		// Unlike rowTexts, this returns only a laid-out child view, which tests need in order to
		// click it.
		return ((ListView) tab.findViewById(R.id.list_load_more)).getChildAt(position);
	}

	/**
	 * Long-presses a row and picks an entry of the context menu it shows; the service runs the
	 * command the entry sends.
	 */
	private void contextMenu(View row, String entry) {
		row.performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			// Every entry whose text matches is clicked; if none matches, nothing is sent.
			if (entries.getAdapter().getItem(i).toString().equals(entry)) {
				entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
			}
		}
		driver.idle();
		runDownloadService();
	}

	/**
	 * The user drags the seek bar to the second given.
	 */
	private static void seek(SeekBar bar, int second) {
		// The listener calls around setProgress make the change look like a user's drag rather
		// than a change from the code.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(second);
		drag.onStopTrackingTouch(bar);
	}

	private static int strokeCount(Activity play) {
		// This reads the stroke view's private "strokes" list by reflection, so renaming that
		// field breaks this helper.
		return ReflectionHelpers.<List<?>>getField(play.findViewById(R.id.stroke_view), "strokes").size();
	}

	@Test
	public void watchReplay() throws Exception {
		ListView rows = (ListView) replayList().findViewById(R.id.list_view);
		ActivityController<OfflinePlayActivity> player = tapReplay(rows, 0);
		OfflinePlayActivity play = player.get();
		SeekBar bar = (SeekBar) play.findViewById(R.id.replay_progress);
		// The bar's range is counted in seconds: 120 means a two-minute episode.
		assertEquals(120, bar.getMax());
		// at 4 s the bar is dragged to 61, which seeks the engine to 60 s, into the second cmd chunk,
		// not yet fetched: the page turned to at 30 s, in the first one, shows with its stroke of
		// 55 s (the one of 35 s was wiped at 50 s); paused before the page turn of 61 s
		idleFor(4);
		seek(bar, 61);
		// The wait covers fetching the chunk that the seek lands in.
		waitFor(() -> text(play, R.id.replay_page_index).equals("2/4"));
		play.findViewById(R.id.replay_play_btn).performClick();
		idleFor(1);
		assertEquals("2/4", text(play, R.id.replay_page_index));
		assertEquals(1, strokeCount(play));
		// dragged to 80 (79 s): the page turned to at 61 s keeps its stroke of 75 s once its stroke
		// list is back
		seek(bar, 80);
		idleFor(1);
		assertEquals("3/4", text(play, R.id.replay_page_index));
		assertEquals(1, strokeCount(play));
		seek(bar, 0);
		play.findViewById(R.id.replay_play_btn).performClick();
		// After seeking to 0 and playing for 40 s, at least 35 s must have played; the margin
		// allows for the time it takes to start.
		idleFor(40);
		assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 35);
		// the teacher turned to the second page at 30 s
		assertEquals("2/4", text(play, R.id.replay_page_index));
		// the engine asked for the chunks it played: fetched and kept
		assertTrue(new File(EpisodeChunkManager.getCmdChunkPath(201, 0)).exists());
		assertTrue(new File(EpisodeChunkManager.getRtpChunkPath(201, 0)).exists());

		// While paused, 5 s pass with no change to the position.
		play.findViewById(R.id.replay_play_btn).performClick();
		int paused = bar.getProgress();
		idleFor(5);
		assertEquals(paused, bar.getProgress());
		play.findViewById(R.id.replay_play_btn).performClick();

		seek(bar, 95);
		idleFor(2);
		// After a seek to 95 and 2 s of play, a position of 94 to 98 is accepted.
		assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 94 && bar.getProgress() <= 98);
		// the page turned to at 90 s shows
		assertEquals("1/4", text(play, R.id.replay_page_index));
		// This position is kept to check the resume offer later.
		int left = bar.getProgress();

		// full screen: the bar offers to rate the episode
		play.findViewById(R.id.replay_to_land).performClick();
		// The qualifier change plus configurationChange replays a rotation on the running player.
		RuntimeEnvironment.setQualifiers("+land");
		player.configurationChange();
		assertEquals("评分", text(play, R.id.land_bar_score_tip));
		play.findViewById(R.id.land_bar_score_tip).performClick();
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(EpisodeCommentActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(201, rate.getIntExtra("episode.id", 0));
		// The player is closed as the system would close it; portrait is restored before the
		// replay is opened again.
		player.pause().stop().destroy();
		RuntimeEnvironment.setQualifiers("+port");

		// coming back offers to go on from where the user left
		OfflinePlayActivity again = tapReplay(rows, 0).get();
		DialogFragment restore = dialog(again, OfflinePlayActivity.RestoreProgressDialog.class);
		assertEquals("是否从上次看到的地方继续播放？",
				((TextView) restore.getDialog().findViewById(android.R.id.message)).getText().toString());
		clickOk(restore);
		idleFor(1);
		SeekBar bar2 = (SeekBar) again.findViewById(R.id.replay_progress);
		// The restored position may lie from 1 s before to 2 s after the saved one.
		assertTrue(bar2.getProgress() + " " + left, bar2.getProgress() >= left - 1 && bar2.getProgress() <= left + 2);
	}

	@Test
	public void chooseEpisodesToDownload() throws Exception {
		Activity list = replayList();
		list.findViewById(R.id.download_area).performClick();
		driver.idle();
		ListView choices = (ListView) list.findViewById(R.id.download_select_list);
		// Both episodes are offered, and the button stays disabled until at least one is checked.
		assertEquals(2, choices.getAdapter().getCount());
		Button download = (Button) list.findViewById(R.id.download_select_btn);
		assertFalse(download.isEnabled());
		choices.getChildAt(0).findViewById(R.id.download_select_checkbox).performClick();
		choices.getChildAt(1).findViewById(R.id.download_select_checkbox).performClick();
		assertTrue(download.isEnabled());
		// Clearing the queue means the checks below see only commands from this button.
		shadowOf(app).clearStartedServices();

		// without a network there is only a notice
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity.getActiveNetworkInfo();
		// A null active network means no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		download.performClick();
		assertEquals(app.getString(R.string.network_not_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no network, no download command is queued.
		assertNull(shadowOf(app).getNextStartedService());

		// on mobile data the user confirms first
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		download.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前不是WiFi网络，继续下载会消耗流量", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		// After confirming, a toast counts the added downloads and the selection area is hidden.
		assertEquals("已添加2个下载", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.download_container).getVisibility());
		// One command per episode is queued, in order, each marked as allowed off Wi-Fi because
		// the user confirmed.
		for (int id : new int[] {201, 202}) {
			Intent command = shadowOf(app).getNextStartedService();
			assertEquals(DownloadService.COMMAND_DOWNLOAD, command.getStringExtra(DownloadService.KEY_COMMAND));
			assertEquals(id, ((Episode) command.getParcelableExtra(DownloadService.KEY_EPISODE_DETAIL)).getId());
			assertTrue(command.getBooleanExtra(DownloadService.KEY_FORCE_NOT_WIFI, false));
		}
	}

	@Test
	public void backgroundDownloadOneAtATime() throws Exception {
		Activity downloads;
		View active;
		// Both episodes are fetched before the server's monitor is taken, since fetching needs an
		// answer from the server.
		Episode first = episode(201);
		Episode second = episode(202);
		// the server answers nothing for a while: the first download hangs on its first request
		synchronized (driver.server) {
			startDownload(first, true);
			startDownload(second, true);
			downloads = driver.launch(DownloadLecturesActivity.class);
			active = listOf(downloads, DownloadActiveFragment.class);
			assertEquals(2, rowTexts(active).size());
			// Row 0 is the download that has not started yet, so it shows as waiting.
			assertEquals("第二讲 言语理解 等待中", rowTexts(active).get(0));
			contextMenu(row(active, 0), "暂停");
			assertEquals("第二讲 言语理解 已暂停", rowTexts(active).get(0));
		}
		// Once the monitor is released, the first download completes while the paused one never
		// starts.
		waitFor(() -> broadcasts.contains("success 201"));
		assertEquals("[第二讲 言语理解 已暂停]", rowTexts(active).toString());
		assertFalse(broadcasts.contains("start 202"));

		// the action button starts it again
		row(active, 0).findViewById(R.id.download_status).performClick();
		runDownloadService();
		waitFor(() -> broadcasts.contains("success 202"));
		// The order shows one download at a time: 202 starts only after 201 succeeds, and after
		// resuming it goes through waiting again.
		assertEquals("[wait 201, wait 202, start 201, success 201, wait 202, start 202, success 202]",
				broadcasts.toString());
		assertEquals("[]", rowTexts(active).toString());
		assertEquals(2, rowTexts(listOf(downloads, DownloadEndFragment.class)).size());
		// These files must exist in the folder of the finished episode.
		for (String file : new String[] {"cmd_0", "cmd_1", "rtp_2", "keynote", "stroke_3"}) {
			assertTrue(file, new File(EpisodeChunkManager.getEpisodePath(201), file).exists());
		}
		// the last progress of the last download told of every byte of its files
		long onDisk = 0;
		for (File file : new File(EpisodeChunkManager.getEpisodePath(202)).listFiles()) {
			onDisk += file.length();
		}
		// The final progress broadcast counts every byte now on disk for episode 202.
		assertEquals(onDisk, downloadedBytes);
	}

	@Test
	public void manageDownloads() throws Exception {
		startDownload(episode(201), true);
		startDownload(episode(202), true);
		// With the server answering, both downloads run through to success.
		waitFor(() -> broadcasts.contains("success 201") && broadcasts.contains("success 202"));
		Activity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_keynote).performClick();
		Activity downloads = driver.next();
		assertTrue(downloads instanceof DownloadLecturesActivity);
		View end = listOf(downloads, DownloadEndFragment.class);
		assertEquals(2, rowTexts(end).size());
		assertTrue(rowTexts(end).get(0).startsWith("第二讲 言语理解"));
		// The last text on the screen is the empty notice of the active tab.
		assertEquals("没有正在下载的课", AppDriver.texts(downloads).get(AppDriver.texts(downloads).size() - 1));

		// a downloaded episode plays without the server
		driver.server.stop();
		ListView list = (ListView) end.findViewById(R.id.list_load_more);
		list.performItemClick(row(end, 1), 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Row 1 of the finished tab is episode 201.
		assertEquals(201, intent.getIntExtra("episode_id", 0));
		OfflinePlayActivity play = Robolectric.buildActivity(OfflinePlayActivity.class, intent).setup().get();
		waitFor(() -> ((SeekBar) play.findViewById(R.id.replay_progress)).getMax() == 120);
		// the keynote's pages show from the downloaded PDF, each its own image
		ImageView keynote = (ImageView) play.findViewById(R.id.video_keynote_image);
		waitFor(() -> keynote.getDrawable() != null);
		// The first page's bitmap is kept so it can be compared after the page turns at 30 s.
		Bitmap page1 = ((BitmapDrawable) keynote.getDrawable()).getBitmap();
		idleFor(35);
		assertTrue(((SeekBar) play.findViewById(R.id.replay_progress)).getProgress() >= 30);
		assertEquals("2/4", text(play, R.id.replay_page_index));
		assertFalse(((BitmapDrawable) keynote.getDrawable()).getBitmap().sameAs(page1));

		// Deleting row 0 (episode 202) leaves only the other episode, removes its database row,
		// and removes its folder, which may happen later, hence the wait.
		contextMenu(row(end, 0), "删除");
		assertEquals(1, rowTexts(end).size());
		assertTrue(rowTexts(end).get(0).startsWith("第一讲 常识判断"));
		assertNull(DbHelper.queryDownload(DbHelper.createDao(EpisodeDownloadBean.class), 202));
		final File folder = new File(EpisodeChunkManager.getEpisodePath(202));
		waitFor(() -> !folder.exists());
	}

	@Test
	public void networkLossAndLogoutStopDownloadsMobileDataResumesOnlyTheAllowedOnes() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity.getActiveNetworkInfo();
		// A connected Wi-Fi network, used later to let the download not allowed on mobile data go
		// on.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Episode first = episode(201);
		Episode second = episode(202);
		// The server's monitor is held so neither download can finish before the connection drops.
		synchronized (driver.server) {
			// The first download is not allowed on mobile data; the second is.
			startDownload(first, false);
			startDownload(second, true);
			shadowOf(connectivity).setActiveNetworkInfo(null);
			// The connectivity broadcast tells the app that the network, now null, has changed.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			driver.idle();
		}
		waitFor(() -> broadcasts.contains("stop 201") && broadcasts.contains("stop 202"));
		// A second later the stopped download 201 still has not succeeded.
		idleFor(1);
		assertFalse(broadcasts.toString(), broadcasts.contains("success 201"));

		// mobile data is back: only the download allowed on it goes on
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		// With mobile data back, only 202, the one allowed on mobile data, goes on to succeed.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> broadcasts.contains("success 202"));
		assertFalse(broadcasts.contains("success 201"));

		// on Wi-Fi the other one goes on too, until the user logs out
		synchronized (driver.server) {
			// On Wi-Fi download 201 restarts. The monitor is held so it cannot finish before the
			// logout, and the list is cleared so only what the logout causes is recorded.
			shadowOf(connectivity).setActiveNetworkInfo(wifi);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			driver.idle();
			broadcasts.clear();
			UserLogic.getInstance().logout();
			driver.idle();
			// Only 201 is stopped, since 202 had already finished.
			assertEquals("[stop 201]", broadcasts.toString());
		}
		idleFor(1);
		assertFalse(broadcasts.contains("success 201"));
	}

	@Test
	public void downloadAndManageHandouts() throws Exception {
		Activity list = replayList();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The handout of replay row 0 is downloaded, and then the handout of live row 0 is
		// downloaded.
		rows.getChildAt(0).findViewById(R.id.material_download).performClick();
		list.findViewById(R.id.live_tab).performClick();
		driver.idle();
		rows.getChildAt(0).findViewById(R.id.material_download).performClick();
		// The open button appears once the handout file is on disk.
		waitFor(() -> rows.getChildAt(0).findViewById(R.id.material_open).getVisibility() == View.VISIBLE);
		rows.getChildAt(0).findViewById(R.id.material_open).performClick();
		// Opening the handout asks the system to view a PDF file under the materials folder, and
		// the file is not empty.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertTrue(open.getData().getPath().endsWith("/materials/203/9e107d9d372bb6826bd81d3542a419d6"));
		assertTrue(new File(open.getData().getPath()).length() > 0);

		Activity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_material).performClick();
		Activity materials = driver.next();
		assertTrue(materials instanceof MaterialEditActivity);
		ListView handouts = (ListView) materials.findViewById(R.id.material_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < handouts.getChildCount(); i++) {
			TextView name = (TextView) handouts.getChildAt(i).findViewById(R.id.material_episode_name);
			names.add(name.getText().toString());
		}
		// The handouts screen lists the handouts of both episodes.
		assertTrue(names.toString(), names.contains("第一讲 常识判断") && names.contains("第三讲 数量关系"));
		handouts.performItemClick(handouts.getChildAt(0), 0, 0);
		assertEquals("application/pdf", shadowOf(app).getNextStartedActivity().getType());

		((BackAndFinishBar) materials.findViewById(R.id.title_bar)).rightView().performClick();
		materials.findViewById(R.id.material_select).performClick();
		assertEquals("删除(2)", text(materials, R.id.material_delete));
		materials.findViewById(R.id.material_delete).performClick();
		assertEquals(0, handouts.getAdapter().getCount());
		assertFalse(new File(open.getData().getPath()).getParentFile().exists());
	}
}
