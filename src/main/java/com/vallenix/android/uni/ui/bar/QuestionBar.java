/*
 * Shows the controls of a question screen (back, scratch, answer card, timer and more), with
 * collect, browse-progress and remove items hidden by default. init inflates the layout, fills the
 * @ViewId fields through Injector and then calls initView, which subclasses override to change
 * which items show and which clicks are wired. Each wired click goes to the QuestionBarDelegate
 * without a null check, so setDelegate must run before the bar can be tapped. renderEnable,
 * renderTime, toggleTime and applyTheme push state and theme resources into the views.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.ui.bar.NavigationBar;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.TimeUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.UIConst;

public class QuestionBar extends FbLinearLayout implements IThemable{

    /**
     * Items come in pairs: visibility is switched on the wrapper group, while clicks, enabled
     * state and checked state go to the text view.
     */
    @ViewId(R.id.wrapper_scratch)
    protected ViewGroup wrapperScratch;
    @ViewId(R.id.text_scratch)
    protected TextView btnScratch;
    @ViewId(R.id.wrapper_answercard)
    protected ViewGroup wrapperAnswerCard;
    @ViewId(R.id.text_answercard)
    protected TextView btnAnswerCard;
    @ViewId(R.id.wrapper_time)
    protected ViewGroup wrapperTime;
    @ViewId(R.id.text_time)
    protected CheckedTextView btnTime;
    @ViewId(R.id.wrapper_more)
    protected ViewGroup wrapperMore;
    @ViewId(R.id.text_more)
    protected TextView btnMore;

    @ViewId(R.id.wrapper_collect)
    protected ViewGroup wrapperCollect;
    @ViewId(R.id.text_collect)
    protected CheckedTextView btnCollect;

    @ViewId(R.id.wrapper_browse_progress)
    protected ViewGroup wrapperBrowseProgress;
    @ViewId(R.id.text_browse_progress)
    protected TextView btnBrowseProgress;

    @ViewId(R.id.wrapper_remove)
    protected ViewGroup wrapperRemove;
    @ViewId(R.id.text_remove)
    protected TextView btnRemove;

    @ViewId(R.id.text_back)
    protected TextView btnBack;

    /**
     * Null until setDelegate runs.
     */
    protected QuestionBarDelegate delegate;

    public QuestionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuestionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionBar(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // Injector.inject must follow inflate, because the @ViewId fields are looked up among the
        // views that inflate has just added; initView then uses those fields.
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.view_question_bar, this);
        Injector.inject(this, this);
        setPadding(NavigationBar.PADDING_H, 0, UIConst.MARGIN_NORMAL, 0);
        initView();
    }

    protected void initView() {
        // These three stay hidden unless a subclass or showCollect shows them again.
        wrapperBrowseProgress.setVisibility(View.GONE);
        wrapperRemove.setVisibility(View.GONE);
        wrapperCollect.setVisibility(View.GONE);

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                delegate.onBackClick();
            }
        });
        btnScratch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                delegate.onScratchClick();
            }
        });

        btnAnswerCard.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                delegate.onAnswerCardClick();
            }
        });

        btnTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                delegate.onTimeClick();
            }
        });

        btnMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The position from UIUtils.getLocationCenterX is read at click time, so it
                // follows where the button currently sits.
                int positionX = UIUtils.getLocationCenterX(btnMore);
                delegate.onMoreClick(positionX);
            }
        });
    }
    
    /**
     * 启用/禁用草稿纸和答题卡按钮.
     */
    public void renderEnable(boolean scratchEnable, boolean answerCardEnable) {
        // Set on the text views, not the wrappers, so a disabled item stays laid out but its click
        // listener stops firing.
        btnScratch.setEnabled(scratchEnable);
        btnAnswerCard.setEnabled(answerCardEnable);
    }
    
    /**
     * 更新考试时间
     * @param seconds 时间
     */
    public void renderTime(int seconds) {
        // Only formats and shows the given count; the caller must call it again each time the time
        // changes.
        btnTime.setText(TimeUtils.formatDurationForQuestionBar(seconds));
    }
    
    /**
     * 切换计时暂停状态
     * @param pause 是否暂停
     */
    public void toggleTime(boolean pause) {
        btnTime.setChecked(pause);
    }

    /**
     * Every item is themed, hidden ones included, so a subclass that shows one later finds its
     * drawable already set.
     */
    public void applyTheme() {
        super.applyTheme();
        getThemePlugin().applyBackgroundColor(this, R.color.bg_bar);
        getThemePlugin().applyBackgroundDrawable(btnBack, R.drawable.selector_bar_item_back);
        getThemePlugin().applyBackgroundDrawable(btnScratch, R.drawable.selector_bar_item_scratch);
        getThemePlugin().applyBackgroundDrawable(btnAnswerCard, R.drawable.selector_bar_item_answercard);
        getThemePlugin().applyBackgroundDrawable(btnMore, R.drawable.selector_bar_item_question_more);
        getThemePlugin().applyBackgroundDrawable(btnBrowseProgress, R.drawable.selector_bar_item_browse_progress);
        getThemePlugin().applyBackgroundDrawable(btnRemove, R.drawable.selector_bar_item_remove);
        getThemePlugin().applyBackgroundDrawable(btnCollect, R.drawable.selector_bar_item_collect);

        getThemePlugin().applyTextColor(btnTime, R.color.bar_time);
        getThemePlugin().applyBackgroundDrawable(btnTime, R.drawable.selector_bar_item_time);
    }
    
    public void setDelegate(QuestionBarDelegate delegate) {
        this.delegate = delegate;
    }
    
    /**
     * QuestionBar wires only back, scratch, answer card, time and more; onCollectClick,
     * onRemoveClick and onBrowseProgressClick are reached only through SolutionBar and
     * WrongSolutionBar.
     */
    public static abstract class QuestionBarDelegate {
        public abstract void onScratchClick();
        public abstract void onAnswerCardClick();
        public abstract void onTimeClick();
        public abstract void onMoreClick(int positionX);
        public abstract void onCollectClick(boolean collected);
        public abstract void onRemoveClick();
        public abstract void onBrowseProgressClick(int position);
        public abstract void onBackClick();

        /**
         * Same as bar.setDelegate(this).
         */
        public void delegate(QuestionBar bar) {
            bar.setDelegate(this);
        }
    }

}
