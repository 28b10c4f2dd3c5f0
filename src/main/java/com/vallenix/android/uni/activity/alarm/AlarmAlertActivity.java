/*
 * Shows a full-screen alarm alert that turns the screen on over the lock screen, keeps a clock
 * label ticking once a second, and offers a snooze button and an action button. Alarm details
 * arrive as intent extras. reloadFromIntent copies them into fields when the activity is created
 * and again whenever a new intent reaches the running instance. onResume then uses those fields to
 * label the snooze button and pick the quote text. A Handler loop started in onResume and
 * cancelled in onPause drives the clock, and both buttons hand the outcome to the shared
 * AlarmScheduler before finishing.
 */
package com.vallenix.android.uni.activity.alarm;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.NoBackActivity;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.alarm.AlarmSoupLoader;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.delegate.context.BaseActivityDelegate;
import com.vallenix.android.uni.delegate.context.NoCountDownActivityDelegate;

import java.util.Random;

public class AlarmAlertActivity extends NoBackActivity {
    @ViewId(R.id.view_time)
    private TextView timeView;

    @ViewId(R.id.view_soup)
    private TextView soupView;

    @ViewId(R.id.btn_snooze)
    private TextView snoozeBtn;

    @ViewId(R.id.btn_action)
    private TextView actionBtn;

    private int alarmId;
    private int type;
    private int hour;
    private int minute;
    private int soupId;
    
    /**
     * Random message code that tags the clock ticks, so removeMessages in stopHandlerRoutine
     * cancels only these pending messages.
     */
    private int handlerEvent = new Random().nextInt();

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick posts the next one through doHandlerRoutine, so the loop keeps itself
            // alive until stopHandlerRoutine removes the pending message.
            if (msg.what == handlerEvent) {
                doHandlerRoutine();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alarm delivered to the existing instance replaces every field; onResume, which
        // follows, refreshes the button and quote from them.
        reloadFromIntent(intent);
        AlarmScheduler.getInstance().lightOn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reloadFromIntent(getIntent());

        // turn screen on and show over the lock screen
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        init();
    }

    private void reloadFromIntent(Intent intent) {
        // Missing extras fall back to 0, except the quote id, which falls back to -1.
        alarmId = intent.getIntExtra("alarm_id", 0);
        type = intent.getIntExtra("alert_type", 0);
        hour = intent.getIntExtra("alarm_hour", 0);
        minute = intent.getIntExtra("alarm_minute", 0);
        soupId = intent.getIntExtra("alarm_soup", -1);

        // No "from" extra means the alarm itself fired. With one, the alert was opened from a
        // notification, and type picks which of the two notification labels is logged: 0 logs one
        // and any other value logs the other.
        if (intent.getStringExtra("from") == null) {
            getStatistics().logAlarmAlertOpen("闹钟到点");
        } else {
            String name = (type == 0) ? "点击闹钟通知栏" : "点击小睡通知栏";
            getStatistics().logAlarmAlertOpen(name);
        }
    }

    private void init() {
        snoozeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getStatistics().logAlarmAlertClick("5分钟后做题");
                // Schedules a snooze for this alarm id before closing the alert.
                AlarmScheduler.getInstance().onSnooze(alarmId);
                finish();
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getStatistics().logAlarmAlertClick("开始做题");
                AlarmScheduler.getInstance().onDismiss();
                finish();

                // After dismissing, relaunches the app through its launcher intent and then sends
                // a local "alarm_action_btn_click" broadcast. Any failure here is only logged,
                // since finish has already been called.
                try {
                    PackageManager pm = getPackageManager();
                    if (pm != null) {
                        String packageName = getPackageName();
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            startActivity(intent);
                        }
                        
                        intent = new Intent();
                        intent.setAction("alarm_action_btn_click");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    L.e(AlarmAlertActivity.this, e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        doHandlerRoutine();

        // Type 0 gets an enabled snooze button with a fixed five-minute label. Any other type
        // shows the stored time, e.g. hour 7 and minute 5 give "07:05", and disables the button so
        // it cannot be snoozed again.
        if (type == 0) {
            snoozeBtn.setText(String.format("%d分钟后做题",
                    5));
            snoozeBtn.setEnabled(true);
        } else {
            snoozeBtn.setText(String.format("%02d:%02d再次提醒", hour, minute));
            snoozeBtn.setEnabled(false);
        }
        // soupId stays -1 when the intent carried no quote id, and that value is passed to the
        // loader as is.
        soupView.setText(AlarmSoupLoader.getInstance().getSoup(soupId));
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopHandlerRoutine();
    }

    @Override
    protected BaseActivityDelegate onCreateActivityDelegate() {
        return new NoCountDownActivityDelegate(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_alert;
    }

    private void doHandlerRoutine() {
        int[] time = AlarmInfo.getCurrTime();
        // Only the first two elements of the returned array are used, as hour and minute; 9 and 3
        // render as "09:03".
        String timeStr = String.format("%02d:%02d", time[0], time[1]);
        timeView.setText(timeStr);

        // Posting the next tick one second later is what makes this a repeating clock rather than
        // a single update.
        handler.sendMessageDelayed(
                handler.obtainMessage(handlerEvent),
                1000);
    }

    private void stopHandlerRoutine() {
        handler.removeMessages(handlerEvent);
    }
}
