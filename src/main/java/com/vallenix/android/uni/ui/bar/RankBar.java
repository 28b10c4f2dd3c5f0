/*
 * A back bar whose right item is a share button and whose title toggles a checked state.
 * afterInflate hides the share item and wires both clicks to a RankBarDelegate, which must be set
 * before either is tapped because neither listener checks it for null.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.vallenix.android.uni.R;

public class RankBar extends BackBar {

    private RankBarDelegate delegate;

    public RankBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RankBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public RankBar(Context context) {
        super(context);
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        // Starts INVISIBLE and keeps its space; toggleShare(false) later sets GONE, which frees
        // that space.
        rightView.setVisibility(View.INVISIBLE);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onShareClick();
            }
        });

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the title view in view_rank_bar to be a CheckedTextView. The
                // toggle runs before the callback, so the delegate gets the new state; for
                // example, an unchecked title sends true.
                final CheckedTextView view = (CheckedTextView) v;
                view.toggle();
                delegate.onTitleClick(view.isChecked());
            }
        });
    }

    public void toggleShare(boolean show) {
        if (show) {
            rightView.setVisibility(View.VISIBLE);
        } else {
            rightView.setVisibility(View.GONE);
        }

    }

    @Override
    protected int layoutId() {
        return R.layout.view_rank_bar;
    }

    @Override
    protected int getRightId() {
        return R.id.checked_right;
    }

    @Override
    protected int getTitleId() {
        return R.id.text_title;
    }

    public abstract static class RankBarDelegate {
        public void delegate(RankBar bar) {
            bar.setDelegate(this);
        }

        public abstract void onShareClick();
        public abstract void onTitleClick(boolean checked);
    }

    public void setDelegate(RankBarDelegate d) {
        delegate = d;
    }
}
