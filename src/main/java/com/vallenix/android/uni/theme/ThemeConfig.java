package com.vallenix.android.uni.theme;

import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;

/**
 * Which screens follow the day/night theme: the practice screens of a course (questions,
 * solutions, reports), where the theme can be switched. The other screens stay in the day theme.
 */
public class ThemeConfig {
	private static volatile ThemeConfig instance;

	private ThemeConfig() {
	}

	public static ThemeConfig getInstance() {
		if (instance == null) {
			synchronized (ThemeConfig.class) {
				if (instance == null) {
					instance = new ThemeConfig();
				}
			}
		}
		return instance;
	}

	public boolean isThemable(BaseActivity activity) {
		return activity instanceof BaseCourseActivity;
	}
}
