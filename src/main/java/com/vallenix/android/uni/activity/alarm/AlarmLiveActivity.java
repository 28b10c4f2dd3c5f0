/*
 * Shows a full-screen alert over the lock screen for an alarm tied to a live session, with a
 * ticking clock and two buttons: one just closes the alert and the other opens the app. It shares
 * its layout with the regular alert but overwrites the tip and both button labels from string
 * resources in init. Alarm fields come from intent extras on creation and on each new intent, and
 * a self-reposting Handler message updates the clock every second between onResume and onPause.
 * However the activity is destroyed, onDestroy dismisses the alert and deletes the alarm through
 * AlarmScheduler, so a live alarm is removed once it has been shown.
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
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.delegate.context.BaseActivityDelegate;
import com.vallenix.android.uni.delegate.context.NoCountDownActivityDelegate;

import java.util.Random;

public class AlarmLiveActivity extends NoBackActivity {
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
    
    /**
     * Random message code so removeMessages cancels only this activity's clock ticks.
     */
    private int handlerEvent = new Random().nextInt();

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == handlerEvent) {
                doHandlerRoutine();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fields are replaced from the newer intent, and the scheduler's lightOn is called again
        // for the fresh alert.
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
        // Absent extras default to 0.
        alarmId = intent.getIntExtra("alarm_id", 0);
        type = intent.getIntExtra("alert_type", 0);
        hour = intent.getIntExtra("alarm_hour", 0);
        minute = intent.getIntExtra("alarm_minute", 0);
    }

    private void init() {
    	soupView.setText(R.string.alarm_live_tip);
        snoozeBtn.setText(R.string.btn_know);
        actionBtn.setText(R.string.alarm_enter_live);

        snoozeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the alert; dismissing and deleting the alarm still happen in
                // onDestroy.
                finish();
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getStatistics().logAlarmAlertClick("开始做题");
                AlarmScheduler.getInstance().onDismiss();
                finish();

                // Relaunches the app by its launcher intent, then sends the local
                // "alarm_action_btn_click" broadcast. Exceptions are logged and swallowed because
                // the activity is already finishing.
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
                    L.e(AlarmLiveActivity.this, e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the once-a-second clock; onPause cancels it so no ticks run while the activity is
        // hidden.
        doHandlerRoutine();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopHandlerRoutine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every exit path, including after the action button, which has already called
        // onDismiss once.
        AlarmScheduler.getInstance().onDismiss();
        AlarmScheduler.getInstance().onDelete(alarmId);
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
        // The first two array elements are taken as hour and minute, so 14 and 0 show as "14:00".
        String timeStr = String.format("%02d:%02d", time[0], time[1]);
        timeView.setText(timeStr);

        handler.sendMessageDelayed(
                handler.obtainMessage(handlerEvent),
                1000);
    }

    private void stopHandlerRoutine() {
        handler.removeMessages(handlerEvent);
    }
}
