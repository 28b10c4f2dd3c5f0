package com.vallenix.android.uni;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.android.pushservice.PushManager;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.service.DownloadService;
import com.vallenix.truman.service.LiveAlarmService;

/**
 * The running app: login state, local broadcasts, and the commands to truman's download and
 * live-alarm services.
 */
public class UniRuntime extends FbRuntime {

    /**
     * Called once, by UniApplication when the app starts.
     */
    static void init() {
        me = new UniRuntime();
    }

    private UniRuntime() {
    }

    private Context getContext() {
        return UniApplication.getInstance();
    }

    @Override
    public boolean isUserLogin() {
        return UserLogic.getInstance().isUserLogin();
    }

    /**
     * The user id, "0" when nobody is logged in.
     */
    @Override
    public String getLoginUserIdentity() {
        return String.valueOf(UserLogic.getInstance().getUserIdNotException());
    }

    /**
     * Opens the download page of the latest version.
     */
    @Override
    public void updateClient() {
        openUrl(CourseSetUrl.downloadPageUrl());
    }

    @Override
    public void forceUpdateClient(String url) {
        openUrl(url);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public void sendLocalBroadCast(String action) {
        sendLocalBroadCast(new Intent(action));
    }

    public void sendLocalBroadCast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Stops the push service, so a logged-out device gets no more notifications.
     */
    public void stopNotifyService() {
        PushManager.stopWork(getContext());
    }

    // -----------------
    // downloads, through truman's DownloadService
    // -----------------

    public void startDownload(int episodeId) {
        Intent intent = buildDownloadCommand(DownloadService.COMMAND_DOWNLOAD);
        intent.putExtra(DownloadService.KEY_EPISODE_ID, episodeId);
        getContext().startService(intent);
    }

    public void startDownload(Episode episode, boolean forceNotWifi) {
        Intent intent = buildDownloadCommand(DownloadService.COMMAND_DOWNLOAD);
        intent.putExtra(DownloadService.KEY_EPISODE_DETAIL, episode);
        intent.putExtra(DownloadService.KEY_FORCE_NOT_WIFI, forceNotWifi);
        getContext().startService(intent);
    }

    public void pauseDownload(int episodeId) {
        Intent intent = buildDownloadCommand(DownloadService.COMMAND_PAUSE);
        intent.putExtra(DownloadService.KEY_EPISODE_ID, episodeId);
        getContext().startService(intent);
    }

    public void deleteDownload(int episodeId) {
        Intent intent = buildDownloadCommand(DownloadService.COMMAND_DELETE);
        intent.putExtra(DownloadService.KEY_EPISODE_ID, episodeId);
        getContext().startService(intent);
    }

    /**
     * Restarts the downloads that were running, without forcing them onto a mobile network.
     */
    void resumeAllDownload() {
        Intent intent = buildDownloadCommand(DownloadService.COMMAND_RESUME_ALL);
        intent.putExtra(DownloadService.KEY_RESUME_FORCE, false);
        getContext().startService(intent);
    }

    private Intent buildDownloadCommand(String command) {
        Intent intent = new Intent(getContext(), DownloadService.class);
        intent.putExtra(DownloadService.KEY_COMMAND, command);
        return intent;
    }

    // -----------------
    // live class alarms, through truman's LiveAlarmService
    // -----------------

    public void openLiveAlarm() {
        sendLiveAlarmCommand(LiveAlarmService.COMMAND_OPEN);
    }

    public void closeLiveAlarm() {
        sendLiveAlarmCommand(LiveAlarmService.COMMAND_CLOSE);
    }

    /**
     * Syncs at most once a day, and only while the live alarm is on.
     */
    public void syncLiveAlarm() {
        PrefStore prefStore = PrefStore.getInstance();
        if (prefStore.isLiveAlarmOpen() && !prefStore.isLiveAlarmSyncToday()) {
            sendLiveAlarmCommand(LiveAlarmService.COMMAND_SYNC);
        }
    }

    private void sendLiveAlarmCommand(int command) {
        Intent intent = new Intent(getContext(), LiveAlarmService.class);
        intent.putExtra(LiveAlarmService.KEY_COMMAND, command);
        getContext().startService(intent);
    }
}
