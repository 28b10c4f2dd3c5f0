/*
 * Shows one image in a popup tip layout. newInstance stores the image's resource id in the
 * arguments, and the image is set once the views have been inflated.
 */
package com.vallenix.android.uni.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;

/**
 * A tip that is one picture over the dimmed screen.
 */
public class PopupImageTipFragment extends PopupTipFragment {
	private static final String ARG_IMAGE_RES_ID = "image_res_id";

	@ViewId(R.id.image_tip)
	private ImageView imageView;

	/**
	 * The resource id is kept in the arguments rather than in a field, so a recreated fragment
	 * still knows which image to show.
	 */
	public static Fragment newInstance(int imageResId) {
		PopupImageTipFragment fragment = new PopupImageTipFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_IMAGE_RES_ID, imageResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_popup_image_tip, container, false);
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		// The id is read from the arguments each time the views are inflated.
		imageView.setImageResource(getArguments().getInt(ARG_IMAGE_RES_ID));
	}
}
