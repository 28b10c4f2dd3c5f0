/*
 * Shows an mm:ss countdown from the remaining seconds passed in the intent, then opens the exam
 * for the passed subject and closes itself when the count reaches zero. The timer is created in
 * onCreate and cancelled in onDestroy, so a destroyed screen does not go on to open the exam.
 */
package com.vallenix.android.uni.activity.mokao;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Counts down the seconds left before a mock exam starts, then opens the exam.
 */
public class MkdsCountDownActivity extends BaseActivity {
    public static final String KEY_MKDS_DATA = "mkds.data";
    public static final String KEY_MKDS_TIME_REMAIN_SECOND = "mkds.time.remain.second";

    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.text_count_down)
    private TextView countDownView;

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MkdsCurrent.JamsEntity data = getIntent().getParcelableExtra(KEY_MKDS_DATA);
        // A missing extra gives 0, so the timer starts already expired and finishes right away.
        long remainSecond = getIntent().getLongExtra(KEY_MKDS_TIME_REMAIN_SECOND, 0);
        titleBar.setTitle(data.getSubject());
        render(remainSecond);
        timer = new CountDownTimer(remainSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so a partly elapsed second still counts: 59,001 ms left gives 60 s,
                // shown as 01:00.
                render((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                ActivityUtils.toMkdsQuestion(getActivity(), data);
                finish();
            }
        };
        timer.start();
    }

    private void render(long second) {
        // Minutes are not capped at 59 or split into hours: 3,725 s shows as 62:05.
        countDownView.setText(String.format("%02d:%02d", second / 60, second % 60));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mkds_count_down;
    }
}
