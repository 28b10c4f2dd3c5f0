/*
 * A RelativeLayout base that hands XML attributes to a subclass hook, adds typed lookups of child
 * views by id, and can force its size through an optional AspectRatio. Each constructor calls
 * init, which runs the initAttrs hook when attributes are present. Otherwise the hook gets each
 * child's attributes as layout params are generated.
 */
package com.vallenix.truman.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.android.common.ui.AspectRatio;

public class TmRelativeLayout extends RelativeLayout {
	/**
	 * Set once init has passed this view's own attributes to initAttrs.
	 */
	private boolean initAttrs = false;

	private AspectRatio ratio;

	public TmRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, LayoutInflater.from(context), attrs);
	}

	public TmRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, LayoutInflater.from(context), attrs);
	}

	public TmRelativeLayout(Context context) {
		super(context);
		init(context, LayoutInflater.from(context), null);
	}

	protected void init(Context context, LayoutInflater inflater,
			AttributeSet attrs) {
		if (attrs != null) {
			initAttrs = true;
			initAttrs(attrs);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// When init had no attributes, the hook runs for every child inflated into this layout,
		// with that child's attributes, since the flag stays false.
		if (!initAttrs) {
			initAttrs(attrs);
		}
		return super.generateLayoutParams(attrs);
	}

	protected void initAttrs(AttributeSet attrs) {
	}

	protected void setText(int id, int resId) {
		textView(id).setText(resId);
	}

	protected void setText(int id, String value) {
		textView(id).setText(value);
	}

	/**
	 * Casts without checking; a missing id gives null and a view of another type throws
	 * ClassCastException.
	 */
	protected EditText editText(int id) {
		return (EditText) findViewById(id);
	}

	protected TextView textView(int id) {
		return (TextView) findViewById(id);
	}

	public void setRatio(AspectRatio ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass measures normally so the ratio can work from this view; the second
		// applies the width and height specs it returns.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio != null) {
			int[] specs = ratio.makeMeasureSpec(this);
			super.onMeasure(specs[0], specs[1]);
		}
	}

}
