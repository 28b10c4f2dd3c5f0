/*
 * Lists every course of the set with its chosen keypoint tree, lets the user change each one in
 * CourseKeypointTreeSelectActivity, and saves them all together. courses and trees are parallel
 * arrays: trees[i] belongs to courses[i], setCourses rebuilds both, and every update finds its
 * slot with indexOfCourse by course id. onCreate fills them from the course logic, renders, and
 * calls load, which first fetches the courses when none are held and then fetches their trees.
 * Picks come back through onActivityResult; save checks that each shown course has a tree before
 * saveTrees sends them, and afterSaved decides where to go next.
 */
package com.vallenix.android.uni.activity.gaozhong;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.gaozhong.GetCourseSetKeypointTreesApi;
import com.vallenix.android.uni.api.gaozhong.SetCourseSetKeypointTreesApi;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of the course set, each with its keypoint tree (textbook edition). Tapping a course
 * opens its tree selection (request 16); "save" sends the trees. With "batch_update" (the user has
 * no tree yet) a saved choice goes on to home; otherwise home is told to reload.
 */
public class CourseSetKeypointTreeListActivity extends BaseActivity {
    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;
    @ViewId(R.id.list_view)
    private ListView listView;

    private boolean batchUpdate;
    /**
     * True after the course fetch failed; save then refuses and retries load instead of sending.
     */
    private boolean coursesFailed;
    private CourseWithConfig[] courses;
    /**
     * Each slot starts as a placeholder holding only the course id; a tree id of 0 means not set.
     */
    private KeypointTreeInfo[] trees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchUpdate = getIntent().getBooleanExtra("batch_update", false);
        setCourses(getCourseLogic().getAll());

        titleBar.setRightText(getString(R.string.keypoint_tree_save));
        new BackAndFinishBar.BackAndFinishBarDelegate() {
            @Override
            public void onRightClick() {
                save();
            }
        }.delegate(titleBar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes true for closeAfterSelect, so one tap in the select screen returns
                // straight here.
                ActivityUtils.toCourseKeypointTreeSelectActivity(getActivity(), trees[position], true,
                        courses[position].getHidden(), isLastCourseOn(position));
            }
        });
        render();
        load();
    }

    private void setCourses(CourseWithConfig[] all) {
        // A null list becomes an empty array so the length checks work; an empty array makes load
        // fetch the courses.
        courses = all == null ? new CourseWithConfig[0] : all;
        // Fresh placeholders for every course discard any trees already chosen, so this runs only
        // before the trees are loaded.
        trees = new KeypointTreeInfo[courses.length];
        for (int i = 0; i < courses.length; i++) {
            trees[i] = new KeypointTreeInfo(courses[i].getId());
        }
    }

    /**
     * The trees of the courses; before a first login reaches home no courses are held yet, and
     * those of the user's quiz are loaded first.
     */
    private void load() {
        if (courses.length == 0) {
            // loadCourse runs in doInBackground off the main thread; onPostExecute runs back on
            // the main thread and touches the views.
            new AsyncTask<Void, Void, CourseWithConfig[]>() {
                @Override
                protected CourseWithConfig[] doInBackground(Void... params) {
                    try {
                        return getCourseLogic().loadCourse(getUserLogic().getUserQuizId());
                    } catch (Exception e) {
                        L.e(CourseSetKeypointTreeListActivity.this, e);
                        // null marks a failure, kept apart from an empty array of courses.
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(CourseWithConfig[] result) {
                    coursesFailed = result == null;
                    if (coursesFailed) {
                        UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
                    }
                    // An empty result changes nothing: the list stays empty and coursesFailed is
                    // false, so a save then sends an empty list.
                    if (result != null && result.length > 0) {
                        setCourses(result);
                        render();
                        // Now that courses is not empty, this call takes the tree branch.
                        load();
                    }
                }
            }.execute();
            return;
        }
        new GetCourseSetKeypointTreesApi(courses) {
            @Override
            protected void onSuccess(List<KeypointTreeInfo> result) {
                super.onSuccess(result);
                // Trees of courses not in the list are dropped; courses with no returned tree keep
                // their placeholder.
                for (KeypointTreeInfo tree : result) {
                    int index = indexOfCourse(tree.getCourseId());
                    if (index >= 0) {
                        trees[index] = tree;
                    }
                }
                render();
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }.call(getActivity());
    }

    private void render() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < courses.length; i++) {
            String treeName;
            // Hidden wins over the tree state, so a hidden course shows the hidden label even when
            // it has a tree.
            if (courses[i].getHidden()) {
                treeName = getString(R.string.keypoint_tree_course_hidden);
            } else if (trees[i].getId() == 0) {
                treeName = getString(R.string.keypoint_tree_not_set);
            } else {
                treeName = trees[i].getName();
            }
            // Each row is the course name, a full-width colon, then the tree label.
            rows.add(courses[i].getName() + "：" + treeName);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private int indexOfCourse(int courseId) {
        for (int i = 0; i < courses.length; i++) {
            if (courses[i].getId() == courseId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the course at this position is the only one still shown on home.
     */
    private boolean isLastCourseOn(int position) {
        // Example: with three courses and only position 1 shown, this gives true for 1 and false
        // for 0 and 2; a hidden course is never the last one on.
        if (courses[position].getHidden()) {
            return false;
        }
        for (int i = 0; i < courses.length; i++) {
            if (i != position && !courses[i].getHidden()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestConst.SELECT_COURSE_KEYPOINT_TREE && resultCode == RESULT_OK && data != null) {
            try {
                KeypointTreeInfo tree = JsonMapper.parseJsonObject(
                        data.getStringExtra("course_keypoint_tree"), KeypointTreeInfo.class);
                int index = indexOfCourse(tree.getCourseId());
                if (index >= 0) {
                    trees[index] = tree;
                    // Copying the switch onto the course keeps render and isLastCourseOn in step
                    // with what the select screen sent to the server; when the extra is missing,
                    // the current flag is kept.
                    courses[index].setHidden(data.getBooleanExtra("is_course_hidden", courses[index].getHidden()));
                    render();
                }
            } catch (JsonException e) {
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void save() {
        // Saving with no courses would send nothing useful, so load is tried again.
        if (coursesFailed) {
            UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            load();
            return;
        }
        List<KeypointTreeInfo> chosen = new ArrayList<KeypointTreeInfo>();
        for (int i = 0; i < courses.length; i++) {
            // A shown course without a tree stops the save with a toast naming it; a hidden course
            // without a tree is just skipped, and a hidden course with a tree is still sent.
            if (trees[i].getId() == 0 && !courses[i].getHidden()) {
                UIUtils.toast(getActivity(), getString(R.string.keypoint_tree_select_first, courses[i].getName()));
                return;
            }
            if (trees[i].getId() != 0) {
                chosen.add(trees[i]);
            }
        }
        saveTrees(chosen);
    }

    /**
     * Sends the chosen trees and calls afterSaved when the server took them.
     */
    protected void saveTrees(List<KeypointTreeInfo> chosen) {
        new SetCourseSetKeypointTreesApi(chosen) {
            @Override
            protected void onSuccess(Void result) {
                super.onSuccess(result);
                afterSaved();
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.submit_failed);
            }

            // A server answer that the trees are already set is handled like a success.
            @Override
            protected void onAlreadySet() {
                afterSaved();
            }
        }.call(getActivity());
    }

    protected void afterSaved() {
        // In batch mode home is updated and checked via HomeSynchronizer; otherwise a broadcast
        // tells the open screens to update.
        if (batchUpdate) {
            HomeSynchronizer.updateAndCheckAll(getActivity(), true);
        } else {
            mContextDelegate.sendLocalBroadcast("update.quiz");
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_set_keypoint_tree_list;
    }
}
