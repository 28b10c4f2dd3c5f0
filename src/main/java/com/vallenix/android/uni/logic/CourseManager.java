/*
 * Keeps an activity's current course and reloads the course list from the server. Each of the
 * three loaders runs an AsyncTask that shows a loading dialog and fetches courses and their
 * keypoint tree descriptions in the background. Back on the main thread it dismisses the dialog.
 * Only for a non-empty result does it rebuild the configs through setCourses and notify the
 * listener. The selected course id lives in the PrefStore, while the index and configs are saved
 * to and restored from the activity's Bundle by writeCourse and readCourse.
 */
package com.vallenix.android.uni.logic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.api.gaozhong.GetCourseSetKeypointTreesApi;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.chuzhong.ChuzhongKeypointTreeInfo;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.delegate.context.BaseActivityDelegate;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;

import java.util.Iterator;
import java.util.List;

public class CourseManager {
    /**
     * Minimum time in milliseconds that reloadCourseList keeps the loading dialog up; faster loads
     * are padded by sleeping.
     */
    private static final int MIN_RELOAD_COURSE_DIALOG_SHOW_TIME = 300;

    /**
     * Returns false from cancelable(), so the loaders' onPostExecute is what dismisses it.
     */
    public static class LoadingCourseDialog extends ProgressDialogFragment {
        @Override
        protected boolean cancelable() {
            return false;
        }
    }

    private BaseActivityDelegate mContextDelegate;
    /**
     * Id of the selected course; after a load or a setCurrentCourseIndex call it equals the id of
     * courseConfigs[courseIndex].
     */
    private int courseId;
    private int courseIndex;
    /**
     * Configs from the last successful load; null until a load succeeds or readCourse restores
     * them from a saved Bundle.
     */
    private CourseConfig[] courseConfigs;
    private OnCourseLoadedListener onCourseLoadedListener;

    public CourseManager(BaseActivityDelegate delegate, OnCourseLoadedListener onCourseLoadedListener) {
        this.mContextDelegate = delegate;
        this.onCourseLoadedListener = onCourseLoadedListener;
    }

    /**
     * Should run before a load, since setCourses looks for the stored course id to pick the index.
     * Without saved state, the index keeps its current value and the configs stay as they are.
     */
    public void readCourse(Bundle savedInstanceState) {
        // courseId 由 PrefStore 里统一管理
        courseId = getDataSource().getPrefStore().getCurrentCourseId();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("course_index")) {
                courseIndex = savedInstanceState.getInt("course_index");
            }

            if (savedInstanceState.containsKey("course_config")) {
                courseConfigs = JsonMapper.readValue(savedInstanceState.getString("course_config"), CourseConfig[].class);
            }
        }
    }
    /**
     * Writes the same keys readCourse reads, with the configs stored as JSON.
     */
    public void writeCourse(Bundle outState) {
        getDataSource().getPrefStore().setCurrentCourseId(courseId);
        outState.putInt("course_index", courseIndex);
        outState.putString("course_config", JsonMapper.writeValue(courseConfigs));
    }

    public int getCurrentCourseId() {
        return courseId;
    }

    public int getCurrentCourseIndex() {
        return courseIndex;
    }

    /**
     * Accepts only an index inside the loaded configs, then takes the course id from that config
     * and saves it to the PrefStore. Returns false and changes nothing when no configs are loaded
     * or the index is out of range.
     */
    public boolean setCurrentCourseIndex(int courseIndex) {
        if (!CollectionUtils.isEmpty(courseConfigs) && courseIndex >= 0 && courseIndex < courseConfigs.length) {
            this.courseIndex = courseIndex;
            this.courseId = courseConfigs[courseIndex].getId();
            getDataSource().getPrefStore().setCurrentCourseId(courseId);
            return true;
        }
        return false;
    }

    public CourseConfig getCurrentCourseConfig() {
        return getCourseConfig(courseIndex);
    }

    /**
     * Returns null instead of throwing when configs are not loaded or the index is out of range.
     */
    public CourseConfig getCourseConfig(int index) {
        if (!CollectionUtils.isEmpty(courseConfigs) && index >= 0 && index < courseConfigs.length)
            return courseConfigs[index];
        return null;
    }

    public CourseConfig[] getCourseConfigs() {
        return courseConfigs;
    }

    /**
     * Starts the same load as loadCourseIfNeeded, which starts a new load on every call without
     * looking at the current configs.
     */
    public void forceReloadCourse() {
        L.d("onCourse", "forceReloadCourse");
        loadCourseIfNeeded();
    }

    /**
     * Loads courses for the quiz id of the stored user.
     */
    public void loadCourseIfNeeded() {
        L.d("course", "loadCourseIfNeeded");
        new AsyncTask<Void, Integer, CourseWithConfig[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mContextDelegate.showDialog(LoadingCourseDialog.class);
            }

            @Override
            protected CourseWithConfig[] doInBackground(Void... params) {
                L.d("course", "doInBackground");
                CourseWithConfig[] courses = null;
                // A failure in fetching the quiz id or the courses is logged and leaves courses
                // null. onPostExecute then keeps the previous configs and does not notify the
                // listener.
                try {
                    int quizId = getUserLogic().getUserQuizId();
                    courses = getCourseLogic().loadCourse(quizId);
                } catch (Exception e) {
                    L.e(this, e);
                }
                // Runs even after a failure, because the method checks for an empty course array
                // itself.
                doLoadCourseSetKeypointTreesSync(courses);
                return courses;
            }

            @Override
            protected void onPostExecute(CourseWithConfig[] newCourses) {
                mContextDelegate.dismissDialog(LoadingCourseDialog.class);
                // The dialog is dismissed whatever the result. A null or empty result leaves the
                // old state untouched.
                if (newCourses != null && newCourses.length > 0) {
                    setCourses(newCourses);
                    onCourseLoadedListener.onCourseLoadSuccess();
                }
            }
        }.execute();
    }

    /**
     * Loads courses for the given quiz id instead of the stored user's.
     */
    public void reloadCourseList(final int quizId) {
        L.d("course", "reloadCourseList");
        new AsyncTask<Void, Integer, CourseWithConfig[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mContextDelegate.showDialog(LoadingCourseDialog.class);
            }

            @Override
            protected CourseWithConfig[] doInBackground(Void... params) {
                CourseWithConfig[] courses = null;
                try {
                    // Pads fast loads to the minimum. A load taking 120 ms sleeps 180 ms more,
                    // while one taking 300 ms or more does not sleep.
                    long startTime = System.currentTimeMillis();
                    courses = getCourseLogic().loadCourseWithQuizId(quizId);
                    doLoadCourseSetKeypointTreesSync(courses);
                    long costTime = System.currentTimeMillis() - startTime;
                    if(costTime < MIN_RELOAD_COURSE_DIALOG_SHOW_TIME) {
                        SystemClock.sleep(MIN_RELOAD_COURSE_DIALOG_SHOW_TIME - costTime);
                    }
                } catch (Exception e) {
                    // Any failure shows a server error toast and returns null, so no listener call
                    // follows. Keypoint errors never reach here, because that step catches its
                    // own.
                    UIUtils.toast(com.vallenix.android.uni.R.string.tip_load_failed_server_error);
                    courses = null;
                }

                return courses;
            }

            @Override
            protected void onPostExecute(CourseWithConfig[] newCourses) {
                mContextDelegate.dismissDialog(LoadingCourseDialog.class);
                if (newCourses != null && newCourses.length > 0) {
                    setCourses(newCourses);
                    onCourseLoadedListener.onCourseLoadSuccess();
                }
            }
        }.execute();
    }

    /**
     * Refreshes the user from the server first, then loads courses for that user's quiz.
     */
    public void reloadUserAndCourseList() {
        L.d("course", "reloadUserAndCourseList");
        new AsyncTask<Void, Integer, CourseWithConfig[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mContextDelegate.showDialog(LoadingCourseDialog.class);
            }

            @Override
            protected CourseWithConfig[] doInBackground(Void... params) {
                CourseWithConfig[] courses = doLoadCourseSetUserAndCourseListSync();
                doLoadCourseSetKeypointTreesSync(courses);
                return courses;
            }

            @Override
            protected void onPostExecute(CourseWithConfig[] newCourses) {
                mContextDelegate.dismissDialog(LoadingCourseDialog.class);
                if (newCourses != null && newCourses.length > 0) {
                    setCourses(newCourses);
                    onCourseLoadedListener.onCourseLoadSuccess();
                }
            }
        }.execute();
    }

    // 从服务器加载用户信息并保存，再按用户的 quiz 加载课程
    private CourseWithConfig[] doLoadCourseSetUserAndCourseListSync() {
        try {
            User userResult = getCourseLogic().loadCourseSetUserFromServer();
            // Returns null when the server gives no user, the user has no quiz, or any step
            // throws. The user is saved before the quiz check, so a user without a quiz is still
            // stored.
            if (userResult != null) {
                getUserLogic().saveLoginUser(userResult);

                if (userResult.getQuiz() != null) {
                    int quizId = userResult.getQuiz().getId();
                    return getCourseLogic().loadCourse(quizId);
                }
            }
        } catch (Exception e) {
            L.e(this, e);
        }
        return null;
    }

    // 获取高中或者初中课程的知识点树信息并填充课程介绍
    private void doLoadCourseSetKeypointTreesSync(CourseWithConfig[] courses) {
        // Applies only when AppConfig reports isGaozhong or isChuzhong. Both cases use the same
        // request and the KeypointTreeInfo filler. A failure is logged and leaves the descriptions
        // unchanged, so the caller still gets its courses.
        if ((AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isChuzhong()) && !CollectionUtils.isEmpty(courses)) {
            try {
                GetCourseSetKeypointTreesApi getKeypointTrees = new GetCourseSetKeypointTreesApi(courses) {};
                List<KeypointTreeInfo> keypointTreeInfos = getKeypointTrees.syncCall(null);
                CourseManager.fillCourseWithKeypointTree(courses, keypointTreeInfos);
            } catch (Exception e) {
                L.e(this, e);
            }
        }
    }

    /**
     * Each visible course gets the name of the first tree whose course id matches; a visible
     * course with no match keeps its description. Every hidden course gets a fixed placeholder
     * text instead.
     */
    public static void fillCourseWithKeypointTree(CourseWithConfig[] courses, List<KeypointTreeInfo> keypointTreeInfos) {
        for (CourseWithConfig course : courses) {
            if (!course.getHidden()) {
                for (KeypointTreeInfo keypointTreeInfo : keypointTreeInfos) {
                    if (keypointTreeInfo.getCourseId() == course.getId()) {
                        course.setDesc(keypointTreeInfo.getName());
                        break;
                    }
                }
            } else {
                course.setDesc("首页不显示");
            }
        }
    }

    /**
     * Same matching as fillCourseWithKeypointTree, and it also copies the tree's image id.
     */
    public static void fillCourseWithChuzhongKeypointTree(CourseWithConfig[] courses, List<ChuzhongKeypointTreeInfo> keypointTreeInfos) {
        for (CourseWithConfig course : courses) {
            if (!course.getHidden()) {
                for (ChuzhongKeypointTreeInfo keypointTreeInfo : keypointTreeInfos) {
                    if (keypointTreeInfo.getCourseId() == course.getId()) {
                        course.setDesc(keypointTreeInfo.getName());
                        course.setImageId(keypointTreeInfo.getImageId());
                        break;
                    }
                }
            } else {
                course.setDesc("首页不显示");
            }
        }
    }

    /**
     * Rebuilds every config and keeps the previously selected course when it is still present.
     * With courseId 5 and course ids [3, 5, 7] the index becomes 1. With courseId 9 it falls back
     * to index 0 and courseId becomes 3. Needs a non-empty array, which each caller checks first.
     */
    private void setCourses(CourseWithConfig[] newCourses) {
        courseConfigs = new CourseConfig[newCourses.length];
        courseIndex = 0;
        for (int i = 0; i < newCourses.length; ++i) {
            courseConfigs[i] = CourseConfig.buildConfig(newCourses[i]);

            if (newCourses[i].getId() == courseId) {
                courseIndex = i;
            }
        }
        courseId = newCourses[courseIndex].getId();
    }

    private DataSource getDataSource() {
        return DataSource.getInstance();
    }
    private CourseLogic getCourseLogic() {
        return CourseLogic.getInstance();
    }
    private UserLogic getUserLogic() {
        return UserLogic.getInstance();
    }

    /**
     * Called on the main thread after a non-empty load has replaced the configs.
     */
    public interface OnCourseLoadedListener {
        void onCourseLoadSuccess();
    }
}
