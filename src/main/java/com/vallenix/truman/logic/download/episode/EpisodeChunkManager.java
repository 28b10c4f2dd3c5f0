/*
 * Builds the storage paths for one episode's files under "<store dir>/episodes/<episodeId>" and
 * measures how much space that folder takes. Every path helper goes through getEpisodePath, which
 * throws NoSdcardException when the device reports no SD card. An instance is tied to one episode
 * id. scan adds the length of each top-level file in the folder to a running size, which getSize
 * then returns, so call scan before getSize. size is never reset, so each scan adds on top of the
 * last total.
 */
package com.vallenix.truman.logic.download.episode;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.util.L;
import com.vallenix.truman.exception.NoSdcardException;

import java.io.File;

public class EpisodeChunkManager
{
    private static final String TAG = "EpisodeChunkManager";

    private static final String CHUNK_TYPE_CMD = "cmd";
    private static final String CHUNK_TYPE_RTP = "rtp";

    public static final String DOWNLOAD_SUFFIX = "download";
    private int episodeId;
    private long size = 0;

    public EpisodeChunkManager(int episodeId)
    {
        this.episodeId = episodeId;
    }

    /**
     * 获取指令块存储路径
     *
     * @param chunkId
     * @return
     */
    public static String getCmdChunkPath(int episodeId, int chunkId) throws NoSdcardException
    {
        return String.format("%s/%s_%d", getEpisodePath(episodeId), CHUNK_TYPE_CMD, chunkId);
    }

    /**
     * 获取回放块存储路径
     *
     * @param chunkId
     * @return
     */
    public static String getRtpChunkPath(int episodeId, int chunkId) throws NoSdcardException
    {
        return String.format("%s/%s_%d", getEpisodePath(episodeId), CHUNK_TYPE_RTP, chunkId);
    }

    /**
     * 获取课程存放路径
     *
     * @param episodeId
     * @return
     */
    public static String getEpisodePath(int episodeId) throws NoSdcardException
    {
        if (!DeviceConfig.getInstance().hasSdCard())
        {
            throw new NoSdcardException();
        }
        return String.format("%s/episodes/%d", DeviceConfig.getInstance().getStoreDir(), episodeId);
    }

    public static String getKeynotePath(int episodeId) throws NoSdcardException
    {
        return String.format("%s/keynote", getEpisodePath(episodeId));
    }

    public static String getStrokePath(int episodeId, int pageNum) throws NoSdcardException
    {
        return String.format("%s/stroke_%d", getEpisodePath(episodeId), pageNum);
    }

    /**
     * Only direct entries are counted. If the folder does not exist, or is not a directory, size
     * keeps its current value and nothing is logged.
     */
    public void scan() throws NoSdcardException
    {
        File scanDir = new File(getEpisodePath(episodeId));

        if (scanDir.exists() && scanDir.isDirectory())
        {
            for (File f : scanDir.listFiles())
            {
                size += f.length();
            }

            L.d(TAG, String.format("Scan end. size:%d", size));
        }
    }

    public long getSize()
    {
        return size;
    }
}
