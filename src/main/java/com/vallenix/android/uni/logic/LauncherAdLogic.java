package com.vallenix.android.uni.logic;

import com.vallenix.android.uni.api.AdLauncherApi;

import java.util.ArrayList;
import java.util.List;

public class LauncherAdLogic extends BaseLogic {
	private static LauncherAdLogic instance = null;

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

	/**
	 * Reads the cached "ad.launcher" result and keeps ads whose start and end strictly bracket the
	 * current time. Returns an empty list when nothing is cached.
	 */
	public List<AdLauncherApi.ApiResult.DatasEntity> getAvailableAdvert() {
        List<AdLauncherApi.ApiResult.DatasEntity> adverts = new ArrayList<AdLauncherApi.ApiResult.DatasEntity>();
		AdLauncherApi.ApiResult apiResult = ApiCacheLogic.getInstance().get("ad.launcher", AdLauncherApi.ApiResult.class);
		if (apiResult != null) {
			long currTime = System.currentTimeMillis();
            for (AdLauncherApi.ApiResult.DatasEntity item : apiResult.getDatas()) {
				if (currTime > item.getStartTime() && currTime < item.getEndTime()) {
					adverts.add(item);
				}
			}
		}
		return adverts;
	}
}
