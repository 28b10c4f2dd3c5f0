/*
 * Lets the user pick the keypoint tree for one course and switch whether that course stays on
 * home, then hands both back as the activity result. onCreate parses the tree from the intent,
 * finds its course among those the course logic holds, and loads that course's tree options into a
 * single-choice list. A tap replaces the tree field, while the checkbox sends the hidden switch to
 * the server at once. The tree and courseHidden fields are the shared state: finish writes
 * whatever they hold when the screen closes, whether by back or by a pick.
 */
package com.vallenix.android.uni.activity.gaozhong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.gaozhong.GetCourseSetKeypointTreesApi;
import com.vallenix.android.uni.api.gaozhong.UpdateCourseSwitchApi;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;
import com.vallenix.android.uni.ui.bar.BackBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the keypoint tree of the course in "course_keypoint_tree" and whether the course is shown
 * on home ("is_course_hidden"; the last shown course, "is_last_course_on", cannot be hidden). The
 * result (request 16) carries the tree as "course_keypoint_tree" and "is_course_hidden". With
 * "close_after_select" a pick closes the screen.
 */
public class CourseKeypointTreeSelectActivity extends BaseActivity {
    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.check_show_on_home)
    private CheckBox showOnHomeView;
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * Starts as the tree passed in and is replaced by each tap; its course id also filters the
     * loaded options.
     */
    private KeypointTreeInfo tree;
    private boolean closeAfterSelect;
    /**
     * Changes only after the server confirms a switch, so the failure handlers can put the
     * checkbox back to the last confirmed state.
     */
    private boolean courseHidden;
    private List<KeypointTreeInfo> options = new ArrayList<KeypointTreeInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            tree = JsonMapper.parseJsonObject(getIntent().getStringExtra("course_keypoint_tree"),
                    KeypointTreeInfo.class);
        } catch (JsonException e) {
            // Calls super.finish to bypass the override below, so no result is set when the tree
            // cannot be read.
            super.finish();
            return;
        }
        closeAfterSelect = getIntent().getBooleanExtra("close_after_select", false);
        courseHidden = getIntent().getBooleanExtra("is_course_hidden", false);

        // When the course is not held, the title keeps its default and no options are loaded (see
        // the check before load).
        CourseWithConfig course = findCourse(tree.getCourseId());
        if (course != null) {
            titleBar.setTitle(course.getName());
        }
        showOnHomeView.setChecked(!courseHidden);
        // Disabled when this is the only course still shown, so the user cannot hide every course.
        showOnHomeView.setEnabled(!getIntent().getBooleanExtra("is_last_course_on", false));
        showOnHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state and unchecked means hidden; e.g. a shown course goes from checked to
                // unchecked and calls updateSwitch(true).
                updateSwitch(!showOnHomeView.isChecked());
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match options because the adapter's names are added in the same order
                // as options.
                tree = options.get(position);
                // Without closeAfterSelect the pick is kept until the user goes back, which also
                // runs finish and returns it.
                if (closeAfterSelect) {
                    finish();
                }
            }
        });
        if (course != null) {
            load(course);
        }
    }

    /**
     * Linear search by id; returns null when getAll gives null or no course matches.
     */
    private CourseWithConfig findCourse(int courseId) {
        CourseWithConfig[] courses = getCourseLogic().getAll();
        if (courses != null) {
            for (CourseWithConfig course : courses) {
                if (course.getId() == courseId) {
                    return course;
                }
            }
        }
        return null;
    }

    private void load(CourseWithConfig course) {
        // Asks for the trees of this one course; any result for another course is dropped below.
        new GetCourseSetKeypointTreesApi(new CourseWithConfig[]{course}) {
            @Override
            protected void onSuccess(List<KeypointTreeInfo> result) {
                super.onSuccess(result);
                List<String> names = new ArrayList<String>();
                // Cleared before the refill so a repeated load does not duplicate rows.
                options.clear();
                for (KeypointTreeInfo option : result) {
                    if (option.getCourseId() == tree.getCourseId()) {
                        options.add(option);
                        names.add(option.getName());
                    }
                }
                listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_single_choice, names));
                // Checks the row whose id equals the current tree; when none matches (e.g. a tree
                // with id 0), no row is checked.
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getId() == tree.getId()) {
                        listView.setItemChecked(i, true);
                    }
                }
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }.call(getActivity());
    }

    private void updateSwitch(final boolean hidden) {
        new UpdateCourseSwitchApi(tree.getCourseId(), hidden) {
            @Override
            protected void onSuccess(Void result) {
                super.onSuccess(result);
                // Set only on success; home is then told to reload.
                courseHidden = hidden;
                // Home rebuilds its course list without the hidden course.
                mContextDelegate.sendLocalBroadcast("reload.course");
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.submit_failed);
                // The click already toggled the box, so it is reverted to the confirmed state.
                showOnHomeView.setChecked(!courseHidden);
            }

            @Override
            protected void onLastCourse() {
                UIUtils.toast(getActivity(), R.string.keypoint_tree_last_course);
                // The server refused to hide the last shown course; the box is reverted the same
                // way.
                showOnHomeView.setChecked(!courseHidden);
            }
        }.call(getActivity());
    }

    @Override
    public void finish() {
        // A result is set only when a tree is held; the caller reads both extras from it.
        if (tree != null) {
            Intent intent = new Intent();
            intent.putExtra("course_keypoint_tree", tree.writeJson());
            intent.putExtra("is_course_hidden", courseHidden);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_keypoint_tree_select;
    }
}
