package com.vallenix.android.common.data;

import com.vallenix.android.common.FbAppConfig;

/**
 * The latest client version the server offers, with its change log.
 */
public class VersionInfo extends BaseData {

	/**
	 * Latest version name, dot-separated numbers such as "2.3.0".
	 */
	private String current;

	private String changeLog;

	public String getCurrent() {
		return current;
	}

	public String getChangeLog() {
		return changeLog;
	}

	/**
	 * True when the offered version is above the running one, comparing the numbers left to
	 * right; with equal leading numbers the longer name is the newer ("1.2.1" above "1.2").
	 */
	public boolean hasNewVersion() {
		if (current == null) {
			return false;
		}
		String[] latest = current.split("\\.");
		String[] running = FbAppConfig.getInstance().getVersionName().split("\\.");
		for (int i = 0; i < Math.min(latest.length, running.length); i++) {
			int diff = Integer.parseInt(latest[i].trim()) - Integer.parseInt(running[i].trim());
			if (diff != 0) {
				return diff > 0;
			}
		}
		return latest.length > running.length;
	}
}
