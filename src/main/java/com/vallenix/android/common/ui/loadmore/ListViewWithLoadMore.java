/*
 * A ListView with a single load-more footer that calls the registered OnLoadMoreListener when the
 * footer is clicked or the list is scrolled to its end, but only while the footer is not showing
 * the loading state. The view registers itself as its own scroll listener and forwards every event
 * to a listener set by callers, so setOnScrollListener only stores that outer listener. setLoading
 * creates and attaches the footer lazily, and hideLoadMore removes the current one. Header views
 * are tracked weakly so long-press context menus can be refused for views inside them.
 */
package com.vallenix.android.common.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Set;
import java.util.WeakHashMap;

public class ListViewWithLoadMore extends ListView implements
        AbsListView.OnScrollListener, ILoadMore {

    /**
     * Placeholder value for headerRef, which is used only for its keys.
     */
    private static final Object FLAG = new Object();

    private LoadMoreView loadMoreView;
    /**
     * Weak keys let header views that are dropped elsewhere be collected; the map serves as a set.
     */
    private WeakHashMap<View, Object> headerRef = new WeakHashMap<View, Object>();
    private OnLoadMoreListener loadMoreListener;
    /**
     * Caller's scroll listener, which receives each event after this view's own end-of-list check.
     */
    protected OnScrollListener scrollListener;

    public ListViewWithLoadMore(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListViewWithLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewWithLoadMore(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // Calls the superclass directly because the override below only stores the listener; this
        // view must be the real listener to notice reaching the end.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 必须设置为false，否则当listAdapter保存的对象有效时，addFooterView没有任何作用。
        if (getLoadMoreView() == null) {
            // The footer is created here and switched to the idle "load more" state before the
            // adapter is set.
            setLoading(false);
        }
        super.setAdapter(adapter);
    }

    /**
     * Add loadmore view.
     */
    private void addLoadMoreView(LoadMoreView loadMoreView) {

        // Only one footer is kept at a time, so any previous one is detached first.
        if (getLoadMoreView() != null) {
            removeLoadMoreView();
        }

        this.loadMoreView = loadMoreView;
        this.innerAddLoadMoreView(loadMoreView);

        // add click listener
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewWithLoadMore.this.innerLoadMore();
            }
        });
        // A new footer starts out loading; setLoading then switches it to the requested state.
        loadMoreView.setLoading(true);
    }

    /**
     * Subclasses can override this to attach the footer somewhere other than the list footer.
     */
    protected void innerAddLoadMoreView(LoadMoreView loadMoreView) {
        addFooterView(loadMoreView);
    }

    private void removeLoadMoreView() {
        LoadMoreView loadMoreView = getLoadMoreView();
        if (loadMoreView != null) {
            ListAdapter adapter = getAdapter();
            // With no adapter, or one already wrapped as a HeaderViewListAdapter, the footer is
            // removed in place; otherwise the adapter is detached around the removal and then set
            // again.
            if (adapter == null || adapter instanceof HeaderViewListAdapter) {
                innerRemoveLoadMoreView(loadMoreView);
            } else {
                // 很遗憾，这里只能用setAdapter(null)来绕过限制。
                setAdapter(null);
                innerRemoveLoadMoreView(loadMoreView);
                setAdapter(adapter);
            }
        }
    }

    /**
     * Clearing the field makes the next setLoading call inflate a fresh footer.
     */
    protected void innerRemoveLoadMoreView(LoadMoreView loadMoreView) {
        removeFooterView(loadMoreView);
        this.loadMoreView = null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing this view's own registration from
        // init.
        this.scrollListener = l;
    }

    /**
     * Shared by footer clicks and end-of-list scrolling; while the footer shows loading, no
     * further request is made, and nothing happens without a footer or a listener.
     */
    protected void innerLoadMore() {
        LoadMoreView loadMoreView = getLoadMoreView();
        if (loadMoreView != null && !loadMoreView.isLoading()
                && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Makes sure a footer exists, then changes its state only if it differs from the requested
     * one.
     */
    @Override
    public void setLoading(final boolean isLoading) {
        if (getLoadMoreView() == null) {
            LoadMoreView loadMoreView = LoadMoreView.inflate(LayoutInflater
                    .from(getContext()));
            addLoadMoreView(loadMoreView);
        }
        // For example, the first setLoading(false) inflates a footer that addLoadMoreView left
        // loading, so isLoading() is true and the footer is switched to "load more".
        if (isLoading) {
            if (!isLoading()) {
                getLoadMoreView().setLoading(true);
            }
        } else {
            if (isLoading()) {
                getLoadMoreView().setLoading(false);
            }
        }
    }

    @Override
    public void hideLoadMore() {
        removeLoadMoreView();
    }

    public void showLoadMore(boolean isLoading) {
        setLoading(isLoading);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback; repeated calls are filtered by innerLoadMore while the
        // footer shows loading.
        if (canLoadMore(firstVisibleItem, visibleItemCount, totalItemCount)) {
            innerLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /**
     * 判断是否到达加载更多的位置。
     */
    protected boolean canLoadMore(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The item count includes headers and the footer. For example, first 15 plus 5 visible
        // against 20 items counts as the end, and so does an empty list (0 + 0 >= 0).
        return firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    public boolean isLoading() {
        LoadMoreView loadMoreView = getLoadMoreView();
        return loadMoreView != null && loadMoreView.isLoading();
    }

    /**
     * Check if the adapterView has set the on load more listener.
     */
    public boolean hasOnLoadMoreListener() {
        return this.loadMoreListener != null;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    protected LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        // Recorded so showContextMenuForChild can recognise views inside this header.
        headerRef.put(v, FLAG);
    }

    /**
     * Looks the view up by its id inside each recorded header and matches by identity, so a
     * different view with the same id elsewhere does not count.
     */
    private boolean isInHeaderView(View view) {
        Set<View> headers = headerRef.keySet();
        for (View header : headers) {
            View v = header.findViewById(view.getId());
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // headerView不允许context。
        return isInHeaderView(originalView) ? false : super
                .showContextMenuForChild(originalView);
    }

    public void scrollToTop() {
        // Posted to the view's message queue so the selection runs after the current work, such as
        // a layout caused by new data.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(0);
            }
        });
    }

}
