/*
 * Renders the detail header of one lecture and decides whether it can be bought. render fills in
 * the title, teacher text, date range, class hours and price. It then sets the buy button's
 * enabled state and text, and two tip lines, from the paid flag and the sales status. A caller
 * reaches the button through getBuyBtn; its enabled state reflects the last render call.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.util.TimeUtils;
import com.vallenix.truman.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 课程详情
 */
public class LectureDetailView extends FbLinearLayout {

    private static final Object TAG = "LectureDetailView";

    // 标题
    @ViewId(R.id.lecture_detail_title)
    private TextView titleView;

    // 老师
    @ViewId(R.id.lecture_detail_teacher)
    private TextView teacherView;

    // 时间
    @ViewId(R.id.lecture_detail_time)
    private TextView timeView;

    // 总课时
    @ViewId(R.id.lecture_detail_episode_count)
    private TextView episodeCountView;

    // 价格
    @ViewId(R.id.lecture_detail_price)
    private TextView priceView;

    // 提示内容
    @ViewId(R.id.lecture_detail_tip_left)
    private TextView tipLeftView;
    @ViewId(R.id.lecture_detail_tip_right)
    private TextView tipRightView;

    // 购买/已购买
    @ViewId(R.id.lecture_detail_buy)
    private TextView buyBtn;

    public LectureDetailView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_lecture_detail, this, true);
        Injector.inject(this, this);
    }

    public void render(Lecture lecture) {
        titleView.setText(lecture.getTitle());
        teacherView.setText(lecture.getTeacherStr());
        timeView.setText(TimeUtils.formatPeriodDateDot(lecture.getStartTime(), lecture.getEndTime()));
        episodeCountView.setText(getResources().getString(R.string.lecture_episodes_count, lecture.getClassHours()));
        priceView.setText(UiUtils.formatPrice(lecture.getPrice()));
        // Buying is allowed only for an unpaid lecture with status 0. The text checks paid first,
        // so a paid lecture shows as paid even if its sale has ended, and any unknown status shows
        // as unavailable.
        if (lecture.isPaid() || lecture.getSalesStatus() != 0) {
            buyBtn.setEnabled(false);
            if (lecture.isPaid()) {
                buyBtn.setText(R.string.lecture_paid);
            } else if (1 == lecture.getSalesStatus()) {
                buyBtn.setText(R.string.sale_status_end);
            } else if (-1 == lecture.getSalesStatus()) {
                buyBtn.setText(R.string.sale_status_expired);
            } else if (2 == lecture.getSalesStatus()) {
                buyBtn.setText(R.string.sale_status_prepared);
            } else {
                buyBtn.setText(R.string.sale_status_unavailable);
            }
        } else {
            buyBtn.setEnabled(true);
            buyBtn.setText(R.string.lecture_buy);
        }

        if (lecture.getSalesStatus() == 0) {
            // Remaining sale time in milliseconds, computed once per render, so the countdown text
            // does not change until render is called again. It is negative once the stop time has
            // passed.
            long timeout = lecture.getStopSaleTime() - System.currentTimeMillis();
            tipLeftView.setText(getResources()
                    .getString(R.string.lecture_detail_timeout, TimeUtils.formatDHms(timeout)));
        } else {
            // Cleared for every other status, so a reused view drops an old countdown.
            tipLeftView.setText("");
        }

        // Same three-way choice as the list row: seats left for an open limited sale, the start
        // time for status 2, otherwise the paid count.
        if (lecture.getSalesStatus() == 0 && lecture.getStudentLimit() > 0) {
            tipRightView.setText(getResources().getString(R.string.lecture_student_remaining,
                    lecture.getStudentLimit() - lecture.getStudentCount()));
        } else if (2 == lecture.getSalesStatus()) {
            tipRightView.setText(getResources().getString(R.string.lecture_sale_time,
                    formatStartSaleTime(lecture.getStartSaleTime())));
        } else {
            tipRightView.setText(getResources().getString(R.string.lecture_paid_count, lecture.getStudentCount()));
        }
    }

    public View getBuyBtn() {
        return buyBtn;
    }

    public String formatStartSaleTime(long time) {
        // Month, day and 24-hour hour in the default time zone, for example 3月5日14点.
        SimpleDateFormat startTimeformat = new SimpleDateFormat("M月d日H点");
        return startTimeformat.format(new Date(time));
    }
}
