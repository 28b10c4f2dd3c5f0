/*
 * Loads the current mock exam and the exam history with two independent requests, both started in
 * onCreate. The current exam shows in a text view that stays hidden until loaded. The view appears
 * only when the answer has at least one subject, the first subject's title fills it, and a tap
 * opens the detail screen. The history fills a list of subject and start-date rows, flagged when
 * not attended. Tapping a row opens that exam's subjects, or shows a toast when it has none.
 */
package com.vallenix.android.uni.activity.mokao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.mokao.MkdsCurrentApi;
import com.vallenix.android.uni.api.mokao.MkdsHistoryApi;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.data.mokao.MkdsHistory;
import com.vallenix.android.uni.data.mokao.MkdsHistoryJam;
import com.vallenix.android.uni.util.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The current mock exam, which opens its detail, and the past ones, which open their subjects'
 * reports.
 */
public class MkdsListActivity extends BaseActivity {
    @ViewId(R.id.text_current)
    private TextView currentView;
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * Set only by a current-exam answer that has subjects; the text view that reads it is visible
     * only then.
     */
    private MkdsCurrent current;
    /**
     * Replaced by the history answer. The rows are built from that same list, so list positions
     * index into it.
     */
    private List<MkdsHistory> histories = new ArrayList<MkdsHistory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden until a current exam with subjects arrives, so a tap cannot send a null current.
        currentView.setVisibility(View.GONE);
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toMkdsDetail(getActivity(), current);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MkdsHistory history = histories.get(position);
                if (history.getJams() == null || history.getJams().isEmpty()) {
                    UIUtils.toast(getActivity(), R.string.mkds_list_not_attended);
                } else {
                    ActivityUtils.toMkdsSubList(getActivity(), new ArrayList<MkdsHistoryJam>(history.getJams()));
                }
            }
        });

        new MkdsCurrentApi() {
            @Override
            protected void onSuccess(MkdsCurrent data) {
                super.onSuccess(data);
                // Null data, null jams and an empty jam list all leave the text hidden. No failure
                // handler is overridden here, so a failure gets only the base class's handling.
                if (data != null && data.getJams() != null && !data.getJams().isEmpty()) {
                    current = data;
                    currentView.setText(getString(R.string.mkds_list_current, data.getJams().get(0).getTitle()));
                    currentView.setVisibility(View.VISIBLE);
                }
            }
        }.call(getActivity());
        new MkdsHistoryApi() {
            @Override
            protected void onSuccess(List<MkdsHistory> result) {
                super.onSuccess(result);
                histories = result;
                // Date only, in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                List<String> rows = new ArrayList<String>();
                for (MkdsHistory history : result) {
                    rows.add(history.getSubject() + "\n" + format.format(new Date(history.getStartTime()))
                            + (history.getAttended() ? "" : " " + getString(R.string.mkds_list_not_attended)));
                }
                // A new adapter is set for each answer, built from rows in the same order as
                // histories.
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
            }
        }.call(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mkds_list;
    }
}
