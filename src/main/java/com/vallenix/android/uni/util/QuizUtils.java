/*
 * Gives a quiz type's name, the day countdown to the logged-in user's exam date, and that
 * countdown only when it changed from the stored one. It also reports whether a quiz has been
 * chosen when the app is multi-quiz.
 */
package com.vallenix.android.uni.util;

import android.text.TextUtils;

import com.vallenix.android.common.util.TimeUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.logic.UserLogic;

public class QuizUtils {
    public static String getQuizTypeName(int quizType) {
        if (quizType == 1) {
            return "真题";
        } else if (quizType == 2) {
            return "模拟题";
        }

        return "";
    }

    public static int getExamCountDown() {
        User user = UserLogic.getInstance().getLoginUser();
        // Stays -1 when there is no logged-in user or no exam date.
        int count = -1;
        if (user != null) {
            String date = user.getExamDate();
            if (!TextUtils.isEmpty(date)) {
                count = TimeUtils.getExamCountDown(date);
            }
        }
        return count;
    }

    public static int getShowCountDown() {
        int lastCountDown = DataSource.getInstance().getPrefStore().getLastCountDown();
        int newCountDown = getExamCountDown();
        // Gives -1 both when the value is unchanged and when it is negative. Last 30 and new 30
        // gives -1; last 30 and new 29 gives 29.
        if (newCountDown == lastCountDown || newCountDown < 0) {
            newCountDown = -1;
        }
        return newCountDown;
    }

    public static boolean isQuizReady() {
        // Configurations that are not multi-quiz are always ready; otherwise the user's quiz id
        // must be nonzero.
        return !AppConfig.getInstance().isMultiQuiz() || UserLogic.getInstance().getUserQuizId() != 0;
    }
}
