/*
 * Adds a 24-hour time picker and a ring checkbox to the base alert dialog, both filled from the
 * bundle built by newBundle. On OK it reads the picker and the box and hands them to
 * AlarmScheduler, adding or updating by the alarm id, then lets the base dialog send the click.
 */
package com.vallenix.android.uni.ui.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;

/**
 * Picks the time of a daily alarm and whether it rings or vibrates. OK saves the alarm (a new one
 * for id -1) before the button click is broadcast.
 */
public class AlarmTimePickerDialog extends AlertDialogFragment {

    private static final String ARG_ALARM_ID = "alarm_id";
    private static final String ARG_ENABLE = "enable";
    private static final String ARG_HOUR = "hour";
    private static final String ARG_MINUTE = "minute";
    private static final String ARG_RING = "ring";

    private TimePicker timePicker;
    private CheckBox ringView;

    /**
     * alarmId -1 stands for an alarm not yet saved; hour is read by a 24-hour picker, so it runs 0
     * to 23.
     */
    public static Bundle newBundle(int alarmId, boolean enable, int hour, int minute, boolean ring) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ALARM_ID, alarmId);
        bundle.putBoolean(ARG_ENABLE, enable);
        bundle.putInt(ARG_HOUR, hour);
        bundle.putInt(ARG_MINUTE, minute);
        bundle.putBoolean(ARG_RING, ring);
        return bundle;
    }

    @Override
    public Dialog innerCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.innerCreateDialog(savedInstanceState);
        LinearLayout content = new LinearLayout(getFbActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        timePicker = new TimePicker(getFbActivity());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(getArguments().getInt(ARG_HOUR));
        timePicker.setCurrentMinute(getArguments().getInt(ARG_MINUTE));
        content.addView(timePicker);
        ringView = new CheckBox(getFbActivity());
        ringView.setText("响铃（不选则震动）");
        ringView.setChecked(getArguments().getBoolean(ARG_RING));
        content.addView(ringView);
        dialog.setView(content);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return "提醒时间";
    }

    @Override
    protected void onPositiveButtonClick() {
        int alarmId = getArguments().getInt(ARG_ALARM_ID);
        // The picker and the box are read at click time, so the edits made in the dialog are what
        // gets saved.
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        boolean ring = ringView.isChecked();
        // For example, id 3 with 7:30 and the box checked calls onSet(3, 7, 30, true), while id -1
        // with the same choices calls onAdd(7, 30, true).
        if (alarmId == -1) {
            AlarmScheduler.getInstance().onAdd(hour, minute, ring);
        } else {
            AlarmScheduler.getInstance().onSet(alarmId, hour, minute, ring);
        }
        super.onPositiveButtonClick();
    }
}
