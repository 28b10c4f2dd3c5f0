/*
 * Login-screen variant of RichInputCell: it keeps the base setup, then fills the label divider
 * with spaces and gives the field login text and hint colours. Its overridden colour ids make the
 * focus listener and applyTheme use the login divider colours.
 */
package com.vallenix.truman.ui.input;

import android.content.Context;
import android.util.AttributeSet;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.ui.input.RichInputCell;

public class LoginInputCell extends RichInputCell {

	public LoginInputCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoginInputCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginInputCell(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		super.initView();
		// Runs after super.initView so these settings override whatever the base setup applied.
		labelDivider.setText("   ");
		inputView.setTextColor(getResources().getColor(R.color.login_text_edit));
		inputView.setHintTextColor(getResources().getColor(R.color.login_text_edit_hint));
	}
	
	@Override
	protected int dividerColorId() {
		return R.color.login_input_divider;
	}
	
	@Override
	protected int dividerColorFocusedId() {
		return R.color.login_input_divider_focused;
	}
}
