package com.vallenix.android.common;

/**
 * The framework's Application for its own tests, until the app's Application is in the build.
 */
public class TestApplication extends FbApplication {
	@Override
	public void initSingletonFactory() {
	}
}
