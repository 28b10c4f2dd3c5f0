/*
 * Shows the tracking history for a LogisticsItem passed in the intent under KEY_LOGISTICS_DATA.
 * onCreate checks the extra, initView fills the header and an empty adapter, and loadData fetches
 * detail from the item's logistics URL and either fills the list or swaps it for an error text.
 * InnerAdapter hands each entry to a LogisticsItemView together with its place in the list, which
 * decides how the timeline dot and connecting lines are drawn.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.ui.FbToast;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.LogisticsDetailApi;
import com.vallenix.android.uni.data.LogisticsDetailKuaidi100;
import com.vallenix.android.uni.data.LogisticsItem;

import java.util.ArrayList;

public class LogisticsDetailActivity extends BaseActivity {

    public static final String KEY_LOGISTICS_DATA = "data";

    LogisticsItem logisticsInfo;
    LogisticsDetailKuaidi100 logisticsDetail;

    @ViewId(R.id.logistics_name)
    TextView logisticsNameView;

    @ViewId(R.id.logistics_order_id)
    TextView logisticsOrderIdView;

    @ViewId(R.id.logistics_list)
    ListViewWithLoadMore listView;

    @ViewId(R.id.error_message)
    TextView errorMessageView;

    InnerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logisticsInfo = getIntent().getParcelableExtra(KEY_LOGISTICS_DATA);
        // Without the extra the page cannot render, so it toasts and finishes before any view is
        // initialised.
        if (logisticsInfo == null) {
            FbToast.makeText(getActivity(), R.string.illegal_call ,Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initView();
            loadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistics_detail;
    }

    private void initView() {
        logisticsNameView.setText(getString(R.string.logistics_detail_name, logisticsInfo.getLogisticsCompany()));
        logisticsOrderIdView.setText(getString(R.string.logistics_detail_order_id, logisticsInfo.getLogisticsOrderId()));
        adapter = new InnerAdapter(getActivity());
        // Starts with an empty list so the adapter has items to clear and replace when data
        // arrives.
        adapter.setItems(new ArrayList<LogisticsDetailKuaidi100.DataEntity>());
        listView.setAdapter(adapter);
    }

    private void loadData() {
        // Resets to the list with its loading indicator, so the method works for a first load and
        // after an error was shown.
        errorMessageView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setLoading(true);
        new LogisticsDetailApi(logisticsInfo.getLogisticsUrl()) {
            @Override
            protected void onSuccess(LogisticsDetailKuaidi100 logisticsDetailKuaidi100) {
                super.onSuccess(logisticsDetailKuaidi100);
                listView.hideLoadMore();
                logisticsDetail = logisticsDetailKuaidi100;
                // Null or empty data means no tracking steps yet, shown as a tip instead of an
                // empty list.
                if (logisticsDetail.getData() == null || logisticsDetail.getData().size() == 0) {
                    showErrorMsg(R.string.logistics_detail_not_send_tip);
                } else {
                    // Existing items are cleared before the new list is set and the view notified.
                    adapter.clear();
                    adapter.setItems(logisticsDetail.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                // Failure hides the whole list through showErrorMsg, loading indicator included.
                showErrorMsg(R.string.logistics_detail_query_error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }
        }.call(getActivity());
    }

    /**
     * List and error text take turns: this hides the list and shows the message.
     */
    private void showErrorMsg(int resource){
        listView.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(resource);
    }

    public class InnerAdapter extends FbListAdapter<LogisticsDetailKuaidi100.DataEntity> {

        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            // A single row type, so every recycled view is a LogisticsItemView.
            return 0;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            return new LogisticsItemView(context);
        }

        @Override
        protected void bindView(int position, View view) {
            // Position 0 is checked first, so a lone entry is styled as first rather than last;
            // e.g. three entries give FIRST, MIDDLE, LAST.
            int location = LogisticsItemView.POSITION_MIDDLE;

            if (position == 0) {
                location = LogisticsItemView.POSITION_FIRST;
            } else if (position == getItemCount() - 1) {
                location = LogisticsItemView.POSITION_LAST;
            }

            ((LogisticsItemView) view).render(getItem(position), location);
        }
    }

    public class LogisticsItemView extends FbLinearLayout {

        /**
         * Row placement codes passed from bindView to render.
         */
        public static final int POSITION_FIRST = 1;
        public static final int POSITION_MIDDLE = 2;
        public static final int POSITION_LAST = 3;

        @ViewId(R.id.logistics_time)
        TextView timeView;

        @ViewId(R.id.logistics_step_info)
        TextView stepInfoView;

        @ViewId(R.id.logistics_status_icon)
        ImageView statusIcon;

        @ViewId(R.id.logistics_line_up)
        View lineUpView;

        @ViewId(R.id.logistics_line_below)
        View lineBottomView;

        @ViewId(R.id.logistics_divider)
        View dividerView;

        public LogisticsItemView(Context context) {
            super(context);
        }

        @Override
        protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
            super.init(context, inflater, attrs);
            inflater.inflate(R.layout.adapter_logistics_detail, this, true);
            Injector.inject(this, this);
        }

        /**
         * Each call resets colours, icon and line visibility to the middle style before applying
         * the first or last overrides, since recycled views keep the previous row's state.
         */
        public void render(LogisticsDetailKuaidi100.DataEntity dataEntity, int location) {
            //Render time
            timeView.setText(formatTime(dataEntity.getTime()));
            timeView.setTextColor(getResources().getColor(R.color.text_gray_light));
            //Render step information
            stepInfoView.setText(dataEntity.getContext());
            stepInfoView.setTextColor(getResources().getColor(R.color.text_gray_light));
            //Render icon
            statusIcon.setImageResource(R.drawable.logistics_dot_normal);
            lineUpView.setVisibility(View.VISIBLE);
            lineBottomView.setVisibility(View.VISIBLE);
            //Render divider
            dividerView.setVisibility(View.VISIBLE);
            // The first row gets the end dot, red text and no line above; the last row drops the
            // line below.
            if (POSITION_FIRST == location) {
                statusIcon.setImageResource(R.drawable.logistics_dot_end);
                lineUpView.setVisibility(View.INVISIBLE);
                timeView.setTextColor(getResources().getColor(R.color.red_default));
                stepInfoView.setTextColor(getResources().getColor(R.color.red_default));
            } else if (POSITION_LAST == location) {
                lineBottomView.setVisibility(View.INVISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the time string unchanged.
         */
        private String formatTime(String kuaidi100Time) {
            return kuaidi100Time;
        }
    }

}
