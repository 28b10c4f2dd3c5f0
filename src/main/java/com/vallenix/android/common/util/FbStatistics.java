/*
 * Wraps a Google Analytics EasyTracker to report page views, API timings, errors and vendor,
 * registration and user-info events. A subclass supplies getCourseSet, which getCategory uses to
 * prefix every category. Only some paths reach the tracker: activityStart and activityStop,
 * timings with a non-zero time, exceptions, and events sent with the ga flag; other events are
 * only written to the debug log through L.d.
 */
package com.vallenix.android.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.dataSource.FbPrefStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Log to google analytics.
 */
@SuppressWarnings("deprecation")
public abstract class FbStatistics {
	/**
	 * Shared with subclasses, which can send hits through it.
	 */
	protected EasyTracker tracker;

	public static class FbStatCategory {
		public static final String PAGE_VIEW = "page_view";
		public static final String ACTIVITY = "activity";
		public static final String API = "api";
		public static final String USER_INFO = "user_info";
		public static final String VENDOR = "vendor";
                public static final String FROM = "from";
		public static final String VENDOR_ACTIVE_ALL = "vendor_active_all";
	}

	public static class FbStatPage {
		public static final String ACTION_API_CALL = "api_call";
		public static final String VENDOR_ACTIVE = "vendor_active";
		public static final String VENDOR = "vendor";
		public static final String DEVICE = "device";
		public static final String REGISTER = "register";
	}

	public static class FbStatLabel {

	}

	private Context context;

	/**
	 * Keeps the application context, while the tracker is looked up from the context passed in.
	 */
	protected FbStatistics(Context context) {
		this.context = context.getApplicationContext();
		tracker = EasyTracker.getInstance(context);
	}

	/**
	 * Pair with finishPageView for the same activity; the activity's simple class name is the
	 * label.
	 */
	public void startPageView(FbActivity activity) {
		tracker.activityStart(activity);
		startTimeEvent(FbStatCategory.PAGE_VIEW, FbStatCategory.ACTIVITY,
				activity.getClass().getSimpleName());
	}

	public void finishPageView(FbActivity activity) {
		tracker.activityStop(activity);

		// A time of 0 means finishTimeEvent sends no timing hit for page views.
		finishTimeEvent(FbStatCategory.PAGE_VIEW, FbStatCategory.ACTIVITY,
				activity.getClass().getSimpleName(), 0);
	}

	public void startApiCall(String apiName) {
		if (TextUtils.isEmpty(apiName)) {
			L.e(this, "start apiName is empty");
		} else {
			startTimeEvent(FbStatCategory.API, FbStatPage.ACTION_API_CALL, apiName);
		}
	}

	public void finishApiCall(String apiName, long time) {
		if (TextUtils.isEmpty(apiName)) {
			L.e(this, "finish apiName is empty");
		} else {
			finishTimeEvent(FbStatCategory.API, FbStatPage.ACTION_API_CALL, apiName,
					time);
		}
	}

	protected void startTimeEvent(String category, String page, String label) {
		category = getCategory(category);

		Properties prop = new Properties();
		prop.setProperty(page, label);
	}

	protected void finishTimeEvent(String category, String page, String label,
			long time) {
		category = getCategory(category);
		// Zero counts as no measurement and skips the timing hit.
		if (time != 0) {
			tracker.send(MapBuilder.createTiming(category, time, page, label)
					.build());
		}

		Properties prop = new Properties();
		prop.setProperty(page, label);
	}

	/**
	 * An empty msg returns before anything is sent; a whitespace-only msg passes that test but
	 * fails isNotBlank, so only the stack trace is reported. Hits are marked non-fatal.
	 */
	public void logError(Throwable error, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}

		String errorMsg = ExceptionUtils.dump(error);
		if (StringUtils.isNotBlank(msg)) {
			errorMsg = msg.trim() + "\n" + errorMsg;
		}

		tracker.send(MapBuilder.createException(errorMsg, false).build());
	}

	public void logError(String clazz, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}

		// The description is the class name, a space and the trimmed message, so clazz "Foo" with
		// msg " timeout " gives "Foo timeout".
		String s = clazz + " " + msg.trim();

		tracker.send(MapBuilder.createException(s, false).build());
	}

        public void logRegister(boolean isSso) {
                // Goes through the three-argument logEvent, so it is logged with L.d but not sent
                // to the tracker.
                logEvent(FbStatCategory.FROM, FbStatPage.REGISTER, isSso ? "sso" : "vallenix");
        }

	public void logVendorLogin() {
		FbPrefStore preference = FbDataSource.getInstance().getPrefStore();
		String vendor = FbAppConfig.getInstance().getVendor();

		// Logged on every call; the VENDOR event below fires only when the vendor differs from the
		// one stored in preferences, which is then updated so the next call with the same vendor
		// skips it.
		logEvent(FbStatCategory.VENDOR, FbStatPage.VENDOR_ACTIVE, vendor);

		String vendorReported = preference.getVendorLoginForStatistics();
		if (vendorReported == null || !vendorReported.equals(vendor)) {
			logEvent(FbStatCategory.VENDOR, FbStatPage.VENDOR, vendor);

			preference.setVendorLoginForStatistics(vendor);
		}
	}

	public void logVendorActive() {
		String vendor = FbAppConfig.getInstance().getVendor();
		String device = DeviceConfig.getInstance().getDeviceId();

		logEvent(FbStatCategory.VENDOR_ACTIVE_ALL, FbStatPage.VENDOR, vendor);
		logEvent(FbStatCategory.VENDOR_ACTIVE_ALL, FbStatPage.DEVICE, device);
	}

	public void logUserInfo() {
		FbDataSource dataSource = FbDataSource.getInstance();
		FbPrefStore prefStore = dataSource.getPrefStore();
		if (FbRuntime.getInstance().isUserLogin()) {
			long now = System.currentTimeMillis();
			long lastTime = prefStore.getLastTimeStatisticsUserInfo();

			// At most one report per DAY: the time is stored before the cache size is read, so a
			// failed read still counts and the next attempt waits another day.
			if (now - lastTime > DateUtils.DAY) {
				prefStore.setLastTimeStatisticsUserInfo(now);

				Map<String, String> map = new HashMap<String, String>(4);
				map.put("uid", FbRuntime.getInstance().getLoginUserIdentity());
				map.put("sdcard", String.valueOf(DeviceConfig.getInstance()
						.hasSdCard()));
				try {
					map.put("imageCacheSize",
							UnitUtils.getSize(dataSource.imageLocalCache()
									.usedSize()));
				} catch (IOException e) {
					L.e(this, e);
					return;
				}

				logEvent(FbStatCategory.USER_INFO, map);
			}
		}
	}

	/**
	 * Logs one event per map entry, key as page and value as label; HashMap order is not fixed.
	 */
	protected void logEvent(String category, Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			logEvent(category, entry.getKey(), entry.getValue());
		}
	}

	public void logEvent(String category, String page, String label) {
		logEvent(category, page, label, false);
	}

	public void logEventWithGa(String category, String page, String label) {
		logEvent(category, page, label, true);
	}

	protected void logEvent(String category, String page, String label,
			boolean ga) {
		// The category is prefixed before both the L.d line and the tracker hit.
		category = getCategory(category);
		L.d("Statistics", " log " + category + ", " + page + ", " + label);

		if (ga) {
			tracker.send(MapBuilder.createEvent(category, page, label,
					null).build());
		}

		Properties prop = new Properties();
		prop.setProperty(page, label);
	}
	
	/**
	 * With course set "gk", category "api" becomes "gk_api"; a blank category or course set leaves
	 * it unchanged.
	 */
	private String getCategory(String category) {
		String courseSet = getCourseSet();
		if (StringUtils.isNotBlank(category) && StringUtils.isNotBlank(courseSet)) {
			category = courseSet + "_" + category;
		}
		return category;
	}
	
	protected abstract String getCourseSet();
}
