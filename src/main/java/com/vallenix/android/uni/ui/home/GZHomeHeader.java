/*
 * Header for a high-school category report that shows either an empty message or the gained and
 * total capacity with answer and exercise counts. init inflates the layout, binds the @ViewId
 * fields through Injector and sets padding. render then chooses between the empty and data
 * containers. For data, it shrinks the gain text to fit the screen width before filling in the
 * texts.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbRelativeLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.UIConst;
import com.vallenix.android.uni.data.gaozhong.CategoryReport;
import com.vallenix.android.uni.datasource.DataSource;

public class GZHomeHeader  extends FbRelativeLayout {

    @ViewId(R.id.text_gain)
    private TextView gainView;
    @ViewId(R.id.text_total)
    private TextView totalView;
    @ViewId(R.id.text_answer_count)
    private TextView answerCountView;
    @ViewId(R.id.text_exercise_count)
    private TextView exerciseCountView;
    @ViewId(R.id.text_empty)
    private TextView emptyView;
    @ViewId(R.id.container_data)
    private View dataView;

    public GZHomeHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GZHomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GZHomeHeader(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.portal_view_gz_home_header, this, true);
        // Injection must follow inflation because the annotated ids resolve only once the layout
        // is attached.
        Injector.inject(this, this);
        setPadding(UIConst.MARGIN_NORMAL, UIConst.MARGIN_EDGE, UIConst.MARGIN_NORMAL, UIConst.MARGIN_SMALL);
    }

    public void render(CategoryReport report) {
        // A report counts as empty only when both answers and exercises are zero; the capacity
        // values are not checked.
        if (report.getAnswerCount() == 0 && report.getExerciseCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
            int screenWidth = DataSource.getInstance().getPrefStore().getScreenWidth();
            // shrink the gain text until it fits beside the other texts
            String totalStr = "/ 000 个";
            String answerCountStr = "答题0000道";
            int leftWidth = UIConst.MARGIN_NORMAL + Math.round(totalView.getPaint().measureText(totalStr)) + Math.round(answerCountView.getPaint().measureText(answerCountStr)) + UIConst.MARGIN_NORMAL;
            int textSize = Math.round(gainView.getTextSize());
            // Loops while the three-digit sample is wider than the remaining width and the size is
            // at least 10px. Integer division takes 36px to 27, then 18, then 9, which ends the
            // loop. The reduced size stays on the view, so later renders start from it.
            while (textSize >= 10 && Math.round(gainView.getPaint().measureText("000")) > screenWidth - leftWidth) {
                textSize = Math.round(textSize / 10 * 9);
                gainView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            gainView.setText(Integer.toString(report.getGainCapacity()));
            totalView.setText(String.format("/ %d 个", report.getTotalCapacity()));
            exerciseCountView.setText(String.format("练习%d次", report.getExerciseCount()));
            answerCountView.setText(String.format("答题%d道", report.getAnswerCount()));

        }

    }
}
