package com.vallenix.android.uni.ui.treeview;

import android.widget.BaseAdapter;

import com.vallenix.android.uni.data.BaseKeypoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a keypoint tree as list rows: the roots, and below each expanded node its children. The
 * nodes get their depth as level (roots 0). toggle expands or collapses a row and tells the
 * delegate the row's position.
 */
public abstract class BaseTreeViewAdapter<K extends BaseKeypoint<K>> extends BaseAdapter {

    public interface BaseTreeViewAdapterDelegate {
        void onExpand(int position);

        void onCollapse(int position);
    }

    private final List<K> roots = new ArrayList<K>();
    private final Set<K> expanded = new HashSet<K>();
    private final List<K> rows = new ArrayList<K>();
    private BaseTreeViewAdapterDelegate delegate;

    public void setDelegate(BaseTreeViewAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Replaces the tree; every node starts collapsed.
     */
    protected void setTree(List<K> tree) {
        roots.clear();
        expanded.clear();
        roots.addAll(tree);
        for (K root : roots) {
            setLevel(root, 0);
        }
        refreshRows();
    }

    private void setLevel(K node, int level) {
        node.setLevel(level);
        if (node.getChildren() != null) {
            for (K child : node.getChildren()) {
                setLevel(child, level + 1);
            }
        }
    }

    /**
     * Rebuilds the rows from the roots and the expanded nodes.
     */
    protected void refreshRows() {
        rows.clear();
        for (K root : roots) {
            addRows(root);
        }
        notifyDataSetChanged();
    }

    private void addRows(K node) {
        rows.add(node);
        if (expanded.contains(node) && hasChildren(node)) {
            for (K child : node.getChildren()) {
                addRows(child);
            }
        }
    }

    public boolean hasChildren(K node) {
        return node.getChildren() != null && node.getChildren().length > 0;
    }

    public boolean isExpanded(K node) {
        return expanded.contains(node);
    }

    protected void setExpanded(K node, boolean isExpanded) {
        if (isExpanded) {
            expanded.add(node);
        } else {
            expanded.remove(node);
        }
    }

    /**
     * Every node of the tree, parents before their children.
     */
    protected List<K> getAllNodes() {
        List<K> all = new ArrayList<K>();
        for (K root : roots) {
            collect(root, all);
        }
        return all;
    }

    private void collect(K node, List<K> all) {
        all.add(node);
        if (node.getChildren() != null) {
            for (K child : node.getChildren()) {
                collect(child, all);
            }
        }
    }

    /**
     * Expands a collapsed row with children, collapses an expanded one.
     */
    public void toggle(int position) {
        K node = rows.get(position);
        if (!hasChildren(node)) {
            return;
        }
        boolean expand = !isExpanded(node);
        setExpanded(node, expand);
        refreshRows();
        if (delegate != null) {
            if (expand) {
                delegate.onExpand(position);
            } else {
                delegate.onCollapse(position);
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public K getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
