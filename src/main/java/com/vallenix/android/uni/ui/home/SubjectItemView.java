/*
 * Binds one Keypoint to a tree row. render indents the row by level, passes the tree shape to the
 * level indicator, writes the name and counts, and sets whether the capacity bar and the practise
 * button are visible. init binds the child views and wires three click listeners that pass the
 * row's current keypoint to the delegate. The listeners read the fields when tapped, so a recycled
 * row reports the keypoint it rendered last. setDelegate must come before render, because render
 * asks the delegate whether to show the capacity bar.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.logic.UserLogic;

/**
 * A row of the home keypoint tree: the level indicator, the keypoint's name and answered count,
 * its capacity bar, and buttons to browse questions and to practise.
 */
public class SubjectItemView extends FbLinearLayout {

    public interface SubjectItemViewDelegate {
        boolean showCapacity();

        void onMoreQuestionClick(Keypoint keypoint, boolean isExpired);

        void onBrowseQuestionClick(Keypoint keypoint, boolean isExpired);

        void onReportProgressClick(Keypoint keypoint);
    }

    private static final int INDENT_DIP = 16;

    @ViewId(R.id.level_indicator)
    private HomeTreeLevelIndicator levelIndicator;
    @ViewId(R.id.text_name)
    private TextView nameView;
    @ViewId(R.id.text_count)
    private TextView countView;
    @ViewId(R.id.capacity_progress)
    private HomeCapacityProgress capacityProgress;
    @ViewId(R.id.btn_browse)
    private View browseView;
    @ViewId(R.id.btn_practice)
    private View practiceView;

    /**
     * Read by render and by all three click listeners.
     */
    private SubjectItemViewDelegate delegate;
    /**
     * The keypoint of the last render call, read by the click listeners and isExpired.
     */
    private Keypoint keypoint;

    public SubjectItemView(Context context) {
        super(context);
    }

    public SubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.selector_list_item_bg);
        // AbsListView params, because the row is returned from a list adapter.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        inflater.inflate(R.layout.view_subject_item, this, true);
        Injector.inject(this, this);

        // The practise button reports through onMoreQuestionClick, together with the expiry state
        // computed at tap time.
        practiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onMoreQuestionClick(keypoint, isExpired());
            }
        });
        browseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onBrowseQuestionClick(keypoint, isExpired());
            }
        });
        // A tap on the capacity bar reports progress, with no expiry check.
        capacityProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onReportProgressClick(keypoint);
            }
        });
    }

    public void setDelegate(SubjectItemViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Practice is closed to an expired user and on a keypoint without questions.
     */
    private boolean isExpired() {
        return UserLogic.getInstance().isUserExpired() || keypoint.getCount() == 0;
    }

    /**
     * topVisible and btmVisible draw the indicator's line to the row above and below.
     */
    public void render(Keypoint keypoint, boolean hasChildren, boolean isExpanded, boolean topVisible,
            boolean btmVisible) {
        this.keypoint = keypoint;
        // Left padding grows by 16dp per level, so level 0 has none and level 2 gets 32dp; the
        // other sides are reset to 0.
        setPadding(UIUtils.dip2pix(INDENT_DIP) * keypoint.getLevel(), 0, 0, 0);
        levelIndicator.render(keypoint.getLevel(), hasChildren, isExpanded, topVisible, btmVisible);
        nameView.setText(keypoint.getName());
        // Shown as answered/total followed by a fixed suffix, for example 12/30.
        countView.setText(keypoint.getAnswerCount() + "/" + keypoint.getCount() + " 题");
        if (delegate.showCapacity()) {
            // The share of the keypoint's questions answered, in steps of the bar: 12 of 30 on a
            // 5-step bar fills 2.
            int max = capacityProgress.getMaxProgress();
            // Integer division truncates, so the bar is full only when every question is answered,
            // and a keypoint with no questions shows 0 rather than dividing by zero.
            int progress = keypoint.getCount() > 0 ? keypoint.getAnswerCount() * max / keypoint.getCount() : 0;
            capacityProgress.render(progress);
            capacityProgress.setVisibility(VISIBLE);
        } else {
            capacityProgress.setVisibility(GONE);
        }
        // Keypoints for which isGiantOnly is true hide only the practise button; browsing stays
        // available.
        practiceView.setVisibility(keypoint.isGiantOnly() ? GONE : VISIBLE);
    }
}
