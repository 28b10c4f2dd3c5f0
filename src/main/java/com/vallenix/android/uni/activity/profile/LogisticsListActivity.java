/*
 * Shows the user's logistics orders in a paged list. On creation it first shows the last result
 * cached under "logistics.last", then requests page 0 from LogisticsApi. Each successful page is
 * appended, and a full page of 20 turns on load-more for the next page. The fields nextPage,
 * isLoading, request and destroy are shared between the request callbacks and the title-bar
 * refresh button. Each row is a LogisticsItemView, which switches between showing the contact
 * details and a service-phone prompt, and shows the tracking area only for items that have been
 * shipped.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.LogisticsApi;
import com.vallenix.android.uni.data.LogisticsItem;
import com.vallenix.android.uni.logic.ApiCacheLogic;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.ui.profile.CallConfirmDialog;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LogisticsListActivity extends BaseActivity {
    private static final String LOG_TAG =
            LogisticsListActivity.class.getName();

    @ViewId(R.id.title_bar)
    BackAndFinishBar titleBar;
    @ViewId(R.id.list_container)
    ViewGroup listContainer;
    @ViewId(R.id.list_view)
    ListViewWithLoadMore listView;
    @ViewId(R.id.checked_right_view)
    CheckedTextView barRightView;

    /**
     * Set in onDestroy; success and failure callbacks check it so a late response does not touch
     * the views of a finished activity.
     */
    boolean destroy;

    InnerAdapter adapter;

    /**
     * Page index to request next. refreshData resets it to 0 and each successful page increments
     * it, so a value of 0 when a response arrives marks that response as a fresh first page.
     */
    int nextPage;

    /**
     * Latest request, kept so that refreshData can cancel it before starting a new one.
     */
    LogisticsApi request;

    /**
     * True from loadData until onFinish; refresh taps on the right bar button are ignored while it
     * is true.
     */
    boolean isLoading;

    Animation refreshRotateAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The cached result is shown before refreshData so the list has content while page 0
        // loads; it is used only when it holds at least one item.
        String cache = ApiCacheLogic.getInstance().get("logistics.last");
        LogisticsApi.ApiResult logisticsCache
                = JsonMapper.getDeserializer().fromJson(cache, LogisticsApi.ApiResult.class);
        if (logisticsCache != null && logisticsCache.getDatas() != null && logisticsCache.getDatas().size() > 0) {
            adapter.setItems(logisticsCache.getDatas());
            adapter.notifyDataSetChanged();
        }
        // Always runs, with or without a cache, so the cached items are replaced once page 0
        // succeeds.
        refreshData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistics;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy = true;
    }

    /**
     * Must run before the cache is applied in onCreate, because the adapter the cache is loaded
     * into is created here.
     */
    private void initView() {
        titleBar.setDelegate(new BackAndFinishBar.BackAndFinishBarDelegate() {
            @Override
            public void onRightClick() {
                MobclickAgent.onEvent(getBaseContext(), "logistics_refresh");
                if (!isLoading){
                    refreshData();
                }
            }
        });
        adapter = new InnerAdapter(getActivity());
        // Starting from an empty list gives an item count of 0, which appendList uses to decide
        // whether to show the empty tip.
        adapter.setItems(new ArrayList<LogisticsItem>());
        listView.setAdapter(adapter);
        refreshRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        barRightView.setBackgroundResource(R.drawable.refresh_normal);
    }

    private void refreshData(){
        // Cancelling the previous call keeps an older response from landing after the page counter
        // has been reset.
        if (request != null) {
            request.cancel();
        }
        nextPage = 0;
        // Any cached or loaded items are dropped when page 0 arrives again.
        loadData(nextPage);
    }

    /**
     * Started for every loadData call and stopped in onFinish, so the refresh icon spins once per
     * request.
     */
    private void startRefreshAnim(){
        barRightView.startAnimation(refreshRotateAnim);
    }
    private void stopRefreshAnim(){
        barRightView.clearAnimation();
    }

    /**
     * A null list leaves the current items as they are and only updates the empty view. For
     * example, a failed first load with no cache leaves 0 items and shows the empty tip, while a
     * failure after cached items keeps those items on screen.
     */
    private void appendList(List<LogisticsItem> logisticList) {
        if (logisticList != null) {
            adapter.appendItems(logisticList);
        }

        if (adapter.getItemCount() == 0) {
            UIUtils.showEmptyView(listContainer,
                    getString(R.string.logistics_list_empty_tips), false);
        } else {
            UIUtils.dismissEmptyView(listContainer);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called with 0 by refreshData and with nextPage by the load-more listener. The callbacks
     * below read nextPage when the response arrives, not the page argument.
     */
    private void loadData(int page) {
        // Hides any empty tip left by an earlier result while the new request runs.
        UIUtils.dismissEmptyView(listContainer);
        listView.setLoading(true);
        isLoading = true;
        startRefreshAnim();
        request = new LogisticsApi(page) {
            @Override
            protected void onSuccess(ApiResult o) {
                super.onSuccess(o);
                if (!destroy) {
                    listView.setLoading(false);
                    List<LogisticsItem> logistics = o.getDatas();
                    // a full page means more may follow
                    if (logistics != null &&
                            logistics.size() >= 20) {
                        // The listener reads nextPage when the user scrolls, after the increment
                        // below. For example, page 0 returns 20 items, nextPage becomes 1 and
                        // load-more asks for page 1; if page 1 then returns 7 items, load-more is
                        // hidden.
                        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                loadData(nextPage);
                            }
                        });
                    } else {
                        listView.hideLoadMore();
                    }
                    // Checked before the increment, so only the response to a refresh clears the
                    // list; this drops the cached items.
                    if (nextPage == 0) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    appendList(logistics);
                    // Advanced only on success, so a failed page is requested again with the same
                    // index the next time.
                    nextPage ++;
                }
            }

            @Override
            protected void onFailed(ApiException fault) {
                super.onFailed(fault);
                if (!destroy) {
                    listView.setLoading(false);
                    UIUtils.toast(getActivity(),
                            R.string.tip_load_failed_server_error);
                    // Passing null keeps the items and recomputes only whether the empty tip is
                    // shown.
                    appendList(null);
                }
            }

            @Override
            protected void onFinish() {
                // Resets the animation and isLoading flag without checking destroy, so the refresh
                // button works again after either outcome.
                super.onFinish();
                stopRefreshAnim();
                isLoading = false;
            }
        };
        request.call(getActivity());
    }

    /**
     * Adapter whose rows are LogisticsItemView instances; getReuseId returns the row layout
     * resource.
     */
    public class InnerAdapter extends FbListAdapter<LogisticsItem> {
        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.layout.adapter_logistics;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            // Ignores convertView and the inflater: each new row builds a LogisticsItemView, which
            // inflates its own layout in init.
            return new LogisticsItemView(context);
        }

        @Override
        protected void bindView(int position, View view) {
            ((LogisticsItemView) view).render(getItem(position));
        }
    }

    /**
     * One logistics row. render fills the text fields and chooses which groups are visible; the
     * click handlers act on the item stored in data.
     */
    public class LogisticsItemView extends FbLinearLayout {
        @ViewId(R.id.logistics_user_name)
        TextView userNameView;
        @ViewId(R.id.logistics_phone)
        TextView phoneView;
        @ViewId(R.id.logistics_service_phone)
        TextView servicePhoneView;
        @ViewId(R.id.logistics_service_phone_tip)
        TextView serviceTipView;
        @ViewId(R.id.logistics_lecture_name)
        TextView lectureNameView;
        @ViewId(R.id.logistics_address)
        TextView addressView;
        @ViewId(R.id.logistics_order_id)
        TextView orderIdView;
        @ViewId(R.id.logistics_show)
        View logisticsShowView;
        @ViewId(R.id.logistics_status)
        TextView statusView;
        @ViewId(R.id.logistics_last_divider)
        View lastDividerView;
        @ViewId(R.id.function_area)
        ViewGroup functionArea;

        /**
         * Item from the last render call; stays null until the first render, which the tracking
         * click handler checks.
         */
        LogisticsItem data;

        public LogisticsItemView(Context context) {
            super(context);
        }

        @Override
        protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
            super.init(context, inflater, attrs);
            // The layout must be inflated into this view before Injector binds the @ViewId fields,
            // or the lookups would find nothing.
            inflater.inflate(R.layout.adapter_logistics, this, true);
            Injector.inject(this, this);
            logisticsShowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null) {
                        MobclickAgent.onEvent(getBaseContext(), "trace_package");
                        ActivityUtils.toLogisticsDetail(getActivity(), data);
                    }
                }
            });

            servicePhoneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v){
                    // Passes the service phone string resource to CallConfirmDialog under the key
                    // "phone_number".
                    Bundle bundle = new Bundle();
                    bundle.putString("phone_number",
                            getString(R.string.phone_number));
                    mContextDelegate.showDialog(CallConfirmDialog.class, bundle);
                }
            });
        }

        /**
         * Sets every visibility in both branches, so a recycled row never keeps the state of the
         * item it showed before.
         */
        public void render(LogisticsItem itemData) {
            data = itemData;
            orderIdView.setText(getString(R.string.logistics_order, data.getOrderId()));
            lectureNameView.setText(data.getLectureName());
            userNameView.setText(data.getName());
            phoneView.setText(data.getPhone());
            addressView.setText(composeAddress());

            // The item counts as missing information when the phone is empty or the combined
            // address is empty. For example, province "A" and city "B" with an empty county and
            // address give "AB", which is not empty.
            boolean infoMiss = StringUtils.isEmpty(data.getPhone())
                    || StringUtils.isEmpty(composeAddress());

            if (infoMiss) {
                userNameView.setVisibility(GONE);
                phoneView.setVisibility(GONE);

                serviceTipView.setVisibility(VISIBLE);
                servicePhoneView.setVisibility(VISIBLE);
            } else {
                serviceTipView.setVisibility(GONE);
                servicePhoneView.setVisibility(GONE);

                userNameView.setVisibility(VISIBLE);
                phoneView.setVisibility(VISIBLE);
            }

            // Shipped means the contact details are complete and a logistics order id is present.
            // An item with a phone and address but no logistics order id gets the ready status
            // with its tracking area hidden.
            boolean hasSend =! infoMiss && !StringUtils.isEmpty(data.getLogisticsOrderId());

            if (hasSend) {
                lastDividerView.setVisibility(VISIBLE);
                functionArea.setVisibility(VISIBLE);
                statusView.setText(R.string.logistics_status_send);
            } else {
                lastDividerView.setVisibility(GONE);
                functionArea.setVisibility(GONE);
                statusView.setText(R.string.logistics_status_ready);
            }
        }

        /**
         * Joins province, city, county and street address with no separators.
         */
        private String composeAddress() {
            return data.getProvince() + data.getCity()
                    + data.getCounty() + data.getAddress();
        }
    }
}
