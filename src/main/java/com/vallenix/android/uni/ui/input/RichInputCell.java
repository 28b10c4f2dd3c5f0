/*
 * A form row with an optional label, a text field, an optional description and a divider under the
 * field, configured from XML attributes. Setup inflates the layout, binds the annotated views,
 * reads the attributes, then runs initView and initControls in that order. Subclasses change the
 * layout, the divider colours or the view setup through the protected hooks. The divider colour
 * follows the field's focus, switching between the two colour ids.
 */
package com.vallenix.android.uni.ui.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;

public class RichInputCell extends FbLinearLayout {
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_ACCOUNT = "account";
	public static final String TYPE_PASSWORD = "password";
	public static final String TYPE_PHONE = "phone";
	public static final String TYPE_VERICODE = "vericode";
	public static final String TYPE_NICK = "nick";

	@ViewId(R.id.text_label)
	protected TextView labelView;
	@ViewId(R.id.text_input)
	protected EditText inputView;
	@ViewId(R.id.text_desc)
	protected TextView descView;
    @ViewId(R.id.divider_section)
    protected View sectionDivider;
	@ViewId(R.id.divider_label)
	protected TextView labelDivider;

	protected String label;
	protected String inputHint;
	protected String inputType;
	protected int labelBg;
	protected String desc;

	public RichInputCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RichInputCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RichInputCell(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		super.init(context, inflater, attrs);
		inflater.inflate(getLayoutId(), this, true);
		// Fills the @ViewId fields; it has to run after inflation and before initView, which
		// dereferences them.
		Injector.inject(this, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RichInputCell, 0, 0);
		// Attributes are read by index, so 0 to 4 must match the declaration order of the
		// RichInputCell styleable; missing ones give null, or 0 for the background id.
		label = typedArray.getString(0);
		labelBg = typedArray.getResourceId(1, 0);
		inputHint = typedArray.getString(2);
		inputType = typedArray.getString(3);
		desc = typedArray.getString(4);
		typedArray.recycle();
		
		initView();
		initControls();
	}
	
	protected int getLayoutId() {
		return R.layout.view_rich_input_cell;
	}

	protected void initView() {
		if (StringUtils.isNotBlank(label)) {
			labelView.setText(label);
			labelView.setVisibility(View.VISIBLE);
			labelDivider.setVisibility(View.VISIBLE);
		}
		// A background alone also reveals the label and its divider, even when the label text is
		// blank.
		if (labelBg != 0) {
		    labelView.setBackgroundResource(labelBg);
            labelView.setVisibility(View.VISIBLE);
            labelDivider.setVisibility(View.VISIBLE);
		}
		inputView.setHint(inputHint);
		// Types not matched below, including TYPE_TEXT and null, keep the input type and filters
		// the layout gave the field.
		if (TYPE_ACCOUNT.equals(inputType)) {
			inputView
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (TYPE_PASSWORD.equals(inputType)) {
			inputView
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (TYPE_PHONE.equals(inputType)) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			// setFilters replaces any filters already on the field, here with a cap of 11
			// characters.
			inputView.setFilters(new InputFilter[] { new LengthFilter(11) });
		} else if (TYPE_VERICODE.equals(inputType)) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputView.setFilters(new InputFilter[] { new LengthFilter(6) });
		} else if (TYPE_NICK.equals(inputType)) {
		    inputView.setFilters(new InputFilter[] { new LengthFilter(12) });
		}
		setSectionDividerBgColor(dividerColorId());
		if (StringUtils.isNotBlank(desc)) {
			descView.setText(desc);
			descView.setVisibility(View.VISIBLE);
		}
	}
	
	protected int dividerColorId() {
		return R.color.rich_input_divider;
	}
	
	protected int dividerColorFocusedId() {
		return R.color.rich_input_divider_focused;
	}
	
    private void setSectionDividerBgColor(int colorId) {
		getThemePlugin().applyBackgroundDrawable(sectionDivider, colorId);
	}

	protected void initControls() {
		// Focus swaps the divider between the focused and normal colour ids, which subclasses may
		// override.
		inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setSectionDividerBgColor(dividerColorFocusedId());
				} else {
					setSectionDividerBgColor(dividerColorId());
				}
			}
		});
	}

	public EditText getInputView() {
		return inputView;
	}

	public String getInputText() {
		// Trimmed, so a field holding only spaces returns an empty string.
		return inputView.getText().toString().trim();
	}

	public void renderInput(String text, boolean cursorLast) {
		inputView.setText(text);
		// text must be non-null when cursorLast is true, since its length places the cursor at the
		// end.
		if (cursorLast) {
			inputView.setSelection(text.length());
		}
	}

	public TextView getDescView() {
		return descView;
	}
	
	@Override
	public void applyTheme() {
	    // Reapplies the normal divider colour even if the field currently has focus.
	    super.applyTheme();
	    getThemePlugin().applyBackgroundDrawable(sectionDivider, dividerColorId());
	}
}
