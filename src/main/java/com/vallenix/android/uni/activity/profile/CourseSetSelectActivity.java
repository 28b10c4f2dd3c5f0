/*
 * Lets the user pick a course set from a single-choice list and store it as the current one. The
 * list first shows the set list already held by CourseSetManager, then replaces it with a fresh
 * list from CourseSetListApi, checking the stored selection again after each fill. Intent extras
 * set three flags that drive the rest. They decide whether a row tap selects at once or needs the
 * confirm view, whether back is allowed, and what happens after selection. Choosing a set writes
 * its id and first course id to PrefStore and sends a local broadcast. It then goes to quiz
 * selection for multi-quiz sets, or else goes home or returns the set as the result.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.NoBackActivity;
import com.vallenix.android.uni.api.CourseSetListApi;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.data.profile.IProfileSelectItem;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.fragment.dialog.ConfirmDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.logic.CourseSetManager;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.ui.SingleChoiceListView;
import com.vallenix.android.uni.ui.adapter.ProfileSelectItem;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseSetSelectActivity extends NoBackActivity {

    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;

    @ViewId(R.id.list_view)
    private SingleChoiceListView listView;

    @ViewId(R.id.checked_left)
    private View checkedTextBack;

    @ViewId(R.id.checked_right)
    private View checkedTextOk;

    private InnerAdapter adapter;

    /**
     * Filled only by readIntent; defaults are canBack true, gotoHome false, closeAfterSelect true.
     */
    private boolean canBack;
    private boolean gotoHome;
    private boolean closeAfterSelect;

    /**
     * Result extra holding the chosen CourseSet when the activity returns RESULT_OK instead of
     * going home.
     */
    public static final String KEY_PARAM_COURSE_SET = "param.course.set";
    public static final String KEY_CAN_BACK = "back";
    public static final String KEY_CLOSE_AFTER_SELECT = "close.after.select";
    public static final String KEY_GO_TO_HOME = "goto.home";

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_courseset_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView reads the flags set by readIntent, and loadCache and refreshData
        // both use the adapter that initView creates.
        readIntent();
        initView();
        loadCache();
        // Runs after loadCache so the loading dialog appears only when the cache gave no items.
        refreshData();
    }

    private void loadCache() {
        List<CourseSet> courseSetList = CourseSetManager.getInstance().getCourseSetList();
        // A null or empty cache leaves the empty list set up in initView.
        if (courseSetList != null && courseSetList.size() > 0) {
            updateList(courseSetList);
        }
    }

    private void updateList(List<CourseSet> courseSetList) {
        // Fills the adapter with the new list and then applies the stored selection again, so the
        // saved course set is checked after both the cache load and the server refresh.
        adapter.clear();
        adapter.setItems(courseSetList);
        adapter.notifyDataSetChanged();

        loadSelectCache();
    }

    private void initView() {
        titleBar.setTitle(R.string.course_set_title);

        titleBar.setRightText(getString(R.string.finish));

        // The back view is shown only when going back is allowed; noBack reports the same flag.
        if (canBack) {
            checkedTextBack.setVisibility(View.VISIBLE);
        } else {
            checkedTextBack.setVisibility(View.GONE);
        }

        // With closeAfterSelect a row tap selects at once, so the confirm view is hidden.
        // Otherwise it starts disabled and is enabled by onChoiceChanged or by setSelected
        // matching the stored id.
        if (closeAfterSelect) {
            checkedTextOk.setVisibility(View.GONE);
        } else {
            checkedTextOk.setVisibility(View.VISIBLE);
            checkedTextOk.setEnabled(false);
            checkedTextOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseSet selectCourseSet = getSelectedItem();
                    if (selectCourseSet == null) {
                        // Guards the case where the confirm view is enabled but nothing is
                        // checked.
                        mContextDelegate.showDialog(NoSelectWarningDialog.class);
                    } else {
                        onSelect(selectCourseSet);
                    }
                }
            });
        }

        listView.setOnChoiceChangedListener(new SingleChoiceListView.OnChoiceChangedListener() {

            @Override
            public void onChoiceChanged(int position) {
                if (closeAfterSelect) {
                    // The adapter field is read at tap time, so creating it below this listener is
                    // fine.
                    onSelect(adapter.getItem(position));
                } else {
                    checkedTextOk.setEnabled(true);
                }
            }
        });
        adapter = new InnerAdapter(this);
        adapter.setItems(new ArrayList<CourseSet>());
        listView.setAdapter(adapter);
    }

    private void onSelect(CourseSet selectCourseSet) {
        PrefStore.getInstance().setCurrentCourseSetId(selectCourseSet.getId());
        // Falls back to 0 when the set has no courses; for course ids [7, 9] the current course
        // becomes 7.
        int currCourseId = 0;
        List<Integer> courseIds = selectCourseSet.getCourseIds();
        if (courseIds.size() > 0) {
            currCourseId = courseIds.get(0);
        }
        PrefStore.getInstance().setCurrentCourseId(currCourseId);
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("course.set.selected");

        // Multi-quiz sets drop the login user's stored quiz, save the user and open quiz
        // selection; this branch does not call finish.
        if (selectCourseSet.isMultiQuiz()) {
            User user = getUserLogic().getLoginUser();
            if (user != null && user.getQuiz() != null) {
                user.setQuiz(null);
                getUserLogic().saveLoginUser(user);
            }
            ActivityUtils.toQuizSelect(getActivity(), true, false, true);
        } else {
            // gotoHome syncs the home data and ends. Otherwise the chosen set goes back to the
            // caller under KEY_PARAM_COURSE_SET.
            if (gotoHome) {
                HomeSynchronizer.updateAndCheckAll(getActivity(), true);
            } else {
                Intent intent = new Intent();
                intent.putExtra(KEY_PARAM_COURSE_SET, selectCourseSet);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    private CourseSet getSelectedItem() {
        int position = listView.getCheckedItemPosition();
        // INVALID_POSITION means no row is checked, which the confirm handler turns into the
        // warning dialog.
        return position == ListView.INVALID_POSITION ? null : (CourseSet) listView.getItemAtPosition(position);
    }

    /**
     * 加载选择缓存
     */
    private void loadSelectCache() {
        int currCourseSetId = PrefStore.getInstance().getCurrentCourseSetId();
        // -1 marks that no course set id has been stored yet.
        if (-1 != currCourseSetId) {
            setSelected(currCourseSetId);
        }
    }

    /**
     * 选中指定id
     */
    private void setSelected(int courseSetId) {
        int position;
        // Linear search by id; only the first match is checked. If the stored id is not in the
        // list, nothing is checked and the confirm view keeps its state.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getId() == courseSetId) {
                position = i;
                listView.setItemChecked(position, true, false);
                checkedTextOk.setEnabled(true);
                break;
            }
        }
    }

    private void readIntent() {
        closeAfterSelect = getIntent().getBooleanExtra(KEY_CLOSE_AFTER_SELECT, true);
        canBack = getIntent().getBooleanExtra(KEY_CAN_BACK, true);
        gotoHome = getIntent().getBooleanExtra(KEY_GO_TO_HOME, false);
    }

    private void refreshData() {
        // The dialog is shown only for an empty list, but onFinish dismisses it either way.
        if (adapter.getItemCount() == 0) {
            mContextDelegate.showDialog(LoadingDialog.class);
        }
        new CourseSetListApi() {
            @Override
            protected void onSuccess(List<CourseSet> courseSetList) {
                super.onSuccess(courseSetList);
                // An empty or null response only shows the toast, so the displayed list is kept.
                if (courseSetList == null || courseSetList.size() == 0) {
                    loadCourseSetFail();
                    return;
                }
                updateList(courseSetList);
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                // A failed request only shows the toast, so any cached list stays on screen.
                loadCourseSetFail();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                mContextDelegate.dismissDialog(LoadingDialog.class);
            }
        }.call(getActivity());
    }

    private void loadCourseSetFail() {
        Toast.makeText(getActivity(), R.string.tip_load_failed_server_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds each row as a new ProfileSelectItem without reusing convertView, and renders the
     * CourseSet through the IProfileSelectItem interface.
     */
    protected class InnerAdapter extends FbListAdapter<CourseSet> {

        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            return new ProfileSelectItem(context);
        }

        @Override
        protected void bindView(int position, View view) {
            ProfileSelectItem itemView = (ProfileSelectItem) view;
            itemView.render((IProfileSelectItem) getItem(position));
        }

        @Override
        protected int getReuseId() {
            return R.id.adapter_quiz;
        }
    }

    @Override
    protected boolean noBack() {
        // Back is blocked exactly when the intent said it is not allowed.
        return !canBack;
    }

    /**
     * Shown when the confirm view is tapped with no row checked.
     */
    public static class NoSelectWarningDialog extends ConfirmDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.course_set_no_select);
        }
    }

    public static class LoadingDialog extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            // The loading dialog has no message text.
            return null;
        }

    }
}
