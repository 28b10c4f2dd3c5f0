package com.vallenix.android.uni.activity.scan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.DecodeQrException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the QR code of an answer sheet and opens the submission of its exercise.
 * Stand-in for the camera: the decoded text of the code is handed over in a text field instead of
 * coming from a camera preview.
 */
public class ScanQrActivity extends BaseCourseActivity {

	/**
	 * The code names the exercise as its exercise url does, ".../exercises/{id}", or as the bare id.
	 */
	private static final Pattern EXERCISE_CODE = Pattern.compile("^(?:.*/exercises/)?(\\d+)$");

	@ViewId(R.id.input_code)
	private EditText codeInput;
	@ViewId(R.id.text_submit)
	private View submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDecoded(codeInput.getText().toString().trim());
			}
		});
	}

	private void onDecoded(String code) {
		try {
			ActivityUtils.toSubmitExercise(getActivity(), getCourseId(), decodeExerciseId(code));
			finish();
		} catch (DecodeQrException e) {
			UIUtils.toast(getActivity(), "无法识别的二维码");
		}
	}

	private static int decodeExerciseId(String code) throws DecodeQrException {
		Matcher matcher = EXERCISE_CODE.matcher(code);
		if (!matcher.matches()) {
			throw new DecodeQrException(code);
		}
		return Integer.parseInt(matcher.group(1));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scan_activity_scan_qr;
	}
}
