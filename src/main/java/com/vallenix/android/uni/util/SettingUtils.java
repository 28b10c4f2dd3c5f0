/*
 * Decides whether the logged-in user's profile is complete enough for the current configuration.
 * When asked, it opens the screen for the first missing piece. Checks run in a fixed order and
 * stop at the first failure, which returns false. The quiz and school validity rules and the quiz
 * selection title also vary by configuration.
 */
package com.vallenix.android.uni.util;

import android.app.Activity;
import android.content.Context;

import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.config.UniConfig;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.profile.Quiz;
import com.vallenix.android.uni.data.profile.School;
import com.vallenix.android.uni.logic.CourseSetManager;

public class SettingUtils {
    private static final String LOG_TAG = SettingUtils.class.getName();

    /**
     * 如果用户不完善，则跳转到相应的界面，返回false；否则，返回true
     */
    public static boolean checkUserCompleteness(Activity context, User loginUser, UserInfo userInfo) {
        return checkUserCompleteness(context, loginUser, userInfo, true);
    }

    /**
     * For isGaokao, isGaozhong or isChuzhong, a blank nickname or a missing school is checked
     * before the quiz. Other configurations check the course set selection before the quiz choice.
     * With jump false the result is the same, but no screen opens.
     */
    public static boolean checkUserCompleteness(Activity context, User loginUser, UserInfo userInfo, boolean jump) {
        UniConfig config = getUniConfig();
        if (config.isGaokao() || config.isGaozhong() || config.isChuzhong()) {
            if (StringUtils.isBlank(userInfo.getNickname()) || !userInfo.hasSchool()) {
                if (jump) {
                    ActivityUtils.toUserInfoEdit(context, false);
                }
                return false;
            } else if (!isValidQuiz(loginUser.getQuiz())) {
                if (jump) {
                    ActivityUtils.toUserInfoEdit(context, false);
                }
                return false;
            }
        } else {
            // An empty course set list skips the selection requirement.
            if (CourseSetManager.getInstance().getCourseSetList().size() != 0
                    && !CourseSetManager.getInstance().isCourseSetSelected()) {
                if (jump) {
                    ActivityUtils.toCourseSetSelect(context, false, false, true);
                }
                return false;
            } else if (config.isMultiQuiz() && (loginUser.getQuiz() == null || loginUser.getQuiz().getId() == 0)) {
                if (jump) {
                    ActivityUtils.toQuizSelect(context, true, false, false);
                }
                return false;
            }
        }
        // Runs last and only after the earlier checks passed; a keypoint tree id of 0 sends the
        // user to pick one.
        if ((config.isGaozhong() || config.isChuzhong()) && loginUser.getKeypointTreeId() == 0) {
            if (jump) {
                ActivityUtils.toCourseSetKeypointTreeListActivity(context, true);
            }
            return false;
        }
        return true;
    }

    /**
     * Configurations other than the three school ones always get false.
     */
    public static boolean isValidQuiz(Quiz quiz) {
        final UniConfig config = getUniConfig();
        if (config.isGaokao()) {
            return (quiz != null && quiz.getId() != 0);
        } else if (config.isGaozhong() || config.isChuzhong()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidSchool(School school) {
        final UniConfig config = getUniConfig();
        if (config.isGaokao()) {
            return (school != null);
        } else if (config.isGaozhong() || config.isChuzhong()) {
            // An id of -1 is rejected here, while isGaokao accepts any non-null school.
            return (school != null && school.getId() != -1);
        } else {
            return false;
        }
    }

    public static String getQuizSelectTitle(Context context) {
        UniConfig uniConfig = getUniConfig();
        if (uniConfig.isGaokao()) {
            return context.getString(R.string.title_select_quiz_with_course_name);
        } else {
            return context.getString(R.string.title_select_quiz);
        }
    }

    private static UniConfig getUniConfig() {
        return AppConfig.getInstance().getConfig();
    }
}
