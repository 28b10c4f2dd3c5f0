package com.vallenix.android.uni.ui.report;

import com.vallenix.android.common.util.UIUtils;

/**
 * Geometry of the score distribution chart: its margins, the curve of all users' forecast scores
 * and the pace at which the user's part is revealed.
 */
public class ReportImageFactory {
	public static final int LEFT_MARGIN = UIUtils.dip2pix(16);
	public static final int RIGHT_MARGIN = UIUtils.dip2pix(16);
	public static final int TOP_MARGIN = UIUtils.dip2pix(16);
	public static final int BTM_MARGIN = UIUtils.dip2pix(24);

	/**
	 * The reveal grows by at least this many pixels a frame and takes about MAGIC_DURATION ms.
	 */
	private static final int MIN_MAGIC_SLOT = UIUtils.dip2pix(2);
	private static final int MAGIC_DURATION = 1000;
	private static final int MAGIC_FRAMES = 40;

	/**
	 * The normal density at each score 0..totalScore; a sigma that is not positive is taken as
	 * ReportDistView.SIGMA_DEFAULT.
	 */
	public static float[] dists(int totalScore, float mu, float sigma) {
		double s = sigma > 0 ? sigma : ReportDistView.SIGMA_DEFAULT;
		float[] dists = new float[totalScore + 1];
		for (int score = 0; score <= totalScore; score++) {
			double d = (score - mu) / s;
			dists[score] = (float) (Math.exp(-d * d / 2) / (s * Math.sqrt(2 * Math.PI)));
		}
		return dists;
	}

	public static float getMax(float[] values) {
		float max = values[0];
		for (float value : values) {
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	public static void normalize(float[] values, float multiplier) {
		for (int i = 0; i < values.length; i++) {
			values[i] *= multiplier;
		}
	}

	/**
	 * Pixels revealed per frame.
	 */
	public static float calMagicSlot(float totalHeight) {
		return Math.max(MIN_MAGIC_SLOT, totalHeight / MAGIC_FRAMES);
	}

	/**
	 * Milliseconds between frames, so that revealing totalHeight takes about MAGIC_DURATION.
	 */
	public static int calMagicDelay(float magicSlot, float totalHeight) {
		float frames = totalHeight / magicSlot;
		return frames < 1 ? MAGIC_DURATION : (int) (MAGIC_DURATION / frames);
	}
}
