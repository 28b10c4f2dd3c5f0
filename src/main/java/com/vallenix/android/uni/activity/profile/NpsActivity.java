/*
 * Tracks the bar's progress in score, and refuses to submit until that has moved off -1. It then
 * sends a single feedback text made of the score and the trimmed reason, together with the app's
 * course set id and version name. Success shows a thank-you toast and closes the screen. A failed
 * request leaves the screen open with the user's input, since no failure handler is overridden.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.FeedbackApi;

/**
 * Satisfaction survey: how likely (0 to 10) the user is to recommend the app, with an optional
 * reason. The answer is sent as a feedback.
 */
public class NpsActivity extends BaseActivity {

	@ViewId(R.id.seek_score)
	private SeekBar scoreBar;
	@ViewId(R.id.text_score)
	private TextView scoreView;
	@ViewId(R.id.input_reason)
	private EditText reasonInput;
	@ViewId(R.id.text_submit)
	private View submitView;

	/**
	 * -1 until the user has moved the bar.
	 */
	private int score = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scoreBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change sets the score, whether it comes from the user or from
				// code, because fromUser is not checked.
				score = progress;
				scoreView.setText(progress + "分");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative score means the bar was never moved, so a toast asks for a score and
				// nothing is sent.
				if (score < 0) {
					UIUtils.toast(getActivity(), "请选择分数");
				} else {
					submit();
				}
			}
		});
	}

	private void submit() {
		// With score 8 and reason "  slow  " the text becomes the prefix, then "8分 slow". With an
		// empty reason the text ends in the space after 分.
		String content = "满意度调查：" + score + "分 " + reasonInput.getText().toString().trim();
		// Both of the middle arguments are empty strings; only the content and app details carry
		// data.
		new FeedbackApi(content, "", "", AppConfig.getInstance().getCourseSetId(),
				AppConfig.getInstance().getVersionName()) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				UIUtils.toast(getActivity(), "感谢您的参与");
				finish();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				// Reuses the nickname screen's saving dialog for the progress display.
				return NickEditActivity.SavingDialog.class;
			}
		}.call(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_nps;
	}
}
