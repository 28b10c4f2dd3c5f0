/*
 * Builds a profile row from view_switch_profile_item with a name from android:text and a checkbox
 * switch. A change in the checkbox state, from a tap on the row or from setChecked, goes through
 * the CompoundButton listener to whichever OnCheckListener is set at that moment. Views are bound
 * by Injector after inflation, as in ProfileItem.
 */
package com.vallenix.android.uni.ui.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;

/**
 * A profile row with an on/off switch. Every change of the switch, by a tap or by setChecked,
 * reaches the listener set at that time.
 */
public class SwitchProfileItem extends FbLinearLayout {

    @ViewId(R.id.text_name)
    private TextView nameView;
    @ViewId(R.id.check_switch)
    private CheckBox switchView;

    private OnCheckListener checkListener;

    public SwitchProfileItem(Context context) {
        super(context);
    }

    public SwitchProfileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchProfileItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.selector_list_item_bg);
        inflater.inflate(R.layout.view_switch_profile_item, this, true);
        Injector.inject(this, this);
        // For a view made in code attrs is null, so the name stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        nameView.setText(a.getString(0));
        a.recycle();

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is read at each change, so it can be set or replaced at any time;
                // while it is null, changes go unreported.
                if (checkListener != null) {
                    checkListener.onChecked(isChecked);
                }
            }
        });
        // A tap anywhere on the row flips the switch.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle goes through the same change listener, so a tap on the row reports just
                // like a tap on the box.
                switchView.toggle();
            }
        });
    }

    public void setChecked(boolean checked) {
        // CompoundButton reports only real changes: setting the current value again calls no
        // listener, and a setChecked made before setCheckListener sets the initial state without a
        // callback.
        switchView.setChecked(checked);
    }

    public void setCheckListener(OnCheckListener listener) {
        this.checkListener = listener;
    }

    public interface OnCheckListener {
        void onChecked(boolean checked);
    }
}
