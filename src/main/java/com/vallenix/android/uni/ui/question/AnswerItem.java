package com.vallenix.android.uni.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbFrameLayout;
import com.vallenix.android.uni.R;

/**
 * One cell of an answer card: the question's number in the sheet, coloured by the state of its
 * answer, with a dot when the question is collected.
 */
public class AnswerItem extends FbFrameLayout {

	@ViewId(R.id.text_number)
	private TextView numberView;
	@ViewId(R.id.view_mark)
	private View markView;

	private AnswerItemData data;

	public AnswerItem(Context context) {
		super(context);
	}

	public AnswerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnswerItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
		super.init(context, inflater, attrs);
		inflater.inflate(R.layout.view_answer_item, this);
		Injector.inject(this, this);
	}

	public void render(AnswerItemData data) {
		this.data = data;
		numberView.setText(String.valueOf(data.getQuestionIndex() + 1));
		markView.setVisibility(data.isMarked() ? VISIBLE : INVISIBLE);
		applyTheme();
	}

	@Override
	public void applyTheme() {
		// Called by the constructor before any data is rendered.
		if (data == null) {
			return;
		}
		getThemePlugin().applyBackgroundDrawable(numberView, data.getBackgroundResId())
				.applyTextColor(numberView, data.getTextColorResId())
				.applyBackgroundDrawable(markView, R.drawable.bg_answer_item_mark);
	}

	/**
	 * The state of one question on the card. questionIndex is its position in the sheet.
	 */
	public static abstract class AnswerItemData {
		private int questionIndex;
		private boolean isMarked;

		public AnswerItemData(int questionIndex) {
			this.questionIndex = questionIndex;
		}

		public int getQuestionIndex() {
			return questionIndex;
		}

		public boolean isMarked() {
			return isMarked;
		}

		public void setIsMarked(boolean isMarked) {
			this.isMarked = isMarked;
		}

		protected abstract int getBackgroundResId();

		protected abstract int getTextColorResId();
	}

	/**
	 * While answering: answerStatus 1 = done, -1 = a question that takes no answer here, 0 = open.
	 */
	public static class AnswerItemQuestionData extends AnswerItemData {
		private int answerStatus;

		public AnswerItemQuestionData(int questionIndex) {
			super(questionIndex);
		}

		public void setAnswerStatus(int answerStatus) {
			this.answerStatus = answerStatus;
		}

		@Override
		protected int getBackgroundResId() {
			if (answerStatus == 1) {
				return R.drawable.bg_answer_item_done;
			} else if (answerStatus == -1) {
				return R.drawable.bg_answer_item_none;
			}
			return R.drawable.bg_answer_item_todo;
		}

		@Override
		protected int getTextColorResId() {
			return answerStatus == 1 ? R.color.text_answer_item_light : R.color.text_answer_item_dark;
		}
	}

	/**
	 * In a report: status 1 = correct, -1 = wrong, 10 = not answered, 11 = a question that takes no
	 * answer here.
	 */
	public static class AnswerItemSolutionData extends AnswerItemData {
		private int status;

		public AnswerItemSolutionData(int questionIndex) {
			super(questionIndex);
		}

		public void setStatus(int status) {
			this.status = status;
		}

		@Override
		protected int getBackgroundResId() {
			if (status == 1) {
				return R.drawable.bg_answer_item_correct;
			} else if (status == -1) {
				return R.drawable.bg_answer_item_wrong;
			} else if (status == 10) {
				return R.drawable.bg_answer_item_no_answer;
			}
			return R.drawable.bg_answer_item_none;
		}

		@Override
		protected int getTextColorResId() {
			return status == 1 || status == -1 ? R.color.text_answer_item_light : R.color.text_answer_item_dark;
		}
	}
}
