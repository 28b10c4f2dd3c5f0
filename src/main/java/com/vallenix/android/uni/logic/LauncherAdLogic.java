/*
 * Handles launcher ads. refreshAdvert fetches them for the screen size and preloads their images.
 * getAvailableAdvert reads the cached result under "ad.launcher" and keeps the ads whose time
 * window contains the current time.
 */
package com.vallenix.android.uni.logic;

import android.app.Activity;
import android.graphics.Point;

import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.api.AdLauncherApi;
import com.vallenix.android.uni.datasource.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class LauncherAdLogic extends BaseLogic {
	private static volatile LauncherAdLogic instance = null;

	public static LauncherAdLogic getInstance() {
		if (instance == null) {
			synchronized (LauncherAdLogic.class) {
				if (instance == null) {
					instance = new LauncherAdLogic();
				}
			}
		}
		return instance;
	}

	public List<AdLauncherApi.ApiResult.DatasEntity> getAvailableAdvert() {
        List<AdLauncherApi.ApiResult.DatasEntity> adverts = new ArrayList<AdLauncherApi.ApiResult.DatasEntity>();
		AdLauncherApi.ApiResult apiResult = ApiCacheLogic.getInstance().get("ad.launcher", AdLauncherApi.ApiResult.class);
		if (apiResult != null) {
			long currTime = System.currentTimeMillis();
            for (AdLauncherApi.ApiResult.DatasEntity item : apiResult.getDatas()) {
				// Times are compared with System.currentTimeMillis, and both bounds are exclusive.
				if (currTime > item.getStartTime() && currTime < item.getEndTime()) {
					adverts.add(item);
				}
			}
		}
		return adverts;
	}

	/**
	 * Fetches the launcher ads for the screen size (AdLauncherApi keeps them under "ad.launcher"),
	 * then their images into the bitmap cache, where the next splash looks for them.
	 */
	public void refreshAdvert(Activity activity) {
		Point size = new Point();
		// The display size in pixels is sent as the requested ad size.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		new AdLauncherApi(size.x, size.y) {
			@Override
			protected void onSuccess(final AdLauncherApi.ApiResult result) {
				// Images download one at a time on a separate thread. A failed image is logged and
				// the remaining ones still load.
				new Thread() {
					@Override
					public void run() {
						for (AdLauncherApi.ApiResult.DatasEntity item : result.getDatas()) {
							try {
								BitmapCache.getInstance().getBitmapFromRemoteUrl(item.getImageUrl());
							} catch (Exception e) {
								L.e(LauncherAdLogic.class, e);
							}
						}
					}
				}.start();
			}
		}.call(null);
	}
}
