package com.vallenix.android.uni.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.fragment.FbFragment;

/**
 * A tip laid over the screen. A tap anywhere or the back key closes it, through the delegate.
 */
public abstract class PopupTipFragment extends FbFragment {

	private TipFragmentDelegate delegate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A tip the system restores has no delegate; it is removed in onActivityCreated.
		if (delegate != null) {
			delegate.onAttach();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (delegate == null) {
			// Tips are not shown again after the screen was recreated.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			return;
		}
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the activity, which hands the back key to the delegate.
				getActivity().onBackPressed();
			}
		});
		getFbActivity().registerOnBackPressedCallback(new FbActivity.OnBackPressedCallback() {
			@Override
			public boolean onBackPressed() {
				return delegate.onBackPressed();
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (delegate != null) {
			delegate.onDetach();
		}
	}

	public void setDelegate(TipFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	public static abstract class TipFragmentDelegate {

		public void delegate(PopupTipFragment fragment) {
			fragment.setDelegate(this);
		}

		public abstract void onAttach();

		public abstract void onDetach();

		/**
		 * Closes the tip; returns whether the back key was used up.
		 */
		public abstract boolean onBackPressed();
	}
}
