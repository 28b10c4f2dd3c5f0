/*
 * Shows a title and an optional description in the shared two-button dialog layout, reading both
 * from arguments built by newBundle.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.fragment.base.BaseCommonDialogFragment;

public class CommonDialogFragment extends BaseCommonDialogFragment {

	@Override
	protected void initView(Dialog dialog) {
		TextView textTitle = (TextView) dialog.findViewById(R.id.text_title);
		// Arguments must be set, for example from newBundle, before this dialog is created.
		textTitle.setText(getArguments().getString("title"));
		String desc = getArguments().getString("desc");
		// A blank description hides the whole description container instead of showing empty text.
		if (StringUtils.isBlank(desc)) {
			dialog.findViewById(R.id.container_desc).setVisibility(View.GONE);
		} else {
			TextView textDesc = (TextView) dialog
					.findViewById(R.id.text_description);
			textDesc.setText(getArguments().getString("desc"));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_common_dialog;
	}

	public static Bundle newBundle(String title, String desc) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("desc", desc);
		return bundle;
	}
}
