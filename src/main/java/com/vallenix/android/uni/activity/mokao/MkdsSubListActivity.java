/*
 * Lists the past mock exam entries passed in the launching intent and opens the report for the one
 * tapped. onCreate reads the intent, builds the adapter with an empty list and a click handler,
 * and then fills it. renderList uses the adapter created in initView, so initView must run first.
 */
package com.vallenix.android.uni.activity.mokao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.mokao.MkdsHistoryJam;
import com.vallenix.android.uni.ui.mokao.MkdsSubListAdapter;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class MkdsSubListActivity extends BaseActivity {
    /**
     * Extra key for the parcelable ArrayList of entries read in readIntent.
     */
    public static String KEY_JAM = "mkds.jam";

    @ViewId(R.id.mkds_sub_list)
    private ListView subList;

    private MkdsSubListAdapter adapter;

    private List<MkdsHistoryJam> jamList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();

        initView();

        renderList();
    }

    private void initView() {
        adapter = new MkdsSubListAdapter(getActivity());

        subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's items, which match jamList once renderList
                // has filled them.
                MkdsHistoryJam jam = adapter.getItem(position);
                ActivityUtils.toMkdsReport(getActivity(), jam);
            }
        });

        adapter.setItems(new ArrayList<MkdsHistoryJam>());
        subList.setAdapter(adapter);
    }

    private void readIntent() {
        Intent intent = getIntent();

        jamList = intent.getParcelableArrayListExtra(KEY_JAM);
    }

    private void renderList() {
        // A null or empty extra leaves the empty list set in initView, so the list shows no rows.
        if (jamList == null || jamList.size() == 0) {
            return;
        }

        adapter.clear();
        adapter.setItems(jamList);
        // Tells the ListView to redraw with the new items.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mkds_sublist;
    }
}
