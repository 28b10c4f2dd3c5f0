package com.vallenix.android.uni.activity.scan;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.DecodeQrException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the QR code of an answer sheet and opens the submission of its exercise: the camera's preview
 * frames are decoded one at a time until one holds a code.
 */
public class ScanQrActivity extends BaseCourseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * The code names the exercise as its exercise url does, ".../exercises/{id}", or as the bare id.
	 */
	private static final Pattern EXERCISE_CODE = Pattern.compile("^(?:.*/exercises/)?(\\d+)$");

	@ViewId(R.id.surface_preview)
	private SurfaceView previewView;

	private Camera camera;

	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previewView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			UIUtils.toast(R.string.open_camera_failed);
			finish();
			return;
		}
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * A frame without a code is skipped, a code that names no exercise is refused; either way the next
	 * frame is asked for.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			ActivityUtils.toSubmitExercise(getActivity(), getCourseId(), decodeExerciseId(code));
			finish();
			return;
		} catch (ReaderException e) {
			// no code in this frame
		} catch (DecodeQrException e) {
			UIUtils.toast(getActivity(), "无法识别的二维码");
		}
		camera.setOneShotPreviewCallback(this);
	}

	private static int decodeExerciseId(String code) throws DecodeQrException {
		Matcher matcher = EXERCISE_CODE.matcher(code);
		if (!matcher.matches()) {
			throw new DecodeQrException(code);
		}
		try {
			return Integer.parseInt(matcher.group(1));
		} catch (NumberFormatException e) {
			throw new DecodeQrException(code);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scan_activity_scan_qr;
	}
}
