/*
 * Builds course-specific endpoint URLs under TrumanUrl's root. Most builders take a course id and
 * insert the path segment that CourseLogic.id2prefix returns for it after /android. keynoteUrl
 * uses the CDN root instead of the main root. The media, keynote-meta and stroke-page builders
 * pass the fixed course id 100, and the two comment builders use a fixed /android/sydw prefix with
 * no lookup.
 */
package com.vallenix.truman.constant;

import com.vallenix.truman.logic.CourseLogic;

public class CourseUrl {
    private static String getPrefix(int cId) {
        return TrumanUrl.getRootUrl() + "/android/" + CourseLogic.getInstance().id2prefix(cId);
    }

    /**
     * Skips the CourseLogic lookup, so its result depends only on the current main host.
     */
    private static String getPrefix() {
        return TrumanUrl.getRootUrl() + "/android/sydw";
    }

    private static String getCdnPrefix(int cId) {
        return TrumanUrl.getCdnRootUrl() + "/android/" + CourseLogic.getInstance().id2prefix(cId);
    }

    public static String episodeUrl(int cId, int episodeId) {
        return getPrefix(cId) + "/episodes/" + episodeId;
    }

    public static String episodeListUrl(int cId) {
        return getPrefix(cId) + "/episodes/list";
    }

    public static String episodeMetaUrl(int cId, int episodeId) {
        return getPrefix(cId) + "/episodes/" + episodeId + "/downloads/meta";
    }

    public static String myLectureListUrl(int cId) {
        return getPrefix(cId) + "/lectures/my";
    }

    /**
     * Served from the CDN root, so this URL follows TrumanUrl's CDN host rather than the main
     * host.
     */
    public static String keynoteUrl(int cId, int keynoteId) {
        return getCdnPrefix(cId) + "/keynotes/" + keynoteId;
    }

    public static String strokeUrl(int cId) {
        return getPrefix(cId) + "/strokes";
    }

    public static String messageUrl(int cId) {
        return getPrefix(cId) + "/messages/latest";
    }

    public static String episodeCommentUrl(int cId, int episodeId) {
        return getPrefix(cId) + "/episodes/" + episodeId + "/comments";
    }

    private static String episodeMediaUrl(int episodeId) {
        return String.format("%s/episodes/%d/downloads/media", getPrefix(100), episodeId);
    }

    /**
     * Example: episodeCmdUrl(7, 3) gives <prefix for
     * 100>/episodes/7/downloads/media?type=cmd&chunkId=3. episodeRtpUrl differs only by type=rtp.
     */
    public static String episodeCmdUrl(int episodeId, int chunkId) {
        return String.format("%s?type=cmd&chunkId=%d", episodeMediaUrl(episodeId), chunkId);
    }

    public static String episodeRtpUrl(int episodeId, int chunkId) {
        return String.format("%s?type=rtp&chunkId=%d", episodeMediaUrl(episodeId), chunkId);
    }

    public static String keynoteMetaUrl(int episodeId) {
        return String.format("%s/keynotes?episodeId=%d", getPrefix(100), episodeId);
    }

    /**
     * Adds the query to strokeUrl(100). For example, (7, 2, 4) gives
     * .../strokes?episodeId=7&keynoteId=2&pageNum=4.
     */
    public static String strokePageUrl(int episodeId, int keynoteId, int pageNum) {
        return String.format("%s?episodeId=%d&keynoteId=%d&pageNum=%d", strokeUrl(100), episodeId, keynoteId, pageNum);
    }
    
    public static String commentMineUrl(int episodeId) {
        return String.format("%s/episodes/%d/comments/my", getPrefix(), episodeId);
    }
    
    public static String commentListUrl(int episodeId) {
        return String.format("%s/episodes/%d/comments", getPrefix(), episodeId);
    }
}
