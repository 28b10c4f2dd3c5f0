package com.vallenix.truman.logic.download.episode;

import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.exception.NoSdcardException;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton that fetches single episode chunk files. A single-thread executor runs
 * the downloads one at a time, in request order.
 */
public class ChunkDownloadManager
{
    private static ChunkDownloadManager instance;

    /**
     * Keys of chunk downloads that are queued or running. Duplicate requests are dropped while a
     * key is here.
     */
    private ArrayList<String> downloadList = new ArrayList<String>();
    private ExecutorService executors = Executors.newSingleThreadExecutor();

    public static ChunkDownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new ChunkDownloadManager();
        }

        return instance;
    }

    private ChunkDownloadManager()
    {
    }

    /**
     * 下载指令片段到存储盘
     *
     * @param episodeId
     * @param cmdId
     * @param callback
     */
    public void downloadCmd(final int episodeId, final int cmdId, final DownloadCallback callback)
    {
        final String downloadKey = getCmdKey(episodeId, cmdId);
        // A request for a chunk that is already queued or running is dropped silently, and its
        // callback is never called.
        if (!downloadList.contains(downloadKey))
        {
            downloadList.add(downloadKey);

            executors.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String destPath = EpisodeChunkManager.getCmdChunkPath(episodeId, cmdId);
                        // Any existing file at the path counts as already downloaded. Its size and
                        // content are not checked.
                        if (!new File(destPath).exists())
                        {
                            String url = CourseUrl.episodeCmdUrl(episodeId, cmdId);
                            HttpDownloader downloader = new HttpDownloader(url, destPath);
                            downloader.download();
                        }
                    }
                    catch (NoSdcardException e)
                    {
                        e.printStackTrace();
                    }
                    catch (HttpStatusException e)
                    {
                        // The callback hears only about HTTP status failures. Missing storage and
                        // all other errors are only logged.
                        if (callback != null)
                        {
                            callback.onHttpStatusError(e.getStatusCode());
                        }
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The key is removed after every outcome, success or failure, so the same
                    // chunk can be requested again.
                    downloadList.remove(downloadKey);
                }
            });
        }
    }

    /**
     * 下载回放片段到文件
     *
     * @param episodeId
     * @param rtpId
     * @param callback
     */
    public void downloadRtp(final int episodeId, final int rtpId, final DownloadCallback callback)
    {
        final String downloadKey = getRtpKey(episodeId, rtpId);
        if (!downloadList.contains(downloadKey))
        {
            downloadList.add(downloadKey);

            executors.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String destPath = EpisodeChunkManager.getRtpChunkPath(episodeId, rtpId);
                        if (!new File(destPath).exists())
                        {
                            String url = CourseUrl.episodeRtpUrl(episodeId, rtpId);
                            HttpDownloader downloader = new HttpDownloader(url, destPath);
                            downloader.download();
                        }
                    }
                    catch (NoSdcardException e)
                    {
                        e.printStackTrace();
                    }
                    catch (HttpStatusException e)
                    {
                        if (callback != null)
                        {
                            callback.onHttpStatusError(e.getStatusCode());
                        }
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    downloadList.remove(downloadKey);
                }
            });
        }
    }

    /**
     * The type tag keeps command and playback keys apart, e.g. episode 12 chunk 3 gives "12_cmd_3"
     * versus "12_rtp_3".
     */
    private static String getCmdKey(int episodeId, int cmdId)
    {
        return episodeId + "_cmd_" + cmdId;
    }

    private static String getRtpKey(int episodeId, int rtpId)
    {
        return episodeId + "_rtp_" + rtpId;
    }

    public interface DownloadCallback
    {
        public void onHttpStatusError(int statusCode);
    }
}
