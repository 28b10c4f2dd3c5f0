/*
 * Builds the home list for the current course: a report header on top and one row per keypoint
 * below. Both are fetched by two independent requests, keyed by the course id, the logged-in user
 * and the category id stored in preferences for that course. Each request writes only its own view
 * when it returns. A reload runs on every resume, when renderViewWithUser is called and after a
 * course change, and each reload replaces the list's adapter together with the keypoints it
 * indexes. A tapped row starts a practice on its keypoint, or shows the expired tip instead.
 */
package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.api.gaozhong.GetCategoryReportApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.gaozhong.CategoryReport;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.ui.home.GZHomeHeader;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the gaozhong and chuzhong builds: for the current course and its chosen category, the
 * practice summary on top and the keypoints below; a keypoint starts a practice on it.
 */
public class GZHomeActivity extends HomeActivity {
    @ViewId(R.id.text_title)
    private TextView titleView;
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * Sits in the list as a non-selectable header, so every list position is shifted by the number
     * of header views.
     */
    private GZHomeHeader header;
    /**
     * Holds the keypoints shown below the header, in the same order as the row names, so a row's
     * index (after removing the header offset) picks its keypoint.
     */
    private List<Keypoint> keypoints = new ArrayList<Keypoint>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header = new GZHomeHeader(this);
        // Passing false as isSelectable keeps taps on the report header from reaching the item
        // click listener. The header is added before the first setAdapter, which older Android
        // releases require for header views.
        listView.addHeaderView(header, null, false);
        // An empty adapter lets the header show at once; loadData later swaps in the adapter with
        // the keypoint names.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header rows. With one header, the first keypoint row
                // arrives as position 1 and maps to keypoints index 0.
                practice(keypoints.get(position - listView.getHeaderViewsCount()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so both the report and the keypoints are fetched
        // again each time.
        loadData();
    }

    @Override
    protected void renderViewWithUser() {
        loadData();
    }

    @Override
    protected void onCourseChanged() {
        // The title follows the new course's config before its data is requested.
        titleView.setText(getCurrentCourseConfig().getName());
        loadData();
    }

    @Override
    protected void renderNotificaiton() {
        // This home has no banner or notification strip to redraw.
    }

    private void loadData() {
        final int courseId = getCurrentCourseId();
        // A course id of 0 means no course is set, so neither request is made and the views keep
        // what they showed.
        if (courseId == 0) {
            return;
        }
        int userId;
        try {
            userId = getUserLogic().getUserId();
        } catch (NotLoginException e) {
            // With no logged-in user the failure is only logged; nothing is requested.
            L.e(this, e);
            return;
        }
        // The category is remembered per course, so switching courses also switches to the
        // category chosen for that course.
        int categoryId = getDataSource().getPrefStore().getCourseCategoryId(courseId);
        new GetCategoryReportApi(courseId, userId, categoryId) {
            @Override
            protected void onSuccess(CategoryReport report) {
                super.onSuccess(report);
                header.render(report);
            }
        }.call(getActivity());
        new ListCategoriesApi(courseId, categoryId, null) {
            @Override
            protected void onSuccess(List<Keypoint> result) {
                super.onSuccess(result);
                // The field and the adapter are replaced together in the same callback, so row
                // positions and keypoints never come from different loads.
                keypoints = result;
                List<String> names = new ArrayList<String>();
                for (Keypoint keypoint : result) {
                    names.add(keypoint.getName());
                }
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                // On failure only a toast appears; the previous keypoints and rows stay in place.
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }.call(getActivity());
    }

    private void practice(Keypoint keypoint) {
        // An expired user gets the tip instead of a question screen.
        if (getUserLogic().isUserExpired()) {
            showExpiredTip();
        } else {
            ActivityUtils.toQuestion(getActivity(), getCurrentCourseId(),
                    CreateExerciseApi.CreateExerciseApiKeypoint.newForm(keypoint.getId(), keypoint.getRequestNum()), 2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gz_home;
    }
}
