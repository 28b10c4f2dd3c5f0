package com.vallenix.android.common.dataSource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.json.JsonMapper;

/**
 * Values kept in SharedPreferences. The common file holds device-wide values; the user file holds
 * values of the logged-in user. Objects are stored as JSON strings.
 */
public class FbPrefStore {

	private static final String PREF_COMMON = "common";
	private static final String PREF_USER = "user";

	private static final String KEY_FONT_SIZE = "font.size";
	private static final String KEY_THEME = "theme";
	private static final String KEY_LAST_TIME_HIGHLIGHT_COLOR = "last.time.highlight.color";
	private static final String KEY_LAST_TIME_STATISTICS_USER_INFO = "last.time.statistics.user.info";
	private static final String KEY_VENDOR_LOGIN_FOR_STATISTICS = "vendor.login.for.statistics";

	protected FbPrefStore() {
	}

	/**
	 * The app's store, the one its data source hands out.
	 */
	public static FbPrefStore getInstance() {
		return FbDataSource.getInstance().getPrefStore();
	}

	protected SharedPreferences commonPreference() {
		return FbApplication.getInstance().getSharedPreferences(PREF_COMMON, Context.MODE_PRIVATE);
	}

	protected SharedPreferences userPreference() {
		return FbApplication.getInstance().getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	protected <T> T getJsonValueFromCommon(String key, Class<T> clazz) throws JsonException {
		return getJsonValue(commonPreference(), key, clazz);
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	protected <T> T getJsonValueFromUser(String key, Class<T> clazz) throws JsonException {
		return getJsonValue(userPreference(), key, clazz);
	}

	protected void setJsonToUser(String key, Object value) {
		innerSaveJson(userPreference(), key, value);
	}

	/**
	 * Stores the value as JSON; a null value removes the key.
	 */
	protected void innerSaveJson(SharedPreferences preference, String key, Object value) {
		String json = value == null ? null : JsonMapper.writeValue(value);
		preference.edit().putString(key, json).commit();
	}

	private <T> T getJsonValue(SharedPreferences preference, String key, Class<T> clazz)
			throws JsonException {
		String json = preference.getString(key, null);
		return json == null ? null : JsonMapper.parseJsonObject(json, clazz);
	}

	public int getFontSize() {
		return commonPreference().getInt(KEY_FONT_SIZE, FontPlugin.FontSize.SMALL);
	}

	public void setFontSize(int fontSize) {
		commonPreference().edit().putInt(KEY_FONT_SIZE, fontSize).commit();
	}

	public ThemePlugin.THEME getTheme() {
		String name = commonPreference().getString(KEY_THEME, ThemePlugin.THEME.DAY.name());
		return ThemePlugin.THEME.valueOf(name);
	}

	public void setTheme(ThemePlugin.THEME theme) {
		commonPreference().edit().putString(KEY_THEME, theme.name()).commit();
	}

	/**
	 * Blue until a highlight colour is picked.
	 */
	public int getLastTimeHighlightColorEnumIntValue() {
		return commonPreference().getInt(KEY_LAST_TIME_HIGHLIGHT_COLOR,
				UbbSelectorPair.HighlightColor.BLUE.value());
	}

	public void setLastTimeHighlightColorEnumIntValue(int value) {
		commonPreference().edit().putInt(KEY_LAST_TIME_HIGHLIGHT_COLOR, value).commit();
	}

	/**
	 * 0 until the user info is first reported.
	 */
	public long getLastTimeStatisticsUserInfo() {
		return commonPreference().getLong(KEY_LAST_TIME_STATISTICS_USER_INFO, 0);
	}

	public void setLastTimeStatisticsUserInfo(long time) {
		commonPreference().edit().putLong(KEY_LAST_TIME_STATISTICS_USER_INFO, time).commit();
	}

	/**
	 * Null until a vendor login is reported.
	 */
	public String getVendorLoginForStatistics() {
		return commonPreference().getString(KEY_VENDOR_LOGIN_FOR_STATISTICS, null);
	}

	public void setVendorLoginForStatistics(String vendor) {
		commonPreference().edit().putString(KEY_VENDOR_LOGIN_FOR_STATISTICS, vendor).commit();
	}

	/**
	 * Screen size in pixels for the current orientation, from the display metrics.
	 */
	public int getScreenWidth() {
		return FbApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return FbApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The system status bar height in pixels, 0 if the system does not define one.
	 */
	public int getStatusBarHeight() {
		Resources resources = FbApplication.getInstance().getResources();
		int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resId == 0 ? 0 : resources.getDimensionPixelSize(resId);
	}
}
