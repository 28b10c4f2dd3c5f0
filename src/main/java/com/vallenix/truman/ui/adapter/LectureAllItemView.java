/*
 * Renders one lecture row of the full course list. init inflates the row layout into this view and
 * binds the annotated child views. renderLecture then fills in the title, teachers, class-hour
 * count, a sales line and a price panel from a Lecture. The sales status drives both the sales
 * line and which of the two price panels is visible, so the same view can be rebound to any
 * lecture. The two format helpers build the teacher list and the sale start time used in that
 * sales line.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.data.Teacher;
import com.vallenix.truman.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 全部课程的单条adapter的view
 */
public class LectureAllItemView extends FbLinearLayout {

    /**
     * Maps a status code from 0 to 3 to a color resource; codes 2 and 3 share the finished color.
     */
    private static HashMap<Integer, Integer> TITLE_BAR_COLORS = new HashMap<Integer, Integer>();

    /**
     * Maps a status code from 0 to 3 to a progress drawable; codes 2 and 3 share the yellow bar.
     */
    private static HashMap<Integer, Integer> PROGRESS_BAR_DRAWABLE = new HashMap<Integer, Integer>();

    /**
     * Maps a status code from 0 to 3 to a status string, with a distinct string for each code.
     */
    private static HashMap<Integer, Integer> PLAY_STATUS_DESC = new HashMap<Integer, Integer>();

    static {
        TITLE_BAR_COLORS.put(0, R.color.my_lecture_not_ready);
        TITLE_BAR_COLORS.put(1, R.color.my_lecture_playing);
        TITLE_BAR_COLORS.put(2, R.color.my_lecture_finished);
        TITLE_BAR_COLORS.put(3, R.color.my_lecture_finished);
        PROGRESS_BAR_DRAWABLE.put(0, R.drawable.progress_bar_blue);
        PROGRESS_BAR_DRAWABLE.put(1, R.drawable.progress_bar_green);
        PROGRESS_BAR_DRAWABLE.put(2, R.drawable.progress_bar_yellow);
        PROGRESS_BAR_DRAWABLE.put(3, R.drawable.progress_bar_yellow);

        PLAY_STATUS_DESC.put(0, R.string.lecture_status_not_ready);
        PLAY_STATUS_DESC.put(1, R.string.lecture_status_playing);
        PLAY_STATUS_DESC.put(2, R.string.lecture_status_finished);
        PLAY_STATUS_DESC.put(3, R.string.lecture_status_expired);
    }

    // 标题
    @ViewId(R.id.lectureTitle)
    private TextView titleView;

    // 老师
    @ViewId(R.id.lectureTeacher)
    private TextView teachersView;

    // 总课时
    @ViewId(R.id.lectureEpisodeCount)
    private TextView episodeCountView;

    // 销售的数量
    @ViewId(R.id.lectureSaleCount)
    private TextView saleCountView;

    // 销售状态
    @ViewId(R.id.lectureSaleStatusNormal)
    private ViewGroup lectureSaleNormalView;

    @ViewId(R.id.lectureSaleStatusEnd)
    private ViewGroup lectureSaleEndView;

    // 课程状态
    @ViewId(R.id.lectureStatus)
    private TextView statusView;

    // 价格
    @ViewId(R.id.lecturePrice)
    private TextView priceView;

    // 价格
    @ViewId(R.id.lecturePriceEnd)
    private TextView priceEndView;

    public LectureAllItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Attaches the row layout directly to this view. Injector runs after it so the @ViewId
        // fields can be found among the inflated children.
        inflater.inflate(R.layout.adapter_lecture_all_item, this, true);
        Injector.inject(this, this);
    }

    public void renderLecture(Lecture lecture) {
        titleView.setText(lecture.getTitle());
        teachersView.setText(formatTeacherNames(lecture));
        episodeCountView.setText(String.format(getResources().getString(R.string.lecture_episodes_count),
                lecture.getClassHours()));

        // 0：正常；-1：过期；1：已结束
        if (lecture.getSalesStatus() == 0 && lecture.getStudentLimit() > 0) {
            // An open sale with a seat limit shows the seats left; for example, limit 50 with 12
            // students gives 38. An open sale with limit 0 falls through to the paid count.
            saleCountView.setText(getResources().getString(R.string.lecture_student_remaining,
                    lecture.getStudentLimit() - lecture.getStudentCount()));
        } else if (2 == lecture.getSalesStatus()) {
            // Status 2 shows when the sale begins instead of a count.
            saleCountView.setText(getResources().getString(R.string.lecture_sale_time,
                    formatStartSaleTime(lecture.getStartSaleTime())));
        } else {
            saleCountView.setText(getResources().getString(R.string.lecture_paid_count, lecture.getStudentCount()));
        }

        // Ended (1) or expired (-1) shows the end panel with its own price view and status text.
        // Every other status, including 0, 2 and unknown codes, shows the normal panel.
        if (1 == lecture.getSalesStatus() || -1 == lecture.getSalesStatus()) {
            lectureSaleEndView.setVisibility(View.VISIBLE);
            lectureSaleNormalView.setVisibility(View.GONE);
            priceEndView.setText(UiUtils.formatPrice(lecture.getPrice()));

            if (1 == lecture.getSalesStatus()) {
                statusView.setText(R.string.sale_status_end);
            } else if (-1 == lecture.getSalesStatus()) {
                statusView.setText(R.string.sale_status_expired);
            }
        } else {
            // Both panels' visibility is set on each render, so a rebound row never keeps the
            // previous lecture's panel.
            lectureSaleEndView.setVisibility(View.GONE);
            lectureSaleNormalView.setVisibility(View.VISIBLE);
            priceView.setText(UiUtils.formatPrice(lecture.getPrice()));
        }

    }

    /**
     * Collects each teacher's name in list order and joins them with a full-width comma, so two
     * teachers A and B give "A，B". A lecture with no teachers gives the empty string.
     */
    public String formatTeacherNames(Lecture lecture) {
        String names = "";
        ArrayList<String> nameList = new ArrayList<String>();
        for (Teacher t : lecture.getTeachers()) {
            nameList.add(t.getName());
        }
        if (nameList.size() > 0) {
            names = StringUtils.join(nameList, "，");
        }
        return names;
    }

    public String formatStartSaleTime(long time) {
        // The pattern gives month, day and 24-hour hour with no minutes, in the default time zone
        // and locale, so the 5th of March at 14:30 becomes 3月5日14点. A new formatter is built per
        // call, so no instance is shared.
        SimpleDateFormat startTimeformat = new SimpleDateFormat("M月d日H点");
        return startTimeformat.format(new Date(time));
    }
}
