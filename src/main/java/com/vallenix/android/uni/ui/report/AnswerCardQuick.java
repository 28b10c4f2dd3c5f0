package com.vallenix.android.uni.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.ui.question.AnswerItem;

/**
 * The answer card of a report: one cell per question, coloured by how it was answered. A tap on
 * a cell goes to the delegate.
 */
public class AnswerCardQuick extends FbLinearLayout {
	private static final int COLUMN_COUNT = 5;

	private AnswerCardQuickDelegate delegate;

	public AnswerCardQuick(Context context) {
		super(context);
	}

	public AnswerCardQuick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnswerCardQuick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context, android.view.LayoutInflater inflater, AttributeSet attrs) {
		super.init(context, inflater, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The cells are numbered as the report's questions; the last row is filled up with empty
	 * cells so every cell has the same width.
	 */
	public void render(ExerciseReport report) {
		removeAllViews();
		int count = delegate.getQuestionCount();
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			if (i % COLUMN_COUNT == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final int arrayIndex = i;
			AnswerItem item = new AnswerItem(getContext());
			item.render(delegate.getAnswerItemData(arrayIndex));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onQuestionClick(arrayIndex);
				}
			});
			row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = count; i % COLUMN_COUNT != 0; i++) {
			row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
		}
	}

	public void setDelegate(AnswerCardQuickDelegate delegate) {
		this.delegate = delegate;
	}

	public static abstract class AnswerCardQuickDelegate {

		public void delegate(AnswerCardQuick view) {
			view.setDelegate(this);
		}

		public abstract int getQuestionCount();

		public abstract AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex);

		public abstract void onQuestionClick(int arrayIndex);
	}
}
