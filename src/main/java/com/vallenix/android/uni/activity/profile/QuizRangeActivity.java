package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.GetQuizRangeApi;
import com.vallenix.android.uni.api.profile.UpdateQuizRangeApi;
import com.vallenix.android.uni.data.profile.QuizRange;

/**
 * Chooses where questions come from: real exams (quiz type 1) or mock exams (2). Started for
 * result (request 8); RESULT_OK once the server has the new range, the years stay as they were.
 */
public class QuizRangeActivity extends BaseActivity {

	@ViewId(R.id.group_quiz_type)
	private RadioGroup quizTypeGroup;
	@ViewId(R.id.text_submit)
	private View submitView;

	private QuizRange quizRange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new GetQuizRangeApi() {
			@Override
			protected void onSuccess(QuizRange result) {
				super.onSuccess(result);
				quizRange = result;
				quizTypeGroup.check(result.getQuizType() == 2 ? R.id.radio_mock : R.id.radio_real);
			}
		}.call(getActivity());

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to save before the current range has arrived.
				if (quizRange != null) {
					int quizType = quizTypeGroup.getCheckedRadioButtonId() == R.id.radio_mock ? 2 : 1;
					saveQuizRange(getActivity(), quizType, quizRange.getStartYear(), quizRange.getEndYear());
				}
			}
		});
	}

	/**
	 * Shared with YearRangeActivity: sends the range and closes the screen with RESULT_OK.
	 */
	static void saveQuizRange(final BaseActivity activity, int quizType, int startYear, int endYear) {
		new UpdateQuizRangeApi(quizType, startYear, endYear) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				activity.setResult(RESULT_OK);
				activity.finish();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return NickEditActivity.SavingDialog.class;
			}
		}.call(activity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_quiz_range;
	}
}
