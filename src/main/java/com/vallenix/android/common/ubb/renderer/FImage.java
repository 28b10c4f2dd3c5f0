/*
 * Holds an image id, which setImageId can replace, with a preset width and height that are fixed
 * at construction.
 */
package com.vallenix.android.common.ubb.renderer;

/**
 * [img=WxH]imageId[/img]: an image with its preset size in pixels (0 when not given).
 */
public class FImage extends FElement {

    private String imageId;
    private int presetWidth;
    private int presetHeight;

    /**
     * The sizes are stored as given; nothing here checks their range.
     */
    public FImage(String imageId, int presetWidth, int presetHeight) {
        this.imageId = imageId;
        this.presetWidth = presetWidth;
        this.presetHeight = presetHeight;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getPresetWidth() {
        return presetWidth;
    }

    public int getPresetHeight() {
        return presetHeight;
    }
}
