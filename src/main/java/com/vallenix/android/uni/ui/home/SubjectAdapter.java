package com.vallenix.android.uni.ui.home;

import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.logic.KeypointLogic;
import com.vallenix.android.uni.ui.treeview.BaseTreeViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypoint tree of the home screen. A tap on a row expands or collapses it; the row's buttons
 * go to the SubjectItemView delegate.
 */
public class SubjectAdapter extends BaseTreeViewAdapter<Keypoint> {

    private BaseActivity activity;
    private SubjectItemView.SubjectItemViewDelegate itemViewDelegate;

    public SubjectAdapter(BaseActivity activity, SubjectItemView.SubjectItemViewDelegate itemViewDelegate) {
        this.activity = activity;
        this.itemViewDelegate = itemViewDelegate;
    }

    /**
     * Null for a position outside the rows.
     */
    public Keypoint getKeypoint(int position) {
        return position >= 0 && position < getCount() ? getItem(position) : null;
    }

    /**
     * Shows the tree with the nodes expanded that were saved under cacheKey.
     */
    public void renderTreeViewAndRestoreTreeExpansion(List<Keypoint> tree, String cacheKey) {
        setTree(tree);
        List<Integer> expandedIds = KeypointLogic.getInstance().getTreeExpansion(cacheKey);
        if (expandedIds != null) {
            for (Keypoint keypoint : getAllNodes()) {
                if (expandedIds.contains(keypoint.getId())) {
                    setExpanded(keypoint, true);
                }
            }
            refreshRows();
        }
    }

    /**
     * Ids of the expanded keypoints, for KeypointLogic.saveTreeExpansion.
     */
    public List<Integer> getExpandedIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Keypoint keypoint : getAllNodes()) {
            if (isExpanded(keypoint)) {
                ids.add(keypoint.getId());
            }
        }
        return ids;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubjectItemView itemView = convertView instanceof SubjectItemView
                ? (SubjectItemView) convertView : new SubjectItemView(activity);
        itemView.setDelegate(itemViewDelegate);
        Keypoint keypoint = getItem(position);
        // The indicator's line runs through the rows of one root's subtree.
        boolean topVisible = keypoint.getLevel() > 0;
        boolean btmVisible = position + 1 < getCount() && getItem(position + 1).getLevel() > 0;
        itemView.render(keypoint, hasChildren(keypoint), isExpanded(keypoint), topVisible, btmVisible);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        return itemView;
    }
}
