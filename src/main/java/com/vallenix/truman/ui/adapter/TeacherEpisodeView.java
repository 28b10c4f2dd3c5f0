/*
 * A row view for one teacher episode: title, star rating, comment count, average score, time
 * period and student count. Tapping it opens the episode's comment list. init inflates the row
 * layout into the view and fills the @ViewId fields through Injector, so those fields are set
 * before render uses them. render can be called again to reuse the view for another episode.
 */
package com.vallenix.truman.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.data.TeacherEpisode;
import com.vallenix.truman.util.NumberUtils;
import com.vallenix.truman.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

public class TeacherEpisodeView extends FbLinearLayout {

    private Activity activity;

    /**
     * Takes an Activity rather than a plain Context because the click handler starts another
     * screen from it.
     */
    public TeacherEpisodeView(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_teacher_episode, this, true);
        // Must run after the inflate so that the annotated fields can find their views.
        Injector.inject(this, this);
    }

    @ViewId(R.id.episode_title) TextView titleView;
    @ViewId(R.id.episode_score) RatingBar scoreView;
    @ViewId(R.id.episode_score_number) TextView scoreNumberView;
    @ViewId(R.id.episode_score_text) TextView scoreTextView;
    @ViewId(R.id.episode_time) TextView timeView;
    @ViewId(R.id.episode_user_number) TextView userNumberView;
    @ViewId(R.id.episode_score_area) View scoreArea;

    public void render(final TeacherEpisode data) {
        titleView.setText(data.getTitle());
        // The average is halved for the rating bar; for example, an average of 8.6 shows as 4.3.
        scoreView.setScore((float) (data.getCommentStat().getAvgScore() / 2.0));
        int scoreNumber = data.getCommentStat().getCount();
        // With no comments, the count view shows the none string and the score text is cleared, so
        // a reused view keeps no stale score.
        if (scoreNumber == 0) {
            scoreNumberView.setText(R.string.episode_score_none);
            scoreTextView.setText("");
        } else {
            String scoreNumberStr = getContext().getString(R.string.episode_score_number, scoreNumber);
            SpannableStringBuilder styleStr = new SpannableStringBuilder(scoreNumberStr);
            // Colours from the second character up to but not including the last. For example, a
            // 6-character string gets characters 1 to 4 in blue, and its first and last stay in
            // the default colour.
            styleStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), 1, scoreNumberStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreNumberView.setText(styleStr);
            // The text shows the raw average, not the halved one, passed through
            // NumberUtils.formatDouble with 1.
            scoreTextView.setText(getResources().getString(R.string.episode_score, NumberUtils.formatDouble(data.getCommentStat().getAvgScore(), 1)));
        }
        timeView.setText(TimeUtils.formatPeriodUseDot(data.getStartTime(), data.getEndTime()));
        userNumberView.setText(getResources().getString(R.string.episode_user_number, data.getStudentCount()));

        // The listener is replaced on every render, so a reused view opens the episode it last
        // rendered. The click is logged as an analytics event before navigating.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "history_class_browse_assess");
                ActivityUtils.toEpisodeCommentList(activity, data.getId(), false);
            }
        });
    }
}
