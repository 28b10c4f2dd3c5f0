/*
 * Downloads one episode's offline files on a worker thread. run uses the stored download record or
 * fetches and saves a new one, stores the episode's student names page by page, then fetches the
 * command chunks, the rtp chunks, the keynote and one stroke file per keynote page into the
 * episode directory. Each file goes through downloadTrunk, which skips files already on disk, so a
 * later run resumes where an earlier one stopped. stopDownload may be called from another thread:
 * it sets the volatile flag that run checks between files and stops the current HttpDownloader.
 * Byte counts from every HttpDownloader flow into one SpeedWatcher, which adds the bytes found on
 * disk at the start and reports to the DownloadListener.
 */
package com.vallenix.truman.logic.download.episode;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.FileUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.truman.api.EpisodeStudentsList;
import com.vallenix.truman.api.GetEpisodeApi;
import com.vallenix.truman.api.GetEpisodeMetaApi;
import com.vallenix.truman.api.KeynotesMetaApi;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.EpisodeMeta;
import com.vallenix.truman.data.EpisodeUserNames;
import com.vallenix.truman.data.KeynoteMeta;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.table.UserNameBean;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 课程离线文件下载处理器。
 *
 */
public class EpisodeDownloader implements Runnable
{
    private static final String TAG = "EpisodeDownloader";

    // 下载状态。
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_START = 2;

    // 下载错误状态码。
    public static final int DOWNLOAD_IO_ERROR = 100;
    /**
     * Codes passed to DownloadListener.onError; LOAD_EPISODE_ERROR means no usable record could be
     * obtained, DOWNLOAD_IO_ERROR means a file step threw.
     */
    public static final int DOWNLOAD_NOT_LOGIN_ERROR = 200;
    public static final int LOAD_EPISODE_ERROR = 900;

    private int episodeId;

    /**
     * Used to look up the episode's record and to save the flag that marks student names as
     * stored.
     */
    private RuntimeExceptionDao<EpisodeDownloadBean, Integer> episodeDao;

    /**
     * Set in run before any file is fetched; SpeedWatcher.watch reads its meta, so watch must not
     * be called before it is set.
     */
    private EpisodeDownloadBean episodeDownloadBean;

    /**
     * Replaced for every file in downloadTrunk, so stopDownload reaches only the file in progress.
     */
    private HttpDownloader downloader;

    /**
     * Bytes already in the episode directory when the file phase starts; added to each progress
     * report so a resumed download does not restart at zero.
     */
    private long initDownloadBytes;
    private SpeedWatcher speedWatcher;

    private DownloadListener listener;

    /**
     * Volatile so a write from stopDownload on another thread is seen by the run thread.
     */
    private volatile boolean stop = false;

    /**
     * Stays STATUS_WAIT until run passes its first stop check.
     */
    private int status = STATUS_WAIT;

    /**
     * Only stored on a record that loadEpisodeInfo creates; an existing record keeps its own
     * value.
     */
    private boolean forceNotWifi;

    /**
     * Leaves listener null, so every notify call only logs, and forceNotWifi stays false.
     */
    public EpisodeDownloader(int episodeId)
    {
        this.episodeId = episodeId;
        this.episodeDao = DbHelper.createDao(EpisodeDownloadBean.class);
        this.speedWatcher = new SpeedWatcher();
    }

    public EpisodeDownloader(int episodeId, boolean forceNotWifi, DownloadListener listener)
    {
        this.episodeId = episodeId;
        this.forceNotWifi = forceNotWifi;
        this.episodeDao = DbHelper.createDao(EpisodeDownloadBean.class);
        this.speedWatcher = new SpeedWatcher();
        this.listener = listener;
    }

    /**
     * The flag is set first so the next check in run sees it even when no file is in progress. A
     * stopped HttpDownloader returns CANCEL instead of throwing, so downloadTrunk returns normally
     * and the next check ends the run with onComplete only.
     */
    public void stopDownload()
    {
        stop = true;
        if (downloader != null)
        {
            downloader.stop();
        }
    }

    public int getStatus()
    {
        return status;
    }

    @Override
    public void run()
    {
        L.d(TAG, String.format("episodeId: %s run STATUS_START", episodeId));
        // Paused or deleted while waiting in the queue: it does not run, so its record is left
        // as the pause or delete left it.
        if (stop)
        {
            notifyCompete();
            return;
        }
        status = STATUS_START;

        // A stored row is reused only if it already has episode and keynote meta. A fetch that returns null
        // ends the run with LOAD_EPISODE_ERROR; if the fetch throws, the stored row is kept as it
        // is.
        episodeDownloadBean = DbHelper.queryDownload(episodeDao, episodeId);
        if (episodeDownloadBean == null || episodeDownloadBean.getMetaObj() == null
                || episodeDownloadBean.getKeynoteMetaInfo() == null)
        {
            try
            {
                episodeDownloadBean = loadEpisodeInfo(episodeId);
            } catch (RequestAbortedException e)
            {
                e.printStackTrace();
            } catch (ApiException e)
            {
                e.printStackTrace();
            } catch (NotLoginException e)
            {
                e.printStackTrace();
            }
        }

        if (episodeDownloadBean == null)
        {
            // notifyError also sends onComplete; onStart is never sent on this path.
            notifyError(LOAD_EPISODE_ERROR);
            L.e(TAG, "Load episode " + episodeId + " error");
            return;
        }

        notifyStart();

        // 如果没下载过用户信息就下载用户信息。
        if (!episodeDownloadBean.isDownloadUserInfo())
        {
            // Failures while storing names are caught inside downloadUserInfos, so the files are
            // still fetched; the record is marked only after a complete pass, so an unfinished
            // pass is repeated on the next run.
            downloadUserInfos(this.episodeId);
        }

        try
        {
            String episodesDir = EpisodeChunkManager.getEpisodePath(episodeId);
            // The directory must exist before the scan below measures what is already stored.
            FileUtils.mkdirIfNeed(new File(episodesDir));

            EpisodeMeta meta = episodeDownloadBean.getMetaObj();
            EpisodeChunkManager chunkManager = new EpisodeChunkManager(episodeId);
            chunkManager.scan();
            // Worked number: with 3 MB already on disk, the first progress report starts at 3 MB
            // plus the bytes just read.
            this.initDownloadBytes = chunkManager.getSize();
            // Resets the per-run byte count and start time, and reads the total size from the
            // record.
            this.speedWatcher.watch();

            int chunkId;
            // 下载 cmd。
            for (chunkId = 0; chunkId < meta.getCmdChunkCount(); chunkId++)
            {
                if (stop)
                {
                    notifyCompete();
                    return;
                }

                String destPath = EpisodeChunkManager.getCmdChunkPath(episodeId, chunkId);
                downloadTrunk(CourseUrl.episodeCmdUrl(episodeId, chunkId), destPath);
            }

            // 下载 rtp。
            for (chunkId = 0; chunkId < meta.getRtpChunkCount(); chunkId++)
            {
                if (stop)
                {
                    notifyCompete();
                    return;
                }

                String destPath = EpisodeChunkManager.getRtpChunkPath(episodeId, chunkId);
                downloadTrunk(CourseUrl.episodeRtpUrl(episodeId, chunkId), destPath);
            }

            // 下载 keynote。
            KeynoteMeta keynoteMeta = episodeDownloadBean.getKeynoteMetaInfo();
            // The keynote is fetched without a stop check before it.
            int keynoteId = keynoteMeta.getId();
            String destPath = EpisodeChunkManager.getKeynotePath(episodeId);
            downloadTrunk(CourseUrl.keynoteUrl(100, keynoteId), destPath);

            // 下载 stroke。
            for (int pageNum = 0; pageNum < keynoteMeta.getPageCount(); pageNum++)
            {
                if (stop)
                {
                    notifyCompete();
                    return;
                }

                destPath = EpisodeChunkManager.getStrokePath(episodeId, pageNum);
                downloadTrunk(CourseUrl.strokePageUrl(episodeId, keynoteId, pageNum), destPath);
            }

            // A stop during the last file returns CANCEL rather than throwing, so without this
            // check run would report success with that file missing.
            if (stop)
            {
                notifyCompete();
                return;
            }

            // notifySuccess sends onSuccess and then onComplete.
            notifySuccess();
            return;
        } catch (NoSdcardException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            // Any failure in the file phase, such as an HttpStatusException other than 404, lands
            // here; files finished before it stay on disk for the next run.
            e.printStackTrace();
        }

        // 记录下载错误状态码。
        notifyError(DOWNLOAD_IO_ERROR);
    }

    /**
     * Requests names 5000 at a time and writes each page to the database; a page shorter than 5000
     * is taken as the last. Worked example: 12000 names are read at offsets 0, 5000 and 10000, and
     * the third page of 2000 marks the record. A total of exactly 10000 needs a third request
     * whose page is empty. A null reply, a stop or a caught exception returns without marking.
     */
    private void downloadUserInfos(int episodeId)
    {
        int start = 0;
        final int pageSize = 5000;
        try
        {
            while (!stop)
            {
                final EpisodeUserNames userNames = new EpisodeStudentsList(episodeId, start, pageSize)
                        .syncCall(UniRuntime.getInstance().getCurrentActivity());
                if (userNames == null || userNames.getDatas() == null)
                {
                    return;
                }
                final RuntimeExceptionDao<UserNameBean, Integer> userNameDao = DbHelper.createDao(UserNameBean.class);
                // Writes the whole page in one ORMLite batch; createOrUpdate overwrites names
                // stored by an earlier run instead of adding them again.
                userNameDao.callBatchTasks(new Callable<Object>()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        for (UserNameBean userNameBean : userNames.getDatas())
                        {
                            userNameDao.createOrUpdate(userNameBean);
                        }
                        return null;
                    }
                });
                if (userNames.getDatas().size() < pageSize)
                {
                    episodeDownloadBean.setIsDownloadUserinfo(1);
                    episodeDao.update(episodeDownloadBean);
                    return;
                }
                start += pageSize;
                Thread.sleep(50);
            }
        } catch (ApiException e)
        {
            e.printStackTrace();
        } catch (RequestAbortedException e)
        {
            e.printStackTrace();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the record and returns it if it has keynote meta. Otherwise it fetches the episode,
     * its meta and its keynote meta in that order, returning null as soon as any reply is null or
     * the episode status is not 3. On success it builds a new record in STATUS_WAIT for the
     * current user and saves it with createOrUpdate, which replaces a stored row for the same key.
     */
    private EpisodeDownloadBean loadEpisodeInfo(int episodeId)
            throws RequestAbortedException, ApiException, NotLoginException
    {
        EpisodeDownloadBean episodeDownloadBean = DbHelper.queryDownload(episodeDao, episodeId);
        if (episodeDownloadBean == null || episodeDownloadBean.getKeynoteMetaInfo() == null)
        {
            int currUid = UserLogic.getInstance().getUserId();

            Episode episode = new GetEpisodeApi(100, episodeId)
                    .syncCall(UniRuntime.getInstance().getCurrentActivity());
            if (episode == null || 3 != episode.getStatus())
            {
                return null;
            }

            EpisodeMeta episodeMeta =
                    new GetEpisodeMetaApi(episodeId).syncCall(UniRuntime.getInstance().getCurrentActivity());
            if (episodeMeta == null)
            {
                return null;
            }

            // The offline size is copied from the meta into the episode detail before the detail
            // is stored.
            episode.setOfflineSize(episodeMeta.getOfflineSize());

            KeynoteMeta keynoteMeta =
                    new KeynotesMetaApi(episodeId).syncCall(UniRuntime.getInstance().getCurrentActivity());
            if (keynoteMeta == null)
            {
                return null;
            }

            episodeDownloadBean = new EpisodeDownloadBean();
            episodeDownloadBean.setUid(currUid);
            episodeDownloadBean.setEpisodeId(episodeId);
            episodeDownloadBean.setForceNotWifi(forceNotWifi);
            episodeDownloadBean.setStatus(STATUS_WAIT);
            episodeDownloadBean.setCtime(new Date());
            episodeDownloadBean.setDetail(episode);
            episodeDownloadBean.setMeta(episodeMeta);
            episodeDownloadBean.setKeynoteMetaInfo(keynoteMeta);

            episodeDao.createOrUpdate(episodeDownloadBean);
        }

        return episodeDownloadBean;
    }

    /**
     * Each file goes through this method, so a run after a stop skips every finished file and
     * fetches the rest.
     */
    private void downloadTrunk(String url, String destPath) throws Exception
    {
        // 已经下载过了就忽略。
        if (new File(destPath).exists())
        {
            return;
        }

        // Shares the one speedWatcher so every file adds to the same running total.
        downloader = new HttpDownloader(url, destPath, speedWatcher);
        try
        {
            // The returned code is not checked here; a CANCEL is handled by the stop checks in
            // run.
            downloader.download();
        } catch (HttpStatusException e)
        {
            // 服务器返回 404 时容许缺失。
            if (e.getStatusCode() != 404)
            {
                // Any other status propagates to run and ends the run with DOWNLOAD_IO_ERROR;
                // after a 404 the file stays absent, so the next run requests it again.
                throw e;
            }
        }
    }

    private void notifyAdd()
    {
        L.d(TAG, "notifyAdd " + episodeId);
        if (listener != null)
        {
            listener.onAdd(episodeId);
        }
    }

    private void notifyStart()
    {
        L.d(TAG, "notifyStart " + episodeId);
        if (listener != null)
        {
            listener.onStart(episodeId);
        }
    }

    /**
     * The last callback on the stop, success and error paths, sent after onSuccess or onError.
     */
    private void notifyCompete()
    {
        if (listener != null)
        {
            listener.onComplete(episodeId);
        }
    }

    private void notifySuccess()
    {
        L.d(TAG, "notifySuccess " + episodeId);
        if (listener != null)
        {
            listener.onSuccess(episodeId);
        }

        notifyCompete();
    }

    private void notifyError(int errorCode)
    {
        L.e(TAG, "Download " + episodeId + " error " + errorCode);
        if (listener != null)
        {
            listener.onError(episodeId, errorCode);
        }

        notifyCompete();
    }

    /**
     * Called from SpeedWatcher as each buffer is read; downloads are synchronous, so this runs on
     * the run thread.
     */
    private void notifyProgress(long downloadedBytes, long totalBytes, float speed)
    {
        if (listener != null)
        {
            listener.onProgress(episodeId, downloadedBytes, totalBytes, speed);
        }
    }

    /**
     * 下载状态。
     *
     */
    public static interface DownloadListener
    {
        public void onAdd(int episodeId);

        public void onStart(int episodeId);

        /**
         * 返回当前下载进度与下载速度。
         *
         * @param episodeId
         * @param downloadedLen 已下载总字节数。
         * @param totalLen      全部字节数。
         * @param speed         下载速度（字节/秒）。
         */
        public void onProgress(int episodeId, long downloadedLen, long totalLen, float speed);

        public void onSuccess(int episodeId);

        public void onError(int episodeId, int error);

        /**
         * Sent after onSuccess or onError, and alone when the run stops early.
         */
        public void onComplete(int episodeId);
    }

    /**
     * 下载速度检测器，供统一下载状态使用。
     *
     */
    class SpeedWatcher implements HttpDownloader.DownloadListener
    {
        long startTime = 0;
        long totalBytes;
        /**
         * Counts only bytes read in this run; bytes already on disk are added through
         * initDownloadBytes and are left out of the speed.
         */
        long downloadedBytes = 0;

        public void watch()
        {
            startTime = System.currentTimeMillis();
            downloadedBytes = 0;
            // The denominator of every progress report: the episode's offline size plus the
            // keynote length.
            totalBytes = episodeDownloadBean.getMetaObj().getOfflineSizeBytes()
                    + episodeDownloadBean.getKeynoteMetaInfo().getLength();
        }

        @Override
        public void onProgress(long readBytes, long downloadedBytes, long totalBytes)
        {
            // One instance is shared by every HttpDownloader of the run, so this sums reads across
            // all files; an end-of-stream call passes -1 as readBytes, which adds nothing.
            this.downloadedBytes += Math.max(readBytes, 0);
            long elapseTime = System.currentTimeMillis() - startTime;
            float speed = 0;
            if (elapseTime > 0)
            {
                // Long division happens before the value becomes a float, so the fraction is lost:
                // 1000 bytes in 300 ms gives 1000000 / 300 = 3333.
                speed = this.downloadedBytes * 1000 / elapseTime;
            }
            notifyProgress(initDownloadBytes + this.downloadedBytes, this.totalBytes, speed);
        }
    }
}
