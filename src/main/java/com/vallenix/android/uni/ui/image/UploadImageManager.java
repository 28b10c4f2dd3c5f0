/*
 * Shows a row of image thumbnails inside the given LinearLayout and uploads each picked image to
 * uploadUrl. newImageView adds a thumbnail to both the container and the images list, and every
 * later loop (tap, anyImageUploading, reUploadFailedImages, size, getImage) reads that list; clear
 * empties both together. uploadImage marks the view as uploading, tells the delegate, streams the
 * image from the view's content uri, and then stores the returned id in the view or marks it
 * failed. The delegate hears onUploadStart once for each attempt and onUploadFinish from the api's
 * onFinish, or directly when the image cannot be opened.
 */
package com.vallenix.android.uni.ui.image;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsMultipartApi;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity.ImageGalleryData;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity.ImageGalleryItem;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.util.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of images attached to a form, in a row, and their uploads. An upload is
 * POST uploadUrl, multipart with the image in part "image" → JSON {"id": "<image id>"}.
 * A tap on a thumbnail opens the images in the gallery, where they can be deleted; the
 * activity gets what is left back under request code 11.
 */
public class UploadImageManager {

    private BaseActivity activity;
    private LinearLayout container;
    private String uploadUrl;
    private UploadImageManagerDelegate delegate;
    /**
     * Thumbnails in the order they were added, which is also the order the gallery receives them.
     */
    private List<UploadImageView> images = new ArrayList<UploadImageView>();

    public UploadImageManager(BaseActivity activity, LinearLayout container, String uploadUrl) {
        this.activity = activity;
        this.container = container;
        this.uploadUrl = uploadUrl;
    }

    /**
     * Side of a thumbnail in pixels.
     */
    public static int imageWidth() {
        return UIUtils.dip2pix(64);
    }

    public void setDelegate(UploadImageManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The thumbnail is shown and tracked right away but holds no image yet; the caller renders it
     * and may then pass it to uploadImage.
     */
    public UploadImageView newImageView(int width, int height) {
        UploadImageView view = new UploadImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // An 8dp gap separates each thumbnail from the next one.
        params.rightMargin = UIUtils.dip2pix(8);
        container.addView(view, params);
        images.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item list is built at tap time, so it holds every current thumbnail, not
                // only the one tapped.
                List<ImageGalleryItem> items = new ArrayList<ImageGalleryItem>();
                for (UploadImageView image : images) {
                    items.add(new ImageGalleryItem(image.getUri(), image.getImageId()));
                }
                ActivityUtils.toImageGallery(activity, new ImageGalleryData(items), false, true, false);
            }
        });
        return view;
    }

    /**
     * The view needs a uri set by renderWithUri or render, because it is parsed to open the image
     * stream.
     */
    public void uploadImage(final UploadImageView view) {
        view.setUploading();
        if (delegate != null) {
            delegate.onUploadStart();
        }
        // The form has no fields, so the image stream added below is the only content sent.
        AbsMultipartApi<String> api = new AbsMultipartApi<String>(uploadUrl, FbEmptyConst.EMPTY_FORM_INSTANCE) {
            @Override
            protected String decodeResponse(String response) throws DecodeResponseException {
                try {
                    // A body {"id": "abc"} yields "abc"; a body that is not JSON or has no "id"
                    // becomes a DecodeResponseException.
                    return new JSONObject(response).getString("id");
                } catch (JSONException e) {
                    throw new DecodeResponseException(e);
                }
            }

            @Override
            protected void onSuccess(String imageId) {
                view.setUploaded(imageId);
            }

            @Override
            protected void onFailed(ApiException exception) {
                // The base class handles the failure first, then the thumbnail shows its failed
                // line.
                super.onFailed(exception);
                view.setUploadFailed();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Pairs with the onUploadStart sent in uploadImage.
                if (delegate != null) {
                    delegate.onUploadFinish();
                }
            }

            @Override
            protected String apiName() {
                return "UploadImageApi";
            }
        };
        try {
            // openInputStream throws FileNotFoundException when the content uri can no longer be
            // opened.
            api.addStream("image", activity.getContentResolver().openInputStream(Uri.parse(view.getUri())));
        } catch (FileNotFoundException e) {
            // No request is made here, so the failed state and onUploadFinish are set by hand to
            // keep start and finish paired.
            view.setUploadFailed();
            if (delegate != null) {
                delegate.onUploadFinish();
            }
            return;
        }
        api.call(activity);
    }

    /**
     * Returns false when there are no thumbnails.
     */
    public boolean anyImageUploading() {
        for (UploadImageView image : images) {
            if (image.isUploading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each failed thumbnail gets a new attempt, and each attempt sends its own onUploadStart to
     * the delegate.
     */
    public void reUploadFailedImages() {
        for (UploadImageView image : images) {
            if (image.isUploadFailed()) {
                uploadImage(image);
            }
        }
    }

    /**
     * Views and list are cleared together so that size and getImage still match what is shown.
     */
    public void clear() {
        container.removeAllViews();
        images.clear();
    }

    public int size() {
        return images.size();
    }

    public UploadImageView getImage(int index) {
        return images.get(index);
    }

    /**
     * Delegate of the upload state; delegate() registers it with a manager.
     */
    public static abstract class UploadImageManagerDelegate {
        /**
         * Only one delegate is kept, so registering another one replaces this one.
         */
        public void delegate(UploadImageManager manager) {
            manager.setDelegate(this);
        }

        /**
         * Called before each request, including retries from reUploadFailedImages.
         */
        public abstract void onUploadStart();

        public abstract void onUploadFinish();
    }
}
