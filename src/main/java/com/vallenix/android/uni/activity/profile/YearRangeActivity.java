/*
 * Fills both year fields from the current range once GetQuizRangeApi returns, and ignores submit
 * until then. On submit both fields are parsed strictly as four-digit years, and an ordered range
 * ending no later than the current calendar year is sent. The range goes through
 * QuizRangeActivity.saveQuizRange with the fetched quiz type kept, and that call sets the result
 * and closes the screen.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.GetQuizRangeApi;
import com.vallenix.android.uni.data.profile.QuizRange;

import java.util.Calendar;

/**
 * Chooses the years questions come from, startYear to endYear. Started for result (request 8);
 * RESULT_OK once the server has the new range, the quiz type stays as it was.
 */
public class YearRangeActivity extends BaseActivity {

	@ViewId(R.id.input_start_year)
	private EditText startYearInput;
	@ViewId(R.id.input_end_year)
	private EditText endYearInput;
	@ViewId(R.id.text_submit)
	private View submitView;

	/**
	 * Null until the current range arrives. Submit needs it for the quiz type sent along with the
	 * years.
	 */
	private QuizRange quizRange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new GetQuizRangeApi() {
			@Override
			protected void onSuccess(QuizRange result) {
				super.onSuccess(result);
				quizRange = result;
				startYearInput.setText(String.valueOf(result.getStartYear()));
				endYearInput.setText(String.valueOf(result.getEndYear()));
			}
		}.call(getActivity());

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quizRange == null) {
					return;
				}
				int startYear = parseYear(startYearInput.getText().toString());
				int endYear = parseYear(endYearInput.getText().toString());
				// Rejected cases: "201a" parses to 0, start 2012 with end 2010 is out of order,
				// and an end year past the current year is in the future. Start equal to end is
				// accepted.
				if (startYear == 0 || endYear == 0 || startYear > endYear
						|| endYear > Calendar.getInstance().get(Calendar.YEAR)) {
					UIUtils.toast(getActivity(), "请填写正确的年份");
				} else {
					// The quiz type from the fetched range is sent unchanged; only the years
					// change.
					QuizRangeActivity.saveQuizRange(getActivity(), quizRange.getQuizType(), startYear, endYear);
				}
			}
		});
	}

	/**
	 * 0 for anything but a four-digit year.
	 */
	private static int parseYear(String text) {
		// The whole string must be four digits: "2015" gives 2015, while " 2015" or "15" give 0
		// because the text is not trimmed.
		return text.matches("\\d{4}") ? Integer.parseInt(text) : 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_year_range;
	}
}
