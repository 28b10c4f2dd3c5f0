/*
 * Renders one row of the user's own lectures. init inflates the row layout and binds the annotated
 * views. renderLecture then sets the title, the joined teacher names, a play-status icon and the
 * lecture's date range. The icon comes from a static table keyed by play status.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.data.Teacher;
import com.vallenix.truman.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的课程的单条adapter的view
 */
public class MyLectureItemView extends FbLinearLayout {

    /**
     * Maps a status from 0 to 3 to a progress drawable; statuses 2 and 3 share the yellow bar.
     */
    private static HashMap<Integer, Integer> PROGRESS_BAR_DRAWABLE = new HashMap<Integer, Integer>();
    /**
     * Maps a status from 0 to 3 to an icon, with one icon per status.
     */
    private static HashMap<Integer, Integer> PLAY_STATUS_DRAWABLE = new HashMap<Integer, Integer>();

    static {
        PROGRESS_BAR_DRAWABLE.put(0, R.drawable.progress_bar_blue);
        PROGRESS_BAR_DRAWABLE.put(1, R.drawable.progress_bar_green);
        PROGRESS_BAR_DRAWABLE.put(2, R.drawable.progress_bar_yellow);
        PROGRESS_BAR_DRAWABLE.put(3, R.drawable.progress_bar_yellow);

        PLAY_STATUS_DRAWABLE.put(0, R.drawable.play_status_not_ready);
        PLAY_STATUS_DRAWABLE.put(1, R.drawable.play_status_playing);
        PLAY_STATUS_DRAWABLE.put(2, R.drawable.play_status_finished);
        PLAY_STATUS_DRAWABLE.put(3, R.drawable.play_status_expired);
    }

    // 标题
    @ViewId(R.id.lectureTitle)
    private TextView titleView;

    // 老师
    @ViewId(R.id.lectureTeacher)
    private TextView teachersView;

    // 课程状态
    @ViewId(R.id.lectureStatus)
    private ImageView statusView;

    // 课程时间
    @ViewId(R.id.lectureTime)
    private TextView lectureTime;

    public MyLectureItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.my_lecture_adapter_item, this, true);
        Injector.inject(this, this);
    }

    public void renderLecture(Lecture lecture) {
        titleView.setText(lecture.getTitle());
        teachersView.setText(formatTeacherNames(lecture));
        int playStatus = getPlayStatus(lecture);
        // The play status must be between 0 and 3. Any other key makes get return null, and
        // unboxing that null for setImageResource throws a NullPointerException.
        statusView.setImageResource(PLAY_STATUS_DRAWABLE.get(playStatus));
        lectureTime.setText(TimeUtils.formatPeriodDateDot(lecture.getStartTime(), lecture.getEndTime()));
    }

    private int getPlayStatus(Lecture lecture) {
        // Returns 0 for a null lecture, otherwise the lecture's play status.
        return lecture == null ? 0 : lecture.getPlayStatus();
    }

    /**
     * Joins the teacher names in list order with a full-width comma; an empty list yields the
     * empty string.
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
}
