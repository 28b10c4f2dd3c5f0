/*
 * Describes one episode's recorded data, including start time, duration, chunk counts, keynote,
 * page count, offline size and data version, and is built from JSON through valueOf.
 * getOfflineSizeBytes turns the megabyte-scale offlineSize into bytes on first need and caches the
 * result in offlineSizeBytes.
 */
package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.json.JsonMapper;

public class EpisodeMeta extends BaseData {
    private int id;
    private String originalMeta;
    private long startTimeMs;
    private long durationMs;
    private int cmdChunkCount;
    private int rtpChunkCount;
    private int keynoteId;
    private int pageCount;
    private float offlineSize;
    private int dataVersion;
    /**
     * Byte-count cache; 0 means not yet computed, and getOfflineSizeBytes fills it.
     */
    private long offlineSizeBytes = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOriginalMeta() {
        return originalMeta;
    }

    public void setOriginalMeta(String originalMeta) {
        this.originalMeta = originalMeta;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getCmdChunkCount() {
        return cmdChunkCount;
    }

    public void setCmdChunkCount(int cmdChunkCount) {
        this.cmdChunkCount = cmdChunkCount;
    }

    public int getRtpChunkCount() {
        return rtpChunkCount;
    }

    public void setRtpChunkCount(int rtpChunkCount) {
        this.rtpChunkCount = rtpChunkCount;
    }

    public int getKeynoteId() {
        return keynoteId;
    }

    public void setKeynoteId(int keynoteId) {
        this.keynoteId = keynoteId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public float getOfflineSize() {
        return offlineSize;
    }

    public void setOfflineSize(float offlineSize) {
        this.offlineSize = offlineSize;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public long getOfflineSizeBytes() {
        // Recomputes whenever the cache is zero or negative. For example, offlineSize 1.5 gives
        // 1.5 × 1024 × 1024 = 1572864 bytes. The multiplication runs in float before the cast to
        // long. A size of 0 is recomputed on every call, and changing offlineSize after the cache
        // is filled does not refresh it.
        if (offlineSizeBytes <= 0)
            offlineSizeBytes = (long)(offlineSize * 1024 * 1024);
        return offlineSizeBytes;
    }
    
    /**
     * Returns whatever the shared JsonMapper deserializer builds for the EpisodeMeta class from
     * the given text.
     */
    public static EpisodeMeta valueOf(String json) {
        return JsonMapper.getDeserializer().fromJson(json, EpisodeMeta.class);
    }
}
