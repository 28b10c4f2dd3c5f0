/*
 * Lets the user page through a list of images, rotate, delete or save the one on screen, and
 * returns the list that is left. onCreate builds the ImageGalleryData from the intent and wires
 * the buttons. Each button that moves or removes an image changes the shared index and calls
 * render, which redraws the title, the button states and the image for data.getItem(index). finish
 * writes the remaining items back as JSON in the result.
 */
package com.vallenix.android.uni.activity.addon;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.ui.AsyncImageView;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.ui.bar.BackBar;

import java.util.Collections;
import java.util.List;

/**
 * Shows the images of "image_gallery_data" one at a time. "rotatable", "deletable" and "savable"
 * turn on the rotate, delete and save buttons. On leaving, the remaining images go back to the
 * caller as "image_gallery_data".
 */
public class ImageGalleryActivity extends BaseActivity {
    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.image)
    private AsyncImageView imageView;
    @ViewId(R.id.btn_prev)
    private View prevButton;
    @ViewId(R.id.btn_next)
    private View nextButton;
    @ViewId(R.id.btn_rotate)
    private View rotateButton;
    @ViewId(R.id.btn_delete)
    private View deleteButton;
    @ViewId(R.id.btn_save)
    private View saveButton;

    private ImageGalleryData data;
    /**
     * Position of the shown image. The prev and next buttons are enabled only within 0 to count
     * minus one, so render always gets a valid index.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // the app's image screen (getImageActivityClass) is started with one "url" instead
            String url = getIntent().getStringExtra("url");
            // A "url" extra takes precedence over "image_gallery_data" and becomes a one-item
            // gallery with no image id.
            data = url != null ? new ImageGalleryData(Collections.singletonList(new ImageGalleryItem(url, null)))
                    : JsonMapper.parseJsonObject(getIntent().getStringExtra("image_gallery_data"), ImageGalleryData.class);
        } catch (JsonException e) {
            // Calls the base finish, not this class's override, and returns before any view is
            // wired; data was never assigned, so no result is set.
            super.finish();
            return;
        }
        rotateButton.setVisibility(getIntent().getBooleanExtra("rotatable", false) ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(getIntent().getBooleanExtra("deletable", false) ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(getIntent().getBooleanExtra("savable", false) ? View.VISIBLE : View.GONE);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index--;
                render();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                render();
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the image a quarter each tap and wraps around: 270 plus 90 gives 0. render
                // resets the rotation to 0 for each new image.
                imageView.setRotation((imageView.getRotation() + 90) % 360);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.items.remove(index);
                if (data.getCount() == 0) {
                    // When the last image is gone, the activity closes and hands back an empty
                    // list.
                    finish();
                } else {
                    // Keeps the index in range after a removal: with 3 images and index 2 deleted,
                    // the count becomes 2 and the index moves to 1. Deleting a middle image leaves
                    // the index on the image that followed it.
                    index = Math.min(index, data.getCount() - 1);
                    render();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        render();
    }

    private void render() {
        ImageGalleryItem item = data.getItem(index);
        // The title is the one-based position over the total, so index 1 of 5 reads 2/5.
        titleBar.setTitle((index + 1) + "/" + data.getCount());
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index < data.getCount() - 1);
        imageView.setRotation(0);
        // Chooses the source: a uri starting with http loads remotely, any other non-empty uri
        // loads from local storage with the screen width as both size bounds, and with no uri the
        // image id is appended to the image server url.
        if (!TextUtils.isEmpty(item.uri) && item.uri.startsWith("http")) {
            imageView.loadFromRemoteUrl(item.uri);
        } else if (!TextUtils.isEmpty(item.uri)) {
            int size = getResources().getDisplayMetrics().widthPixels;
            imageView.loadFromLocalStorage(Uri.parse(item.uri), size, size, true, 0);
        } else {
            imageView.loadFromRemoteUrl(ApeUrl.getImageUrl() + "/" + item.imageId);
        }
    }

    private void save() {
        Drawable drawable = imageView.getDrawable();
        String saved = null;
        // Only a BitmapDrawable can be saved; anything else leaves saved null and shows the
        // failure toast, as does a null return from insertImage.
        if (drawable instanceof BitmapDrawable) {
            saved = MediaStore.Images.Media.insertImage(getContentResolver(),
                    ((BitmapDrawable) drawable).getBitmap(), getString(R.string.image_gallery_save_title), null);
        }
        UIUtils.toast(getActivity(), saved != null ? R.string.image_gallery_saved : R.string.image_gallery_save_failed);
    }

    @Override
    public void finish() {
        // data is null when onCreate did not produce it, and then no result is set.
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("image_gallery_data", data.writeJson());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_gallery;
    }

    /**
     * The images of the gallery, in order.
     */
    public static class ImageGalleryData extends BaseData {
        private List<ImageGalleryItem> items;

        public ImageGalleryData(List<ImageGalleryItem> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public ImageGalleryItem getItem(int index) {
            return items.get(index);
        }
    }

    /**
     * One image: a local uri (e.g. a picked photo), or the id of an uploaded image when there is no
     * uri; the id is empty while the image has not been uploaded.
     */
    public static class ImageGalleryItem extends BaseData {
        private String uri;
        private String imageId;

        public ImageGalleryItem(String uri, String imageId) {
            this.uri = uri;
            this.imageId = imageId;
        }

        public String getUri() {
            return uri;
        }

        public String getImageId() {
            return imageId;
        }
    }
}
