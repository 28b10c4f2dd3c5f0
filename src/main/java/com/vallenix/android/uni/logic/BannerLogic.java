/*
 * Supplies the banner entries that fall within their display window, read from the JSON cached
 * under KEY_BANNER. It also starts a request for fresh banner data sized to the current screen.
 * After a successful request, each banner image is fetched through BitmapCache on a background
 * thread. A local "banner.updated" broadcast is sent only if every image loaded.
 */
package com.vallenix.android.uni.logic;

import android.app.Activity;
import android.graphics.Point;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.BannerApi;
import com.vallenix.android.uni.datasource.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class BannerLogic extends BaseLogic {
    private static volatile BannerLogic instance;

    public static BannerLogic getInstance() {
        if (instance == null) {
            synchronized (BannerLogic.class) {
                if (instance == null) {
                    instance = new BannerLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 获取可用的Banner(现在时间已经过了banner开始时间,还没到banner结束时间的banner)
     */
    public List<BannerApi.BannerApiResult.DatasEntity> getAvailableBanner() {
        // Returns an empty list, never null, when nothing is cached or no banner is active.
        ArrayList<BannerApi.BannerApiResult.DatasEntity> banners = new ArrayList<BannerApi.BannerApiResult.DatasEntity>();
        BannerApi.BannerApiResult bannerApiResult = ApiCacheLogic.getInstance().get(ApiCacheLogic.KEY_BANNER,
                BannerApi.BannerApiResult.class);
        if (bannerApiResult != null) {
            long currTime = System.currentTimeMillis();
            for (BannerApi.BannerApiResult.DatasEntity item : bannerApiResult.getDatas()) {
                // Both bounds are strict. With startTime 1000 and endTime 2000, a banner is
                // included for currTime 1001 to 1999 but not at exactly 1000 or 2000.
                if (currTime > item.getStartTime() && currTime < item.getEndTime()) {
                    banners.add(item);
                }
            }
        }
        return banners;
    }

    /**
     * 触发更新banner配置
     */
    public void refreshBanner(Activity activity) {
        // The display size is read from the runtime's current activity, which must be non-null
        // when this runs.
        final Activity currActivity = UniRuntime.getInstance().getCurrentActivity();
        Point size = new Point();
        currActivity.getWindowManager().getDefaultDisplay().getSize(size);
        new BannerApi(size.x, size.y) {

            @Override
            protected void onSuccess(final BannerApi.BannerApiResult bannerApiResult) {
                // Image downloads run on a new thread, so the network calls stay off the thread
                // that delivers onSuccess.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // A failed image clears the flag, but the loop still fetches the remaining
                        // images. Only a pass in which every image succeeds triggers the
                        // broadcast.
                        boolean loadImgSucc = true;
                        for (BannerApi.BannerApiResult.DatasEntity item : bannerApiResult.getDatas()) {
                            try {
                                BitmapCache.getInstance().getBitmapFromRemoteUrl(item.getImageUrl());
                            } catch (ApiException e) {
                                e.printStackTrace();
                                loadImgSucc = false;
                            } catch (RequestAbortedException e) {
                                e.printStackTrace();
                                loadImgSucc = false;
                            }
                        }
                        if (loadImgSucc) {
                            ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("banner.updated");
                        }
                    }
                }.start();

            }
        }.call(null);
    }

}
