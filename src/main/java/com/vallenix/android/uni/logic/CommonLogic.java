package com.vallenix.android.uni.logic;

import com.vallenix.android.common.data.VersionInfo;
import com.vallenix.android.common.logic.FbCommonLogic;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.KVStore;
import com.vallenix.android.uni.datasource.PrefStore;

/**
 * One-time tips, guides and "new" marks, kept as shown-flags in PrefStore, and the user's unread
 * message counters, kept per user in KVStore.
 */
public class CommonLogic extends FbCommonLogic {

	private static final String TIP_QUESTION = "question.multi.choice";
	private static final String TIP_QUESTION_OUT_RANGE = "question.out.range";
	private static final String TIP_SCRATCH_QUESTION = "question.scratch";
	private static final String TIP_SCAN_HELP = "scan.help";
	private static final String TIP_SLIDING_MENU = "home.sliding.menu";
	private static final String GUIDE_QUICK_EXERCISE = "guide.quick.exercise";
	private static final String GUIDE_TEMPLATE_PRACTICE = "guide.template.practice";
	private static final String GUIDE_POLITICS_HOT = "guide.politics.hot";
	private static final String GUIDE_INSTALL = "guide.install";
	private static final String PROMOTION_COMMIT_EXERCISE = "promotion.commit.exercise";
	private static final String VISITED_HOME_SLIDING = "visited.home.sliding";
	private static final String VISITED_SETTING = "visited.setting";
	private static final String VISITED_PROFILE = "visited.profile";
	private static final String VISITED_ABOUT = "visited.about";
	private static final String VISITED_ALARM = "visited.alarm";
	private static final String VISITED_MESSAGES = "visited.messages";
	private static final String VISITED_LOCK_SCREEN = "visited.lock.screen";
	/**
	 * Followed by the course set prefix; set while the user has the lock screen on for that set.
	 */
	private static final String LOCK_SCREEN_ON = "lock.screen.on.";

	private static final String KEY_NOTIFIED_VERSION = "notified.version";
	static final String KEY_UNREAD_MESSAGE_COUNT = "unread.message.count";
	private static final String KEY_VIEWED_UNREAD_MESSAGE_COUNT = "viewed.unread.message.count";

	/**
	 * The promotion is offered once, after this many exercises have been submitted.
	 */
	private static final int PROMOTION_EXERCISE_COUNT = 5;

	private CommonLogic() {
	}

	public static CommonLogic getInstance() {
		if (me == null) {
			synchronized (CommonLogic.class) {
				if (me == null) {
					me = new CommonLogic();
				}
			}
		}
		return (CommonLogic) me;
	}

	// ------------------------------ tips and guides ------------------------------

	public boolean isQuestionTipShowed() {
		return getPref().isTipShowed(TIP_QUESTION);
	}

	public void setQuestionTipShowed() {
		getPref().setTipShowed(TIP_QUESTION);
	}

	public boolean isQuestionOutRangeTipShowed() {
		return getPref().isTipShowed(TIP_QUESTION_OUT_RANGE);
	}

	public void setQuestionOutRangeTipShowed() {
		getPref().setTipShowed(TIP_QUESTION_OUT_RANGE);
	}

	public boolean isScratchQuestionTipShowed() {
		return getPref().isTipShowed(TIP_SCRATCH_QUESTION);
	}

	public void setScratchQuestionTipShowed() {
		getPref().setTipShowed(TIP_SCRATCH_QUESTION);
	}

	public boolean isScanHelpTipShowed() {
		return getPref().isTipShowed(TIP_SCAN_HELP);
	}

	public void setScanHelpTipShowed() {
		getPref().setTipShowed(TIP_SCAN_HELP);
	}

	public boolean isSlidingMenuShowed() {
		return getPref().isTipShowed(TIP_SLIDING_MENU);
	}

	public void setSlidingMenuShowed() {
		getPref().setTipShowed(TIP_SLIDING_MENU);
	}

	public boolean isQuickExerciseGuideIKnow() {
		return getPref().isTipShowed(GUIDE_QUICK_EXERCISE);
	}

	public boolean isTemplatePracticeGuideIKnow() {
		return getPref().isTipShowed(GUIDE_TEMPLATE_PRACTICE);
	}

	public boolean isPoliticsHotGuideIKnow() {
		return getPref().isTipShowed(GUIDE_POLITICS_HOT);
	}

	public void setQuickExerciseGuideIKnow() {
		getPref().setTipShowed(GUIDE_QUICK_EXERCISE);
	}

	public void setTemplatePracticeGuideIKnow() {
		getPref().setTipShowed(GUIDE_TEMPLATE_PRACTICE);
	}

	public void setPoliticsHotGuideIKnow() {
		getPref().setTipShowed(GUIDE_POLITICS_HOT);
	}

	/**
	 * True only the first time it is asked.
	 */
	public boolean showInstallGuide() {
		if (getPref().isTipShowed(GUIDE_INSTALL)) {
			return false;
		}
		getPref().setTipShowed(GUIDE_INSTALL);
		return true;
	}

	/**
	 * True once, the first time it is asked after PROMOTION_EXERCISE_COUNT exercises have been
	 * submitted on this device.
	 */
	public boolean checkCommitExercisePromotion() {
		if (getPref().isTipShowed(PROMOTION_COMMIT_EXERCISE)
				|| DataSource.getInstance().getDbStore().getExerciseReportTable().getReportCount() < PROMOTION_EXERCISE_COUNT) {
			return false;
		}
		getPref().setTipShowed(PROMOTION_COMMIT_EXERCISE);
		return true;
	}

	// ------------------------------ visited and new marks ------------------------------

	public boolean isSettingVisited() {
		return getPref().isTipShowed(VISITED_SETTING);
	}

	public void setSettingVisited() {
		getPref().setTipShowed(VISITED_SETTING);
	}

	public void setProfileVisited() {
		getPref().setTipShowed(VISITED_PROFILE);
	}

	public void setAboutVisited() {
		getPref().setTipShowed(VISITED_ABOUT);
	}

	public void setAlarmVisited() {
		getPref().setTipShowed(VISITED_ALARM);
	}

	public void setHomeSlidingVisited() {
		getPref().setTipShowed(VISITED_HOME_SLIDING);
	}

	/**
	 * A newer client version is offered and the about page has not been opened since it was.
	 */
	public boolean isAboutHasNew() {
		VersionInfo versionInfo = getPref().getVersionInfo();
		return versionInfo != null && versionInfo.hasNewVersion() && !getPref().isTipShowed(VISITED_ABOUT);
	}

	public boolean isLockScreenHasNew() {
		return !getPref().isTipShowed(VISITED_LOCK_SCREEN);
	}

	public boolean isLockScreenSwitchOff(String courseSetPrefix) {
		return !getPref().isTipShowed(LOCK_SCREEN_ON + courseSetPrefix);
	}

	public void setLockScreenSwitchOff(String courseSetPrefix, boolean off) {
		if (off) {
			getPref().resetTipShowed(LOCK_SCREEN_ON + courseSetPrefix);
		} else {
			getPref().setTipShowed(LOCK_SCREEN_ON + courseSetPrefix);
		}
	}

	public void setLockScreenVisited() {
		getPref().setTipShowed(VISITED_LOCK_SCREEN);
	}

	/**
	 * When the server offers a version other than the one last noticed, the about page, the
	 * profile and the sliding menu count as not visited again.
	 */
	public void checkNotifyLatestVersionChanged(VersionInfo versionInfo) {
		if (versionInfo == null || versionInfo.getCurrent() == null) {
			return;
		}
		if (!versionInfo.getCurrent().equals(KVStore.getInstance().get(KEY_NOTIFIED_VERSION, false))) {
			KVStore.getInstance().set(KEY_NOTIFIED_VERSION, versionInfo.getCurrent(), false);
			getPref().resetTipShowed(VISITED_ABOUT);
			getPref().resetTipShowed(VISITED_PROFILE);
			getPref().resetTipShowed(VISITED_HOME_SLIDING);
		}
	}

	/**
	 * The new things behind the profile entry: the messages not viewed yet, plus one for a new
	 * version while the profile has not been opened since.
	 */
	public int getProfileNewTipCount() {
		int viewed = isMessagesVisited() ? getViewedUnreadMessageCount() : 0;
		int count = Math.max(0, getUnreadMessageCount() - viewed);
		if (isAboutHasNew() && !getPref().isTipShowed(VISITED_PROFILE)) {
			count++;
		}
		return count;
	}

	/**
	 * The sliding menu shows a new mark until it is opened, while the setting page is unvisited
	 * or the profile has new things.
	 */
	public boolean isHomeSlidingHasNew() {
		return !getPref().isTipShowed(VISITED_HOME_SLIDING)
				&& (!isSettingVisited() || getProfileNewTipCount() > 0);
	}

	// ------------------------------ messages ------------------------------

	public boolean isMessagesVisited() {
		return getPref().isTipShowed(VISITED_MESSAGES);
	}

	public void setMessagesVisited(boolean visited) {
		if (visited) {
			getPref().setTipShowed(VISITED_MESSAGES);
		} else {
			getPref().resetTipShowed(VISITED_MESSAGES);
		}
	}

	public int getUnreadMessageCount() {
		return KVStore.getInstance().getInt(KEY_UNREAD_MESSAGE_COUNT);
	}

	public int getViewedUnreadMessageCount() {
		return KVStore.getInstance().getInt(KEY_VIEWED_UNREAD_MESSAGE_COUNT);
	}

	public void setViewedUnreadMessageCount(int count) {
		KVStore.getInstance().set(KEY_VIEWED_UNREAD_MESSAGE_COUNT, count);
	}

	private PrefStore getPref() {
		return PrefStore.getInstance();
	}
}
