/*
 * Shows a horizontal row of buttons for all solutions, wrong solutions and, when the app config
 * allows it, keypoint extension. Each tap is forwarded to a ReportButtonDelegate. A delegate
 * registers itself through delegate(view), which calls setDelegate. render only decides whether
 * the wrong-solution button can be pressed.
 */
package com.vallenix.android.uni.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.report.ExerciseReport;

public class ReportButton extends FbLinearLayout implements IThemable {

    /**
     * Callers subclass this to receive the three button taps; delegate(view) is a shortcut for
     * registering on a view.
     */
    public static abstract class ReportButtonDelegate {
        public void delegate(ReportButton view) {
            view.setDelegate(this);
        }

        public abstract void onAllSolutionClick();

        public abstract void onWrongSolutionClick();

        public abstract void onKeypointExtendClick();
    }

    @ViewId(R.id.btn_solution_all)
    private Button allBtn;
    @ViewId(R.id.btn_solution_wrong)
    private Button wrongBtn;
    @ViewId(R.id.btn_keypoint_extend)
    private Button keypointBtn;
    @ViewId(R.id.divider_all)
    private View allDivider;

    /**
     * Read once from the app config in init; it is not rechecked afterwards.
     */
    private boolean isKeypointExtendable;
    private ReportButtonDelegate delegate;

    public ReportButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportButton(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);

        inflater.inflate(R.layout.view_report_button, this);
        Injector.inject(this, this);

        setOrientation(HORIZONTAL);
        isKeypointExtendable = AppConfig.getInstance().getConfig().isKeypointExtendable();
        keypointBtn.setVisibility(isKeypointExtendable ? VISIBLE : GONE);
        // The divider is shown and hidden together with the keypoint button.
        allDivider.setVisibility(!isKeypointExtendable ? GONE : VISIBLE);
        setGravity(Gravity.CENTER_VERTICAL);

        // The listeners call the delegate with no null check, so a delegate must be set before any
        // button can be tapped.
        allBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onAllSolutionClick();
            }
        });
        wrongBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onWrongSolutionClick();
            }
        });
        keypointBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.onKeypointExtendClick();
            }
        });
    }

    public void render(ExerciseReport report) {
        // The wrong-solution button is disabled when the report has no wrong question, so
        // onWrongSolutionClick is reached only when there is one.
        wrongBtn.setEnabled(report.hasWrongQuestion());
    }

    @Override
    public void applyTheme() {
        // Each button gets the same text colour and selector background; the second divider has no
        // injected field and is found by id.
        getThemePlugin().applyButtonTextColor(allBtn, R.color.text_btn)
                .applyBackgroundDrawable(allBtn, R.drawable.selector_bg_btn);
        getThemePlugin().applyButtonTextColor(wrongBtn, R.color.text_btn)
                .applyBackgroundDrawable(wrongBtn, R.drawable.selector_bg_btn);
        getThemePlugin().applyButtonTextColor(keypointBtn, R.color.text_btn)
                .applyBackgroundDrawable(keypointBtn, R.drawable.selector_bg_btn);
        getThemePlugin().applyBackgroundColor(allDivider, R.color.divider_report_button);
        getThemePlugin().applyBackgroundColor(this, R.id.divider_wrong, R.color.divider_report_button);
    }

    public void setDelegate(ReportButtonDelegate d) {
        this.delegate = d;
    }
}
