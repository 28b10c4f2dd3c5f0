/*
 * Builds square CDN image URLs at 160 or 100 pixels per side for a given image key.
 */
package com.vallenix.truman.constant;

public class ImageUrl {
    private static final int SMALL_SIZE = 100;
    private static final int NORAML_SIZE = 160;

    public static String getNormalImageUrl(String cdn) {
        return String.format("%s/api/images/%s?width=%d&height=%d", TrumanUrl.getCdnRootUrl(), cdn, NORAML_SIZE, NORAML_SIZE);
    }

    /**
     * Example: "abc" gives <cdn root>/api/images/abc?width=100&height=100. The key is inserted
     * without encoding.
     */
    public static String getSmallImageUrl(String cdn) {
        return String.format("%s/api/images/%s?width=%d&height=%d", TrumanUrl.getCdnRootUrl(), cdn, SMALL_SIZE, SMALL_SIZE);
    }
}
