/*
 * Backs a list widget with a typed item list framed by header views before it and footer views
 * after it, all in one adapter position space. Positions 0 to h-1 are headers, h to h+n-1 are
 * items (shifted back by h through realPosition), and the rest are footers. getView dispatches on
 * that range: header and footer views are returned as they are, while item rows are reused or
 * created through newView and then filled by bindView. None of the mutators call
 * notifyDataSetChanged, so the list widget does not learn of changes from them.
 */
package com.vallenix.android.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallenix.android.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

// 自带 headerView 和 footerView 功能的 Adapter
public abstract class FbListAdapter<T> extends BaseAdapter {
    /**
     * Indexed by item index, not adapter position.
     */
    private List<T> items;
    private List<View> headerViews;
    private List<View> footerViews;
    protected LayoutInflater inflater;
    protected Context context;

    public FbListAdapter(Context context) {
        items = new ArrayList<T>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
    }

    /**
     * A view already present is not added twice, and headers keep insertion order, so the i-th
     * header added shows at position i.
     */
    public void addHeaderView(View headerView) {
        if (!headerViews.contains(headerView)) {
            headerViews.add(headerView);
        }
    }

    public void addFooterView(View footerView) {
        if (!footerViews.contains(footerView)) {
            footerViews.add(footerView);
        }
    }

    public void removeHeaderView(View headerView) {
        headerViews.remove(headerView);
    }

    public void removeFooterView(View footerView) {
        footerViews.remove(footerView);
    }

    /**
     * Copies the elements, so later changes to the passed list do not reach the adapter; a null
     * list makes addAll throw.
     */
    public void setItems(List<T> items) {
        this.clear();
        this.items.addAll(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    public void clear() {
        items.clear();
    }

    public void appendItem(T item) {
        items.add(item);
    }

    public void appendItems(List<T> items) {
        this.items.addAll(items);
    }

    /**
     * Copies at most maxCount leading elements, and a maxCount of zero or less adds nothing; e.g.
     * 5 items with maxCount 3 appends the first 3.
     */
    public void appendItems(List<T> items, int maxCount) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (int i = 0; i < maxCount && i < items.size(); ++i) {
            this.items.add(items.get(i));
        }
    }

    public void insertItems(List<T> items) {
        this.items.addAll(0, items);
    }

    /**
     * Takes an item index with no header shift, unlike getItem; setItem and getItems behave the
     * same way.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public int getCount() {
        // E.g. 2 headers, 5 items and 1 footer give 8 rows.
        return getItemCount() + getHeaderViewCount() + getFooterViewCount();
    }

    @Override
    public T getItem(int position) {
        // Shifts the adapter position by the header count; a header or footer position gives an
        // out-of-range index and throws.
        return items.get(realPosition(position));
    }

    /**
     * Returns a view backed by the item list, not a copy; fromPos is an item index.
     */
    public List<T> getItems(int fromPos, int count) {
        return items.subList(fromPos, fromPos + count);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItem(int position, T item) {
        items.set(position, item);
    }

    private int realPosition(int position) {
        return position - getHeaderViewCount();
    }

    public boolean isItemView(int position) {
        // With 2 headers and 5 items this is true for positions 2 to 6; with no items the last
        // position is below the first, so it is false everywhere.
        return (position >= getFirstItemPosition()) && (position <= getLastItemPosition());
    }

    public int getFirstItemPosition() {
        return getHeaderViewCount();
    }

    public int getLastItemPosition() {
        return getItemCount() + getHeaderViewCount() - 1;
    }

    public T getFirstItem() {
        return items.size() > 0 ? items.get(0) : null;
    }

    public T getLastItem() {
        return items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    private boolean isHeaderView(int position) {
        return position < getHeaderViewCount();
    }

    private boolean isFooterView(int position) {
        return position >= (getItemCount() + getHeaderViewCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (isHeaderView(position)) {
            result = headerViews.get(position);
        } else if (isFooterView(position)) {
            // E.g. 2 headers, 5 items, position 7 gives footer 0.
            result = footerViews.get(position - getHeaderViewCount() - getItemCount());
        } else {
            // 回收内容view
            if (result == null || getReuseId() != convertView.getId()) {
                // A view without the reuse id, such as a header or footer handed back as
                // convertView, is not reused for an item.
                result = newView(inflater, convertView, parent);
                // the view id marks item views so they are not mixed with header or footer views on reuse
                result.setId(getReuseId());
            }
            // Passes the adapter position, not the item index, so subclasses should read data
            // through getItem(position).
            bindView(position, result);
        }
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and footer rows cannot be selected or clicked.
        if (isHeaderView(position) || isFooterView(position)) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * Must differ from every header and footer view's id, or one of those could be recycled as an
     * item view.
     */
    protected abstract int getReuseId();

    protected abstract View newView(LayoutInflater inflater, View convertView, ViewGroup parent);

    protected abstract void bindView(int position, View view);
}
