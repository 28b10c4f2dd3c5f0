package com.vallenix.android.uni.util;

/**
 * truman's Statistics with the events of the practice screens. There is a single instance, built
 * on the UniApplication instance, so the application must exist before first use.
 */
public class Statistics extends com.vallenix.truman.util.Statistics {

	private static volatile Statistics me;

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

	private Statistics() {
	}

	public void logHomeButtonClick(String buttonName) {
		logButtonClick("首页", buttonName);
	}

	public void logHomeCourseClick(String courseName) {
		logButtonClick("首页课程", courseName);
	}

	public void logHomeDialogButtonClick(String buttonName) {
		logButtonClick("首页弹窗", buttonName);
	}

	public void logHomeSubjectPracticeClick(boolean isUserExpired, boolean isExpired, int level) {
		logButtonClick("首页考点", "练习" + subjectLabel(isUserExpired, isExpired, level));
	}

	public void logHomeSubjectBrowseClick(boolean isUserExpired, boolean isExpired, int level) {
		logButtonClick("首页考点", "浏览" + subjectLabel(isUserExpired, isExpired, level));
	}

	/**
	 * For example level 2 of an expired keypoint of a user still in time gives "_2级_考点过期".
	 */
	private static String subjectLabel(boolean isUserExpired, boolean isExpired, int level) {
		return "_" + level + "级" + (isUserExpired ? "_用户过期" : "") + (isExpired ? "_考点过期" : "");
	}

	public void logPersonalButtonClick(String buttonName) {
		logButtonClick("个人中心", buttonName);
	}

	public void logQuestionBarButtonClick(String buttonName) {
		logButtonClick("答题页", buttonName);
	}

	public void logSolutionBarButtonClick(String buttonName) {
		logButtonClick("解析页", buttonName);
	}

	public void logAnswerCardCloseClick() {
		logButtonClick("答题卡", "关闭");
	}

	public void logExerciseReportButtonClick(boolean isPaper, String buttonName) {
		logButtonClick(isPaper ? "试卷报告" : "练习报告", buttonName);
	}

	public void logDisplaySetting(String settingName) {
		logButtonClick("显示设置", settingName);
	}

	public void logAlarmAlertOpen(String entry) {
		logPageOpen("闹钟提醒页", entry);
	}

	public void logAlarmAlertClick(String buttonName) {
		logButtonClick("闹钟提醒页", buttonName);
	}

	public void logAlarmSettingClick(String buttonName) {
		logButtonClick("闹钟设置页", buttonName);
	}

	/**
	 * The label is the alarm's time, e.g. "22:30".
	 */
	public void logAlarmEnableClick(String alarmTime) {
		logEvent(StatCategory.CLICK, "闹钟开关", alarmTime);
	}

	/**
	 * A failed request, logged under the page that made it.
	 */
	public void logApiError(String pageName) {
		logEvent(FbStatCategory.API, pageName, "请求失败");
	}
}
