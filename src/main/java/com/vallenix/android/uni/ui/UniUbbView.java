package com.vallenix.android.uni.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ubb.renderer.FElement;
import com.vallenix.android.common.ubb.renderer.FFormulaSpan;
import com.vallenix.android.common.ubb.renderer.FImageSpan;
import com.vallenix.android.common.ubb.renderer.FUrlSpan;
import com.vallenix.android.common.ubb.view.FUbbView;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.fragment.UniFormulaHelper;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * UBB text of the app: images come from the image store by id, formulas from the server's formula
 * images. A tap on an image or a shrunk formula opens it full screen, a tap on a link opens the
 * browser.
 */
public class UniUbbView extends FUbbView {

	public UniUbbView(Context context) {
		super(context);
	}

	public UniUbbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UniUbbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Text that is not part of an exercise (messages of the course set): no highlights.
	 */
	public void render(int courseSetId, String ubb) {
		setUbb(ubb);
		render((HighlightAreas) null);
	}

	/**
	 * The ubbIndex-th UBB text of a question in an exercise, with the areas highlighted there.
	 */
	public void render(int exerciseId, int questionId, int ubbIndex, String ubb) {
		setUbb(ubb);
		render(new HighlightAreas(exerciseId, questionId, ubbIndex));
	}

	@Override
	protected Bitmap drawLabel(String label, int backgroundResourceId) {
		int resId = backgroundResourceId == 0 ? R.drawable.bg_ubb_label : backgroundResourceId;
		Drawable background = getResources().getDrawable(ThemeUtils.processDrawableResId(getContext(), resId));
		int padding = UIUtils.dip2pix(4);
		return UIUtils.createTextBitmap(background, label,
				ThemeUtils.processColor(getContext(), R.color.text_ubb_label), (int) (getTextSize() * 0.8f),
				padding, padding / 2, padding / 2, padding);
	}

	@Override
	protected void onClick(FElement element) {
		Activity activity = (Activity) getContext();
		int coverColor = ThemeUtils.processColor(activity, R.color.cover_image);
		if (element instanceof FImageSpan) {
			ActivityUtils.toImageForTime(activity, getImageUrl(((FImageSpan) element).getImageId(), 0, 0),
					coverColor, true, true);
		} else if (element instanceof FFormulaSpan) {
			ActivityUtils.toImageForTime(activity,
					getFormulaUrl(((FFormulaSpan) element).getLatex(), (int) getTextSize()), coverColor, true, false);
		} else if (element instanceof FUrlSpan) {
			ActivityUtils.toWebBrowse(activity, null, ((FUrlSpan) element).getUrl());
		}
	}

	/**
	 * A width or height of 0 asks for the stored size.
	 */
	@Override
	protected String getImageUrl(String imageId, int width, int height) {
		String url = ApeUrl.getImageUrl() + "/" + imageId;
		if (width > 0 && height > 0) {
			return url + "?width=" + width + "&height=" + height;
		} else if (width > 0) {
			return url + "?width=" + width;
		}
		return url;
	}

	@Override
	protected String getFormulaUrl(String latex, int textSize) {
		return UniFormulaHelper.getFormulaUrl(latex, textSize);
	}
}
