/*
 * Captures the device's maker, model, OS release and SDK level together with the running app's
 * versionName.
 */
package com.vallenix.android.common.data;

import android.os.Build;

import com.vallenix.android.common.FbAppConfig;

/**
 * The phone and app version, written into crash logs.
 */
public class PhoneInfo extends BaseData {

	private String manufacturer;

	private String model;

	private String osVersion;

	private int sdkInt;

	private String appVersion;

	public static PhoneInfo build() {
		PhoneInfo info = new PhoneInfo();
		info.manufacturer = Build.MANUFACTURER;
		info.model = Build.MODEL;
		info.osVersion = Build.VERSION.RELEASE;
		info.sdkInt = Build.VERSION.SDK_INT;
		// Needs FbAppConfig's instance to be set already, and throws a RuntimeException if the
		// app's own package info cannot be found.
		info.appVersion = FbAppConfig.getInstance().getVersionName();
		return info;
	}
}
