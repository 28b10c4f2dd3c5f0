/*
 * A ListView held in single-choice mode that tells one listener the checked position whenever it
 * differs from the last position reported. Both setItemChecked variants and performItemClick pass
 * getCheckedItemPosition to notifyChoiceChanged. notifyChoiceChanged compares it with
 * currentChoosePosition, so repeat checks and repeat clicks on the same row stay silent.
 */
package com.vallenix.android.uni.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SingleChoiceListView extends ListView {
    public interface OnChoiceChangedListener {
        void onChoiceChanged(int position);
    }

    private OnChoiceChangedListener listener;
    /**
     * Last position reported to the listener. It starts at -1, so the first check of any real row
     * is always reported.
     */
    private int currentChoosePosition = -1;

    public SingleChoiceListView(Context context) {
        super(context);
        init();
    }

    public SingleChoiceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleChoiceListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void setOnChoiceChangedListener(OnChoiceChangedListener l) {
        listener = l;
    }

    public void setItemChecked(int position, boolean value, boolean notify) {
        // This calls ListView's two-argument version directly, not the override below, so only the
        // notify flag decides whether the listener hears of it.
        super.setItemChecked(position, value);
        if (notify) {
            notifyChoiceChanged(getCheckedItemPosition());
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        notifyChoiceChanged(getCheckedItemPosition());
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean result = super.performItemClick(view, position, id);
        // Reports what single-choice mode left checked after the click, not the raw clicked
        // position.
        notifyChoiceChanged(getCheckedItemPosition());
        return result;
    }

    private void notifyChoiceChanged(int position) {
        // The position is recorded only when a listener exists. If row 3 is checked before a
        // listener is set and row 3 is clicked afterwards, the click is still reported because
        // currentChoosePosition is still -1.
        if (listener != null && currentChoosePosition != position) {
            listener.onChoiceChanged(position);
            currentChoosePosition = position;
        }
    }

}
