/*
 * Coordinates episode downloads as a process-wide singleton. It keeps a database record per
 * episode through an ORMLite DAO, with status 0 for paused, 1 for queued or downloading and 2 for
 * finished, and it keeps one EpisodeDownloader per active episode in mDownloaders. start(Episode)
 * creates the record if it is missing, then start(int) marks it 1, broadcasts "wait" and queues a
 * downloader on a single-thread executor. The downloader reports back through downloadListener,
 * which turns its events into local broadcasts and status updates. pause, delete and stopAll
 * remove downloaders from the map, so a later start is not rejected as a repeat.
 */
package com.vallenix.truman.logic.download.episode;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.util.FileUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.util.DeviceUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpisodeDownloadManager {
    private static final String TAG = "EpisodeDownloadManager";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EpisodeDownloadManager instance;
    /**
     * Keyed by episode id. An entry means the download is queued or running, and while it is
     * present any further start for that id is ignored. Entries are removed by pause, stopDownload
     * and onComplete.
     */
    private ConcurrentHashMap<Integer, EpisodeDownloader> mDownloaders = new ConcurrentHashMap<Integer, EpisodeDownloader>();
    /**
     * One thread runs one downloader at a time. The others wait in the queue, which is why start
     * broadcasts "wait" rather than "start".
     */
    private ExecutorService executors = Executors.newFixedThreadPool(1);

    private RuntimeExceptionDao<EpisodeDownloadBean, Integer> episodeDao;

    public static EpisodeDownloadManager getInstance() {
        if (instance == null) {
            instance = new EpisodeDownloadManager();
        }

        return instance;
    }

    private EpisodeDownloadManager() {
        episodeDao = DbHelper.createDao(EpisodeDownloadBean.class);
    }

    /**
     * Does not create a record. If none exists, the download still runs, but no status is stored.
     */
    public void start(int episodeId, boolean forceNotWifi) {
        if (mDownloaders.get(episodeId) != null) {
            L.w(TAG, String.format("Download %d repeated!", episodeId));
            return;
        }
        EpisodeDownloadBean record = DbHelper.queryDownload(episodeDao, episodeId);
        if (record != null) {
            record.setStatus(1);
            episodeDao.update(record);
        }

        notifyWait(episodeId);
        EpisodeDownloader downloader = new EpisodeDownloader(episodeId, forceNotWifi, downloadListener);
        mDownloaders.put(episodeId, downloader);
        L.i(TAG, String.format("%d enter executor queue.", episodeId));
        executors.execute(downloader);
    }

    /**
     * Stores the current user's id and the forceNotWifi flag, so that resumeAll and delete can
     * later filter by user.
     */
    public void start(Episode episode, boolean forceNotWifi) {
        // If the user is not logged in, error 200 is broadcast and the method returns without
        // storing a record.
        int currUid = 0;
        try {
            currUid = UserLogic.getInstance().getUserId();
        } catch (NotLoginException e) {
            e.printStackTrace();
            notifyError(episode.getId(), 200);
            return;
        }
        int episodeId = episode.getId();
        EpisodeDownloadBean record = DbHelper.queryDownload(episodeDao, episodeId);
        // When a record already exists, it keeps its stored forceNotWifi value, but the argument
        // passed here still reaches the downloader.
        if (record == null) {
            EpisodeDownloadBean episodeDownloadBean = new EpisodeDownloadBean(episodeId, 1, "", "", new Date());
            episodeDownloadBean.setEpisodeInfo(episode);
            episodeDownloadBean.setUid(currUid);
            episodeDownloadBean.setForceNotWifi(forceNotWifi);
            episodeDao.createIfNotExists(episodeDownloadBean);
            notifyAdd(episodeId);
        }
        start(episodeId, forceNotWifi);
    }

    /**
     * Unlike stopDownload, this sends no "stop" broadcast. It also sets status 0 even when no
     * downloader was active, so resumeAll will not pick the episode up again.
     */
    public void pause(int episodeId) {
        EpisodeDownloader downloader = mDownloaders.remove(episodeId);
        if (downloader != null) {
            downloader.stopDownload();
        }

        // 更新数据库记录为暂停状态
        EpisodeDownloadBean record = DbHelper.queryDownload(episodeDao, episodeId);
        if (record != null) {
            record.setStatus(0);
            episodeDao.update(record);
        }
    }

    /**
     * Always passes false for forceNotWifi, whatever the record holds.
     */
    public void resume(int episodeId) {
        start(episodeId, false);
    }

    /**
     * The downloader is stopped first, before the record is removed and the files are deleted.
     */
    public void delete(final int episodeId) {
        // 停止下载任务
        stopDownload(episodeId);

        //从数据库中删除记录
        try {
            int uid = UserLogic.getInstance().getUserId();
            DeleteBuilder<EpisodeDownloadBean, Integer> db = episodeDao.deleteBuilder();
            // Only the current user's record is deleted. When not logged in, no record is removed,
            // and the files below are kept.
            db.where().eq("uid", uid).and().eq("episodeId", episodeId);
            db.delete();
        } catch (NotLoginException e) {
            e.printStackTrace();
            return;
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        // 异步删除文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String storagePath = EpisodeChunkManager.getEpisodePath(episodeId);
                    FileUtils.delete(new File(storagePath));
                } catch (NoSdcardException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Restarts the current user's unfinished downloads, meaning those with status 1, newest first
     * ("ctime" descending). It needs a login and a network. A record restarts when force is set,
     * or when its own forceNotWifi flag is set.
     */
    public void resumeAll(boolean force) {
        if (UserLogic.getInstance().isUserLogin()) {
            DeviceConfig.getInstance().initNetworkInfo();
            // 无网络
            if (!DeviceConfig.getInstance().isNetworkAvailable()) {
                L.w(TAG, "Network is unavailable. Don't resume all.");
                return;
            }
            L.d(TAG, "resumeAll");

            // 查询出未下载完的课程列表
            List<Integer> statusList = new ArrayList<Integer>();
            statusList.add(1);

            // If the query fails or the user is not logged in, this stays empty and nothing
            // restarts.
            List<EpisodeDownloadBean> records = new ArrayList<EpisodeDownloadBean>();
            try {
                int currUid = UserLogic.getInstance().getUserId();
                records = episodeDao.queryBuilder().orderBy("ctime", false).where().eq("uid", currUid).and().in("status", statusList).query();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (NotLoginException e) {
                e.printStackTrace();
            }
            // wifi环境或者模拟器环境下无条件下载
            if (DeviceConfig.getInstance().isWifiAvailable()) {
                force = true;
            } else if (DeviceUtils.isEmulator(UniApplication.getInstance())) {
                force = true;
            }

            for (EpisodeDownloadBean record : records) {
                L.d(TAG, String.format("episodeId:%d, status:%d", record.getEpisodeId(), record.getStatus()));
                if (record.getStatus() == 1 && (force || record.isForceNotWifi())) {
                    start(record.getEpisodeId(), record.isForceNotWifi());
                }
            }
        }
    }

    /**
     * ConcurrentHashMap lets stopDownload remove entries while this loop walks the keys. Record
     * statuses are left at 1, so resumeAll can restart these downloads.
     */
    public void stopAll() {
        for (int episodeId : mDownloaders.keySet()) {
            stopDownload(episodeId);
        }
    }

    /**
     * Maps a record to a display status. It returns 0 for paused, and 1 only when a downloader is
     * in the map and reports STATUS_START. Anything else gives 3: a queued download, a status-2
     * record, or a status-1 record with no downloader.
     */
    public int getStatus(EpisodeDownloadBean downloadBean) {
        // 暂停状态
        if (downloadBean.getStatus() == 0) {
            return 0;
        } else {
            EpisodeDownloader downloader = mDownloaders.get(downloadBean.getEpisodeId());
            if (downloader != null && EpisodeDownloader.STATUS_START == downloader.getStatus()) {
                return 1;
            }
            return 3;
        }
    }

    private void updateDownloadStatus(int episodeId, int status) {
        EpisodeDownloadBean record = DbHelper.queryDownload(episodeDao, episodeId);
        if (record != null) {
            record.setStatus(status);
            episodeDao.update(record);
        }
    }

    /**
     * Sends "stop" only if a downloader was actually removed, and leaves the database record
     * unchanged.
     */
    private void stopDownload(int episodeId) {
        EpisodeDownloader downloader = mDownloaders.remove(episodeId);
        if (downloader != null) {
            downloader.stopDownload();
            sendBroadcast("action.download.stop", episodeId);
        }
    }

    public void notifyAdd(int episodeId) {
        L.d(TAG, "notifyAdd " + episodeId);
        sendBroadcast("action.download.add", episodeId);
    }

    private void notifyWait(int episodeId) {
        sendBroadcast("action.download.wait", episodeId);
    }

    /**
     * Error code 200 is the one sent by start(Episode) when nobody is logged in; other codes come
     * from the downloader.
     */
    private void notifyError(int episodeId, int errorCode) {
        L.w(TAG, String.format("sendBroadcast %s %d", "action.download.error", episodeId));
        Intent in = new Intent("action.download.error");
        in.putExtra("key.episode.id", episodeId);
        in.putExtra("key.error.code", errorCode);
        sendBroadcast(in);
    }

    private void notifyProgress(int episodeId, long downloadedBytes, long totalBytes, float speed) {
        Intent in = new Intent("action.download.progress");
        in.putExtra("key.episode.id", episodeId);
        in.putExtra("key.episode.download.downloadedBytes", downloadedBytes);
        in.putExtra("key.episode.id.totalBytes", totalBytes);
        in.putExtra("key.episode.download.speed", speed);
        sendBroadcast(in);
    }

    private void sendBroadcast(String action, int episodeId) {
        L.i(TAG, String.format("sendBroadcast %s %d", action, episodeId));
        Intent in = new Intent(action);
        in.putExtra("key.episode.id", episodeId);
        sendBroadcast(in);
    }

    private void sendBroadcast(Intent in) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(UniApplication.getInstance());
        localBroadcastManager.sendBroadcast(in);
    }


    /**
     * Receives the callbacks from each EpisodeDownloader and relays them to the database and to
     * local broadcasts.
     */
    private EpisodeDownloader.DownloadListener downloadListener = new EpisodeDownloader.DownloadListener() {
        @Override
        public void onAdd(int episodeId) {
            notifyAdd(episodeId);
        }

        @Override
        public void onStart(int episodeId) {
            sendBroadcast("action.download.start", episodeId);
        }

        @Override
        public void onComplete(int episodeId) {
            // Removing the entry frees the episode id, so a later start or resumeAll for it is not
            // rejected as repeated.
            mDownloaders.remove(episodeId);
        }

        @Override
        public void onError(int episodeId, int errorCode) {
            notifyError(episodeId, errorCode);
        }

        @Override
        public void onSuccess(int episodeId) {
            // The status is set to 2 before the broadcast, so receivers that query the database
            // see the finished state.
            updateDownloadStatus(episodeId, 2);
            sendBroadcast("action.download.success", episodeId);
        }

        @Override
        public void onProgress(int episodeId, long downloadedBytes, long totalBytes, float speed) {
            notifyProgress(episodeId, downloadedBytes, totalBytes, speed);
        }
    };

}
