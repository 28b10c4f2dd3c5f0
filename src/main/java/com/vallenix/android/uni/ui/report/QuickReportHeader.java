/*
 * Shows the top of a quick exercise report: correct and total counts, an answer card, an answer
 * count and time panel when AppConfig reports isGaozhong or isChuzhong, and a tappable difficulty
 * value that shows or hides an animated difficulty bar. init inflates the layout and injects the
 * annotated fields, so render works only after construction. render passes the answer card to the
 * caller's delegate, fills the counts and wires the difficulty click handler.
 */
package com.vallenix.android.uni.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.ui.magic.MagicIntView;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.util.Statistics;

public class QuickReportHeader extends FbLinearLayout implements IThemable {
    @ViewId(R.id.tree_title)
    private TextView treeTitleView;

    @ViewId(R.id.text_correct_count)
    private MagicIntView correctCountView;
    @ViewId(R.id.text_total_count)
    private MagicIntView totalCountView;

    @ViewId(R.id.answer_card_quick)
    private AnswerCardQuick answerCard;

    @ViewId(R.id.container_exercise_stat)
    private View exerciseStatView;
    @ViewId(R.id.text_answer_count)
    private TextView answerCountView;
    @ViewId(R.id.text_answer_time)
    private TextView answerTimeView;

    @ViewId(R.id.difficulty_value_and_bg)
    private ExerciseReportDifficultyItemView difficultyItemView;
    @ViewId(R.id.difficulty_bar)
    private ImageView difficultyBar;
    /**
     * Flipped on each tap of the difficulty value to choose the forward or reverse animation;
     * render does not reset it.
     */
    private boolean isDifficultyBarDisplayed = false;

    public QuickReportHeader(Context context) {
        super(context);
    }

    public QuickReportHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReportHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);

        setOrientation(VERTICAL);
        inflater.inflate(R.layout.view_quick_report_header, this);
        // ViewId fields are filled from the inflated children, so inflation must come first.
        Injector.inject(this, this);

        // Panel visibility is fixed here; render repeats the same config check to decide whether
        // to fill the panel.
        exerciseStatView.setVisibility(AppConfig.getInstance().isGaozhong()
                || AppConfig.getInstance().isChuzhong() ? VISIBLE : GONE);
    }

    public void render(final ExerciseReport report, AnswerCardQuick.AnswerCardQuickDelegate answerCardDelegate) {
        // The delegate receives the answer card before the card renders the report.
        answerCardDelegate.delegate(answerCard);
        answerCard.render(report);
        // Both branches below set this title's visibility again, so the final state comes from
        // them.
        if (CollectionUtils.isEmpty(report.getKeypoints()))
            UIUtils.hideView(treeTitleView);

        if (AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isChuzhong()) {
            totalCountView.renderWithoutMagic(report.getQuestionCount());
            correctCountView.renderWithoutMagic(report.getCorrectCount());
            answerCountView.setText(String.format("%d道", report.getQuestionCount()));
            // Elapsed seconds are raised to at least 60, rounded to whole minutes, then split into
            // hours and leftover minutes. For example, 3725 gives 62.08, so 62 minutes, shown as 1
            // hour 2 minutes; 30 becomes 60 and shows 1 minute; 90 gives 1.5, which rounds to 2.
            int elapsedSeconds = report.getElapsedTime();
            if (elapsedSeconds < 60) {
                elapsedSeconds = 60;
            }
            int elapsedMinute = Math.round(elapsedSeconds / 60.0f);
            int elapsedHour = elapsedMinute / 60;
            elapsedMinute = elapsedMinute % 60;
            // The hour part is written only when at least one full hour has passed.
            if (elapsedHour > 0) {
                answerTimeView.setText(String.format("%d小时%d分钟", elapsedHour, elapsedMinute));
            } else {
                answerTimeView.setText(String.format("%d分钟", elapsedMinute));
            }
            treeTitleView.setVisibility(GONE);
        } else {
            // Without the stat panel, the keypoint title stays visible only when the report lists
            // keypoints.
            totalCountView.renderWithoutMagic(report.getQuestionCount());
            correctCountView.renderWithoutMagic(report.getCorrectCount());
            treeTitleView.setVisibility(CollectionUtils.isEmpty(report.getKeypoints()) ? GONE : VISIBLE);
        }
        renderDifficultyDisplay(report);
    }

    /**
     * Both animations use fill-after, so the bar keeps its end state when an animation finishes
     * instead of snapping back.
     */
    private void renderDifficultyDisplay(final ExerciseReport report) {

        final Animation transparancy = AnimationUtils.loadAnimation(getContext(), R.anim.transparancy);
        transparancy.setFillAfter(true);
        final Animation reverseTransparancy = AnimationUtils.loadAnimation(getContext(), R.anim.reverse_transparancy);
        reverseTransparancy.setFillAfter(true);

        difficultyItemView.setDifficultyValue(report.getDifficulty());
        difficultyItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interval is split on commas, and its first and second parts are parsed as
                // numbers for the item view's animation. With fewer than two parts, or non-numeric
                // parts, this line throws.
                String[] difficultyInterval = report.getDifficultyInterval().split(",");
                // The bar's width is read at tap time, after layout has given it a size.
                difficultyItemView.setDiffcultyBarlength(difficultyBar.getWidth());
                if (isDifficultyBarDisplayed == false) {
                    difficultyBar.startAnimation(transparancy);
                    difficultyItemView.startAnimation(Double.valueOf(difficultyInterval[0]), Double.valueOf(difficultyInterval[1]),
                            report.getDifficulty());
                    difficultyItemView.disableClick();
                    isDifficultyBarDisplayed = true;
                    // Only showing the bar is logged as a click; hiding it is not.
                    Statistics.getInstance().logButtonClick("套卷报告页", "难度值");
                } else {
                    difficultyBar.startAnimation(reverseTransparancy);
                    difficultyItemView.reverseAnimation();
                    difficultyItemView.disableClick();
                    isDifficultyBarDisplayed = false;
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        // Injected views are coloured directly, other labels and containers are found by id inside
        // this view, and the difficulty item themes itself.
        getThemePlugin().applyTextColor(treeTitleView, R.color.text_report_section_title);
        // correct tips
        getThemePlugin().applyTextColor(correctCountView, R.color.text_report_forecast);
        getThemePlugin().applyTextColor(totalCountView, R.color.text_report_forecast);

        getThemePlugin().applyTextColor(answerCountView, R.color.text_exercise_report_stat);
        getThemePlugin().applyTextColor(answerTimeView, R.color.text_exercise_report_stat);

        getThemePlugin().applyTextColor(this, R.id.text_correct_count_label, R.color.text_report_forecast);
        getThemePlugin().applyTextColor(this, R.id.text_correct_unit, R.color.text_report_forecast);
        getThemePlugin().applyTextColor(this, R.id.text_total_unit, R.color.text_report_forecast);

        getThemePlugin().applyTextColor(this, R.id.text_answer_card_label, R.color.text_report_section_title);
        getThemePlugin().applyTextColor(this, R.id.text_answer_count_label, R.color.text_exercise_report_stat_label);
        getThemePlugin().applyTextColor(this, R.id.text_answer_time_label, R.color.text_exercise_report_stat_label);
        getThemePlugin().applyBackgroundColor(this, R.id.container_report, R.color.bg_report_forecast);
        getThemePlugin().applyBackgroundColor(this, R.id.container_answer_card, R.color.bg_report_answer_card);
        getThemePlugin().applyBackgroundColor(this, R.id.container_exercise_stat, R.color.bg_exercise_report_stat);

        getThemePlugin().applyImageResource(difficultyBar, R.drawable.bar_difficulty);
        difficultyItemView.applyTheme();
    }

}
