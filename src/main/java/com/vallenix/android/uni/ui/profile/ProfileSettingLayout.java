/*
 * Groups the exam setting rows, each a ProfileItem whose tap reports its SettingEntry to the
 * delegate. render decides from UniConfig which rows to show, keeps a divider under every visible
 * row except the last, hides the whole block if no row is shown, and then calls update. update
 * reads the login user, the stored quiz range, the user info and the cached keypoint counts again
 * on every call, so it can be called alone to refresh the descriptions.
 */
package com.vallenix.android.uni.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.gaokao.GetCourseSetOptionalKeypointCountApi;
import com.vallenix.android.uni.config.UniConfig;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.profile.QuizRange;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.QuizUtils;

import java.util.Map;

/**
 * The exam settings rows of the profile screen. render shows the rows the app config has; when
 * it has none the whole layout is gone. update refreshes the descriptions from the stored user,
 * quiz range and optional keypoint counts.
 */
public class ProfileSettingLayout extends FbLinearLayout {

    /**
     * Tells the delegate which row was tapped.
     */
    public enum SettingEntry {
        QUIZ, QUIZ_RANGE, YEAR_RANGE, SCHOOL, COURSE_SET_KEYPOINT_TREES, OPTIONAL_KEYPOINTS
    }

    public interface ProfileSettingLayoutDelegate {
        void onCellClick(SettingEntry entry);
    }

    @ViewId(R.id.cell_quiz)
    private ProfileItem quizCell;
    @ViewId(R.id.cell_quiz_range)
    private ProfileItem quizRangeCell;
    @ViewId(R.id.cell_year_range)
    private ProfileItem yearRangeCell;
    @ViewId(R.id.cell_school)
    private ProfileItem schoolCell;
    @ViewId(R.id.cell_course_set_keypoint_trees)
    private ProfileItem keypointTreesCell;
    @ViewId(R.id.cell_optional_keypoints)
    private ProfileItem optionalKeypointsCell;

    private ProfileSettingLayoutDelegate delegate;

    public ProfileSettingLayout(Context context) {
        super(context);
    }

    public ProfileSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(VERTICAL);
        inflater.inflate(R.layout.view_profile_setting_layout, this, true);
        Injector.inject(this, this);
        // Each row is wired once here; the delegate is read at click time, so setDelegate may come
        // after inflation, and taps do nothing while it is null.
        listen(quizCell, SettingEntry.QUIZ);
        listen(quizRangeCell, SettingEntry.QUIZ_RANGE);
        listen(yearRangeCell, SettingEntry.YEAR_RANGE);
        listen(schoolCell, SettingEntry.SCHOOL);
        listen(keypointTreesCell, SettingEntry.COURSE_SET_KEYPOINT_TREES);
        listen(optionalKeypointsCell, SettingEntry.OPTIONAL_KEYPOINTS);
    }

    private void listen(ProfileItem cell, final SettingEntry entry) {
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onCellClick(entry);
                }
            }
        });
    }

    public void setDelegate(ProfileSettingLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void render(UniConfig config) {
        // One school row serves three exam kinds: gaokao, high school and junior high school.
        boolean school = config.isGaokao() || config.isGaozhong() || config.isChuzhong();
        show(quizCell, config.isMultiQuiz());
        show(quizRangeCell, config.isGwy() || config.isSikao());
        show(yearRangeCell, config.isGaokao());
        show(schoolCell, school);
        show(keypointTreesCell, config.isGaozhong() || config.isChuzhong());
        show(optionalKeypointsCell, config.isGaokao());

        // The last shown row ends the block, so it has no divider.
        ProfileItem last = null;
        // Every child is cast to ProfileItem, so the inflated layout must hold only ProfileItem
        // children. If the school row is visible and followed by the optional keypoints row, the
        // school row keeps its divider and the keypoints row loses it.
        for (int i = 0; i < getChildCount(); i++) {
            ProfileItem cell = (ProfileItem) getChildAt(i);
            if (cell.getVisibility() == VISIBLE) {
                cell.showDivider(true);
                last = cell;
            }
        }
        if (last != null) {
            last.showDivider(false);
        }
        // With no visible row the whole block is GONE, so an empty block leaves no gap on the
        // screen.
        setVisibility(last != null ? VISIBLE : GONE);
        update();
    }

    private void show(ProfileItem cell, boolean visible) {
        cell.setVisibility(visible ? VISIBLE : GONE);
    }

    public void update() {
        User user = UserLogic.getInstance().getLoginUser();
        // Empty text when no user is logged in or the user has no quiz.
        quizCell.setDesc(user != null && user.getQuiz() != null ? user.getQuiz().getName() : "");

        QuizRange range = PrefStore.getInstance().getQuizRange();
        if (range != null) {
            // A range from 2010 to 2015 gives "2010-2015"; the quiz range row puts the quiz type
            // name and a space in front of it.
            String years = range.getStartYear() + "-" + range.getEndYear();
            quizRangeCell.setDesc(QuizUtils.getQuizTypeName(range.getQuizType()) + " " + years);
            yearRangeCell.setDesc(years);
        } else {
            quizRangeCell.setDesc("");
            yearRangeCell.setDesc("");
        }

        UserInfo userInfo = UserLogic.getInstance().getLoginUserInfo();
        String schoolName = userInfo != null ? userInfo.getSchoolName() : null;
        // Shows "未设置" when there is no user info or no school name.
        schoolCell.setDesc(schoolName != null ? schoolName : "未设置");

        // Counts per course, as last fetched by ProfileActivity.
        Map<Integer, Integer> counts = new GetCourseSetOptionalKeypointCountApi().getCachedResult();
        int sum = 0;
        // The counts of all courses are added up: {1: 3, 2: 4} gives "已选 7 个", and no cached
        // result gives "已选 0 个".
        if (counts != null) {
            for (Integer count : counts.values()) {
                sum += count;
            }
        }
        optionalKeypointsCell.setDesc("已选 " + sum + " 个");
    }
}
