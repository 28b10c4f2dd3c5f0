/*
 * Holds the content for one share action: text, title, description, a shared id and four URLs
 * (share, thumbnail, jump and image), each with a plain getter and setter.
 */
package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

public class ShareInfo extends BaseData {
    /**
     * Share-type codes; they are not declared in numeric order and they leave gaps at 4 and from 6
     * to 9, so a new code must avoid the five values already used.
     */
    public static final int USER_REPORT = 1;
    public static final int QUICK_REPORT = 3;
    public static final int PAPER_REPORT = 2;
    public static final int RANK_REPORT = 5;
    public static final int QUESTION = 10;


    /**
     * Every field starts null and is returned unchanged by its getter, so callers must handle
     * missing text or URLs themselves.
     */
    private String text;
    private String title;
    private String description;
    private String sharedId;
    private String shareUrl;
    private String thumbUrl;
    private String jumpUrl;
    private String imageUrl;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSharedId() {
        return sharedId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
