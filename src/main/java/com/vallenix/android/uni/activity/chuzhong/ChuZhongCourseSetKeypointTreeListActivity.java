/*
 * Overrides only how the chosen keypoint trees are saved: it converts them to the chuzhong tree
 * type and sends them through the chuzhong API. The inherited afterSaved step runs once the server
 * accepts them.
 */
package com.vallenix.android.uni.activity.chuzhong;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.gaozhong.CourseSetKeypointTreeListActivity;
import com.vallenix.android.uni.api.chuzhong.SetChuzhongCourseSetKeypointTreesApi;
import com.vallenix.android.uni.data.chuzhong.ChuzhongKeypointTreeInfo;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;

import java.util.List;

/**
 * The chuzhong list of course keypoint trees; the trees are saved through the chuzhong API.
 */
public class ChuZhongCourseSetKeypointTreeListActivity extends CourseSetKeypointTreeListActivity {

    @Override
    protected void saveTrees(List<KeypointTreeInfo> chosen) {
        // Converts by writing the list as JSON and reading it back as the chuzhong type, so fields
        // are matched by name and any field the target lacks is dropped.
        List<ChuzhongKeypointTreeInfo> trees = JsonMapper.jsonToList(
                JsonMapper.listToJson(chosen, new TypeToken<List<KeypointTreeInfo>>() {
                }), new TypeToken<List<ChuzhongKeypointTreeInfo>>() {
                });
        new SetChuzhongCourseSetKeypointTreesApi(trees) {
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

            @Override
            protected void onAlreadySet() {
                afterSaved();
            }
        }.call(getActivity());
    }
}
