/*
 * Shows a home banner that the user can close and that cycles through images. The banners come
 * from what BannerLogic reports as available, and taps become calls on a BannerDelegate. The view
 * starts hidden and becomes visible only when render finds at least one banner and the user has
 * not closed it. Closing stores a flag in the memory store that makes later renders return early.
 * Images come from BitmapCache, either at once on a hit or through an async load that also saves
 * the result. Tapped positions index back into the same banners list that supplied the URLs, so
 * both follow the same order.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vallenix.android.common.misc.FbBitmapCache;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.BannerApi;
import com.vallenix.android.uni.datasource.BitmapCache;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.logic.BannerLogic;
import com.vallenix.android.uni.ui.image.ImageCycleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FbLinearLayout {

    /**
     * Upper bound on images passed to the cycle view: with seven available banners only the first
     * five are shown.
     */
    private static final int MAX_COUNT = 5;

    private ImageCycleView cycleImageView;
    private View bannerContainer;

    private BannerDelegate delegate;

    private List<BannerApi.BannerApiResult.DatasEntity> banners;

    /**
     * No-op fallback used when no delegate is given, so the click handler can call the delegate
     * without null checks.
     */
    private static BannerDelegate EMPTY_BANNNER_DELEGATE = new BannerDelegate() {
        @Override
        public void onMkdsClick() {

        }

        @Override
        public void onLectureClick(int id) {

        }

        @Override
        public void onWebClick(String url) {

        }
    };

    public interface BannerDelegate {
        void onMkdsClick();
        void onLectureClick(int id);
        void onWebClick(String url);
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, BannerDelegate delegate) {
        super(context);
        if (delegate == null) {
            this.delegate = EMPTY_BANNNER_DELEGATE;
        } else {
            this.delegate = delegate;
        }
    }


    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        inflater.inflate(R.layout.view_home_banner, this, true);
        bannerContainer = findViewById(R.id.banner_container);
        cycleImageView = (ImageCycleView) findViewById(R.id.banner_cycle_image);
        View closeView = findViewById(R.id.banner_close);
        // The close flag is set before hiding so that a later render keeps the banner hidden
        // instead of showing it again.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataSource.getInstance().getMemStore().setBannerClose();
                hide();
            }
        });
        // Hidden first so nothing shows when render returns early because the banner was closed or
        // no banners are available.
        hide();
        render();
    }

    public void render() {
        if (DataSource.getInstance().getMemStore().isBannerClose()) {
            return;
        }
        // Kept in a field because onImageClick maps a tapped position back to its entry in this
        // list.
        banners = BannerLogic.getInstance().getAvailableBanner();
        if (banners == null || banners.size() == 0) {
            return;
        }

        ArrayList<String> imageUrls = new ArrayList<String>();
        for (BannerApi.BannerApiResult.DatasEntity item : banners) {
            imageUrls.add(item.getImageUrl());
            // Stops once MAX_COUNT URLs are collected, while the banners field still holds the
            // full list.
            if (imageUrls.size() == MAX_COUNT) {
                break;
            }
        }
        cycleImageView.setImageResources(imageUrls, cycleViewListener);
        show();
    }

    private ImageCycleView.ImageCycleViewListener cycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void displayImage(final String imageURL, final ImageView imageView) {
            Bitmap bmp = BitmapCache.getInstance().getBitmapIfExist(imageURL);
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                // Cache miss: loads in the background and saves the bitmap so the next display is
                // a hit. On failure the ImageView is left as it was.
                BitmapCache.getInstance().asyncGetBitmap(imageURL, true,
                        new FbBitmapCache.LoadImageCallback() {
                            @Override
                            public void onImageLoadSuccess(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                                BitmapCache.getInstance().save(imageURL, bitmap);
                            }

                            @Override
                            public void onImageLoadFail() {
                                // nothing to do now
                            }
                        });
            }
        }

        @Override
        public void onImageClick(int position, View imageView) {
            // A position outside the current banner list is ignored, and no analytics event is
            // sent for it.
            if (position < banners.size()) {
                MobclickAgent.onEvent(getContext(), "banner");
                BannerApi.BannerApiResult.DatasEntity data = banners.get(position);
                // The redirect type is compared case-insensitively, and any other value, including
                // null, hands the URL to onWebClick.
                if ("native".equalsIgnoreCase(data.getRedirectType())) {
                    String url = data.getUrl();
                    if (url.startsWith("ke://lectures/")) {
                        int start = "ke://lectures/".length();
                        int end = url.indexOf('?');
                        // the lecture id runs to the end when there is no query
                        if (end < 0) {
                            end = url.length();
                        }
                        int id = Integer.valueOf(url.substring(start, end));
                        delegate.onLectureClick(id);
                    } else if (url.equals("tk://jams/latest")) {
                        delegate.onMkdsClick();
                    }
                } else {
                    delegate.onWebClick(data.getUrl());
                }
            }
        }
    };

    public void hide() {
        bannerContainer.setVisibility(View.GONE);
    }

    private void show() {
        bannerContainer.setVisibility(View.VISIBLE);
    }
}
