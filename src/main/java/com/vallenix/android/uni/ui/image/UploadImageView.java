/*
 * A thumbnail that fills its frame with an image and pins a status line to the bottom edge; the
 * line stays hidden until an upload starts. The uri and imageId fields come from the two render
 * methods, and setUploaded overwrites imageId with the id the server returns. UploadImageManager
 * drives the uploading and uploadFailed flags through the package-private setters: setUploading
 * turns the first on and the second off, and setUploaded and setUploadFailed end the upload.
 */
package com.vallenix.android.uni.ui.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.ui.AsyncImageView;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity.ImageGalleryItem;
import com.vallenix.android.uni.constant.ApeUrl;

/**
 * Thumbnail of an image to upload: the picked local image (uri) or an uploaded one (imageId), with
 * a line over it while the upload runs or after it failed.
 */
public class UploadImageView extends FrameLayout {

    private AsyncImageView imageView;
    private TextView statusView;

    private String uri;
    private String imageId;
    private boolean uploading;
    private boolean uploadFailed;

    public UploadImageView(Context context) {
        super(context);
        init(context);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call init, so the two child views exist however the view is created.
     */
    private void init(Context context) {
        imageView = new AsyncImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        // A semi-transparent black band behind white text keeps the status readable over any
        // image.
        statusView.setBackgroundColor(0x99000000);
        statusView.setTextColor(0xFFFFFFFF);
        statusView.setTextSize(12);
        statusView.setVisibility(View.GONE);
        // WRAP_CONTENT height with bottom gravity makes the status a strip across the lower edge
        // of the thumbnail.
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * A picked image, loaded at width x height.
     */
    public void renderWithUri(String uri, int width, int height) {
        this.uri = uri;
        // A newly picked image has no server id until its upload succeeds.
        this.imageId = null;
        imageView.loadFromLocalStorage(Uri.parse(uri), width, height, false, R.drawable.blank_image);
    }

    /**
     * An image coming back from the gallery: shown from its uri when it has one, else from the
     * server by its id.
     */
    public void render(ImageGalleryItem item, int width, int height) {
        this.uri = item.getUri();
        this.imageId = item.getImageId();
        // isEmpty treats both null and "" as no uri, so the image is then loaded from the image
        // base URL plus "/" plus its id.
        if (!TextUtils.isEmpty(uri)) {
            imageView.loadFromLocalStorage(Uri.parse(uri), width, height, false, R.drawable.blank_image);
        } else {
            imageView.loadFromRemoteUrl(ApeUrl.getImageUrl() + "/" + imageId, R.drawable.blank_image);
        }
    }

    public String getUri() {
        return uri;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isUploading() {
        return uploading;
    }

    public boolean isUploadFailed() {
        return uploadFailed;
    }

    void setUploading() {
        uploading = true;
        // Clearing the failed flag keeps reUploadFailedImages from picking this view again while
        // its retry is running.
        uploadFailed = false;
        statusView.setText("上传中");
        statusView.setVisibility(VISIBLE);
    }

    void setUploaded(String imageId) {
        // uploadFailed is already false here, because setUploading cleared it.
        this.imageId = imageId;
        uploading = false;
        statusView.setVisibility(GONE);
    }

    void setUploadFailed() {
        uploading = false;
        uploadFailed = true;
        statusView.setText("上传失败");
        statusView.setVisibility(VISIBLE);
    }
}
