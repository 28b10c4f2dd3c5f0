/*
 * Answers string keys with episode metadata or local chunk file paths. get parses the key, returns
 * the metadata for a media key whose episode id matches, and returns the path for a cmd or rtp
 * chunk when its file exists. When the file is missing it returns an empty string and starts a
 * download, so the key must be asked again later. Chunk keys whose download reported an HTTP
 * status error are remembered and answered with the overlap marker from then on.
 */
package com.vallenix.truman.engine;

import com.vallenix.android.common.util.L;
import com.vallenix.truman.data.EpisodeMeta;
import com.vallenix.truman.logic.download.episode.ChunkDownloadManager;
import com.vallenix.truman.logic.download.episode.EpisodeChunkManager;
import com.vallenix.truman.table.EpisodeDownloadBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Download cmd and rtp files for offline episode.<br>
 *
 */
public class StorageCallback {

    private static final String TAG = "StorageCallback";
    private static final String OVERLAP_KEY = "overlap";
    private static final String SPLIT_TYPE_CHAR = "_";
    private static final String SPLIT_NUM_CHAR = ":";
    private static final String RESOURCE_TYPE_MEDIA = "media";
    private static final String RESOURCE_TYPE_CMD = "cmd";
    private static final String RESOURCE_TYPE_RTP = "rtp";
    private static final String RESOURCE_TYPE_UNKOWN = "";

    /**
     * Episode whose chunk paths are looked up; cmd and rtp keys use this id, not the id inside the
     * key.
     */
    private int episodeId;
    private EpisodeDownloadBean episode;
    private EpisodeMeta episodeMeta;
    /**
     * Filled by download callbacks; a key stays here for the life of this object.
     */
    private ArrayList<String> errorKeys = new ArrayList<String>();

    public StorageCallback(int episodeId, EpisodeMeta meta) {
        this.episodeId = episodeId;
        this.episodeMeta = meta;
    }

    public String get(final String key) {
        L.d(TAG, "java get start " + key);
        String ret = "";
        if (key == null) {
            return ret;
        }

        //parse path key pattern
        String[] splits = key.split(SPLIT_NUM_CHAR);
        int chunkIndex = 0;
        int epsId = 0;
        switch (splits.length) {
            case 2:
                break;
            case 3:
                // These parses sit outside the try, so a non-numeric id or index throws
                // NumberFormatException to the caller.
                chunkIndex = Integer.valueOf(splits[2]);
                break;
            default:
                L.e(TAG, "Illegal key:" + key);
                return ret;
        }
        epsId = Integer.valueOf(splits[1]);

        String type = RESOURCE_TYPE_UNKOWN;
        // The type is the second underscore piece of the first part; with no underscore it stays
        // empty and get falls through to return an empty string.
        splits = splits[0].split(SPLIT_TYPE_CHAR);
        if (splits.length >= 2) {
            type = splits[1];
        }

        //if overlap_content, then do not query path any more.
        if ((type.equals(RESOURCE_TYPE_CMD) || type.equals(RESOURCE_TYPE_RTP)) && errorKeys.contains(key)) {
            L.w(TAG, "Bad chunk: " + key);
            ret = OVERLAP_KEY;
            return ret;
        }

        try {
            if (type.equals(RESOURCE_TYPE_MEDIA)) {
                //get media meta data
                if (this.episodeId == epsId) {
                    // A media key for another episode leaves ret empty.
                    ret = episodeMeta.getOriginalMeta();
                }
            } else if (type.equals(RESOURCE_TYPE_CMD)) {
                //get cmd content, get or download
                String path = EpisodeChunkManager.getCmdChunkPath(this.episodeId, chunkIndex);
                if (new File(path).exists()) {
                    ret = path;
                } else {
                    // Empty result means not ready yet; a later call finds the file once the
                    // download has finished.
                    ret = "";
                    ChunkDownloadManager.getInstance().downloadCmd(this.episodeId, chunkIndex,
                            new ChunkDownloadManager.DownloadCallback() {
                                @Override
                                public void onHttpStatusError(int httpStatus) {
                                    L.e(TAG, String.format("Download %s chunk error.", key));
                                    // Recording the exact key makes the next get for it return the
                                    // overlap marker instead of starting another download.
                                    errorKeys.add(key);
                                }
                            });
                }
            } else if (type.equals(RESOURCE_TYPE_RTP)) {
                //get rtp content
                String path = EpisodeChunkManager.getRtpChunkPath(this.episodeId, chunkIndex);
                if (new File(path).exists()) {
                    ret = path;
                } else {
                    ret = "";
                    ChunkDownloadManager.getInstance().downloadRtp(this.episodeId, chunkIndex,
                            new ChunkDownloadManager.DownloadCallback() {
                                @Override
                                public void onHttpStatusError(int httpStatus) {
                                    L.e(TAG, String.format("Download %s chunk error.", key));
                                    errorKeys.add(key);
                                }
                            });
                }
            }
        } catch (Exception e) {
            // Any failure here is printed and ret keeps whatever value it had at that point.
            e.printStackTrace();
        }
        L.d(TAG, "java get return " + ret);
        return ret;
    }
}
