package com.vallenix.android.uni.ubb;

import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.uni.ui.UniUbbView;

/**
 * Knows the UBB view the text selection is in, so the selection and highlights drawn in it can be
 * redrawn when the selector pair changes.
 */
public class UbbSelectorPairObserver {
	private static volatile UbbSelectorPairObserver instance;

	private UniUbbView uniUbbView;

	private UbbSelectorPairObserver() {
	}

	public static UbbSelectorPairObserver getInstanse() {
		if (instance == null) {
			synchronized (UbbSelectorPairObserver.class) {
				if (instance == null) {
					instance = new UbbSelectorPairObserver();
				}
			}
		}
		return instance;
	}

	/**
	 * null when no view holds the selection.
	 */
	public void setUniUbbView(UniUbbView uniUbbView) {
		this.uniUbbView = uniUbbView;
	}

	/**
	 * Redraws the view and every view inside it, where the paragraphs draw the selection.
	 */
	public void invalidateAllIfExist() {
		if (uniUbbView != null) {
			invalidateAll(uniUbbView);
		}
	}

	private void invalidateAll(View view) {
		view.invalidate();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				invalidateAll(group.getChildAt(i));
			}
		}
	}
}
