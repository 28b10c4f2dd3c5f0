/*
 * Loads the exercise named by the "exerciseId" extra and shows its sheet name with a count of
 * answers that are done. Submit is enabled only when the exercise is not yet submitted. Submit
 * sends IncrSubmitExerciseApi with no new answers, the next version and a finished status; on
 * success the report is cached locally and opened. A conflict, whether seen while loading or
 * returned by the submit, shows SubmitConflictedAlertDialog, and its button click, delivered by
 * broadcast, also leads to the report.
 */
package com.vallenix.android.uni.activity.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.FbIncrSubmitExerciseApi;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.GetExerciseApi;
import com.vallenix.android.uni.api.question.IncrSubmitExerciseApi;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Hands in the exercise of a scanned answer sheet (extras "course_id", "exerciseId"), with the
 * answers the server already holds for it, and shows its report. An exercise handed in before
 * leads to its report after an alert.
 */
public class SubmitExerciseActivity extends BaseCourseActivity implements BroadcastConfig.BroadcastCallback {

	@ViewId(R.id.text_exercise)
	private TextView exerciseView;
	@ViewId(R.id.text_submit)
	private View submitView;

	private int exerciseId;
	/**
	 * Null until GetExerciseApi succeeds; submit reads it.
	 */
	private Exercise exercise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exerciseId = getIntent().getIntExtra("exerciseId", 0);
		// Kept disabled until the exercise has loaded so submit never runs with a null exercise.
		// It stays disabled if the exercise was already submitted or the load failed.
		submitView.setEnabled(false);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		new GetExerciseApi(getCourseId(), exerciseId, null) {
			@Override
			protected void onSuccess(Exercise result) {
				super.onSuccess(result);
				exercise = result;
				// an answer may hold only the time spent on its question
				int done = 0;
				for (UserAnswer userAnswer : result.getUserAnswers().values()) {
					// For example, three answers where two are done and one holds only time give
					// "2 / questionCount".
					done += userAnswer.isDone() ? 1 : 0;
				}
				exerciseView.setText(result.getSheet().getName() + "\n已作答 " + done
						+ " / " + result.getSheet().getQuestionCount() + " 题");
				if (result.isSubmitted()) {
					mContextDelegate.showDialog(SubmitConflictedAlertDialog.class);
				} else {
					submitView.setEnabled(true);
				}
			}

			@Override
			protected void onFailed(ApiException e) {
				super.onFailed(e);
				UIUtils.toast(getActivity(), R.string.tip_load_failed_server_error);
			}
		}.call(getActivity());
	}

	private void submit() {
		FbIncrSubmitExerciseApi.FbIncrSubmitExerciseApiCallback<ExerciseReport> callback =
				new FbIncrSubmitExerciseApi.FbIncrSubmitExerciseApiCallback<ExerciseReport>() {
			@Override
			public void onSuccess(ExerciseReport report) {
				// Cached so that getExerciseReportFromLocal, as used by the keypoint tree, finds
				// this report without a request.
				getQuestionLogic().saveExerciseReport(getCourseId(), report);
				toReport();
			}

			@Override
			public void onFailed(ApiException e) {
				// The button stays enabled, so the user can submit again.
				UIUtils.toast(getActivity(), "提交失败，请重试");
			}

			@Override
			protected void onSubmitConflicted() {
				mContextDelegate.showDialog(SubmitConflictedAlertDialog.class);
			}
		};
		// The empty array adds no answers; the version is the loaded one plus one (4 becomes 5),
		// and the status is Exercise.STATUS_FINISHED.
		new IncrSubmitExerciseApi(getCourseId(), exercise, exerciseId, new UserAnswer[0], exercise.getVersion() + 1,
				Exercise.STATUS_FINISHED, callback) {
			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return CommitExerciseDialog.class;
			}
		}.call(getActivity());
	}

	private void toReport() {
		ActivityUtils.toReport(getActivity(), getCourseId(), exerciseId, true);
		// This screen closes once the report is started, whether reached by a submit or by the
		// conflict dialog.
		finish();
	}

	@Override
	public BroadcastConfig onCreateBroadcastConfig() {
		// Without this entry, onBroadcast would not receive dialog button clicks; the base class
		// config is kept and extended.
		return super.onCreateBroadcastConfig().addConfig("DIALOG_BUTTON_CLICKED", this);
	}

	@Override
	public void onBroadcast(Intent intent) {
		// Only a click from this activity's SubmitConflictedAlertDialog leads to the report; every
		// other broadcast goes to the base class.
		if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")
				&& new DialogButtonClickIntent(intent).match(this, SubmitConflictedAlertDialog.class)) {
			toReport();
		} else {
			super.onBroadcast(intent);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scan_activity_submit_exercise;
	}

	/**
	 * Shown while an exercise is handed in, here and in QuestionActivity.
	 */
	public static class CommitExerciseDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return "正在提交练习";
		}
	}

	/**
	 * The exercise was handed in before; its button leads to the report.
	 */
	public static class SubmitConflictedAlertDialog extends AlertDialogFragment {
		@Override
		protected String getMessage() {
			return "该练习已经提交过了";
		}

		@Override
		protected String getPositiveButtonLabel() {
			return "查看报告";
		}

		@Override
		protected String getNegativeButtonLabel() {
			return null;
		}
	}
}
