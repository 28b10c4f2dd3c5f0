/*
 * Singleton event logger over FbStatistics, built with the application instance. Its helpers map
 * page opens and clicks onto logEvent, using the category, page and label constants defined here.
 */
package com.vallenix.truman.util;

import com.vallenix.android.common.util.FbStatistics;
import com.vallenix.android.uni.UniApplication;

public class Statistics extends FbStatistics {

	/**
	 * Volatile so the double-checked lazy creation in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile Statistics me;
	
	public static class StatCategory extends FbStatCategory {
		public final static String PAGE = "页面";
		public final static String CLICK = "点击";
	}
	
	public static class StatPage extends FbStatPage {
		public final static String SCREEN_DIMENSION = "屏幕密度";
	}
	
	public static class StatLabel extends FbStatLabel {
		public final static String PAGE_OPEN  = "打开页面";
	}
	
	public static Statistics getInstance() {
		if (me == null) {
			synchronized (Statistics.class) {
				if (me == null) {
					me = new Statistics();
				}
			}
		}
		return me;
	}
	
	protected Statistics() {
		super(UniApplication.getInstance());
	}
	
	public void logPageOpen(String pageName, String entry) {
		// The label is the entry text followed by the page-open label, so each entry value yields
		// its own label.
		logEvent(StatCategory.PAGE, pageName, entry + StatLabel.PAGE_OPEN);
	}
	
	public void logButtonClick(String pageName, String buttonName) {
		logEvent(StatCategory.CLICK, pageName, buttonName);
	}
	
	/**
	 * Logs the same page and button twice, once under the page category and once under the click
	 * category.
	 */
	public void logPageButtonClick(String pageName, String buttonName) {
		logEvent(StatCategory.PAGE, pageName, buttonName);
		logEvent(StatCategory.CLICK, pageName, buttonName);
	}

	@Override
	protected String getCourseSet() {
		return "";
	}
	
}
