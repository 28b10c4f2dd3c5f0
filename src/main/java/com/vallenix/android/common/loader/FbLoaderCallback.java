/*
 * Adapts a support-library loader to data supplied by subclasses. On start the loader delivers
 * whatever getData returns, and only when that is null does it force a background load. The
 * background load posts a progress display through FbRuntime and runs innerLoadData; any throwable
 * posts onLoadedFail instead. onLoadFinished dismisses progress and, for non-null data, calls
 * saveData and then onLoaded. Progress and failure use the dialog class from getDialogClass or,
 * when it is null, the onShowProgress/onDismissProgress hooks, but only if the loader's activity
 * is the runtime's current activity.
 */
package com.vallenix.android.common.loader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.R;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.util.ExceptionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;

public abstract class FbLoaderCallback<T> implements LoaderManager.LoaderCallbacks<T> {
	private Class<? extends FbDialogFragment> dialogClass;

	public FbLoaderCallback() {
		// getDialogClass runs inside this superclass constructor, before subclass field
		// initializers, so its result must not depend on subclass instance fields.
		dialogClass = getDialogClass();
	}

	protected abstract T getData();

	protected abstract void saveData(T data);

	protected abstract T innerLoadData() throws Exception;

	protected abstract void onLoaded();

	protected abstract FbContextDelegate getContextDelegate();

	protected abstract Class<? extends FbDialogFragment> getDialogClass();

	@Override
	public Loader<T> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<T>(getContextDelegate().getActivity()) {
			@Override
			protected void onStartLoading() {
				// A non-null cached value is delivered at once and no background load starts, so a
				// restart reuses it rather than reloading.
				T data = getData();
				if (data != null) {
					deliverResult(data);
				} else {
					forceLoad();
				}
			}

			@Override
			public T loadInBackground() {
				T data = null;
				try {
					// This only posts a runnable, so the dialog or hook appears asynchronously
					// while innerLoadData is already running.
					showProgress();
					data = innerLoadData();
				} catch (final Throwable e) {
					FbRuntime.getInstance().postRunnable(new Runnable() {
						@Override
						public void run() {
							onLoadedFail(e);
						}
					});
				}
				return data;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<T> loader, T data) {
		// Progress is dismissed whether or not loading succeeded; the success flag reaches only
		// the onDismissProgress hook.
		dismissProgress(data != null);
		if (data != null) {
			saveData(data);
			onLoaded();
		}
	}

	private void showProgress() {
		FbRuntime.getInstance().postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialogClass == null) {
						// if activity is current activity, show progress,
						// otherwise not show.
						if (getContextDelegate().getActivity() == FbRuntime.getInstance()
								.getCurrentActivity()) {
							onShowProgress();
						}
					} else {
						getContextDelegate().showDialog(dialogClass);
					}
				} catch (Throwable e) {
					// Failures while showing progress are logged and swallowed so they never abort
					// the background load.
					L.e(this, e);
				}
			}
		});
	}

	private void dismissProgress(final boolean success) {
		if (dialogClass == null) {
			// if activity is current activity, dismiss progress,
			// otherwise not dismiss.
			if (getContextDelegate().getActivity() == FbRuntime.getInstance()
					.getCurrentActivity()) {
				onDismissProgress(success);
			}
		} else {
			getContextDelegate().dismissDialog(dialogClass);
		}
	}

	protected void onShowProgress() {

	}

	protected void onDismissProgress(boolean success) {

	}

	@Override
	public void onLoaderReset(Loader<T> loader) {
		// Subclasses receive null here on reset, so saveData must accept null.
		saveData(null);
	}

	/**
	 * ApiException maps to the server-error text and every other throwable to the network-error
	 * text; an override returning null suppresses the toast.
	 */
	protected String errorMessage(Throwable e) {
		String errorMsg = null;
		if (e instanceof ApiException) {
			errorMsg = FbApplication.getInstance().getString(
					R.string.tip_load_failed_server_error);
		} else {
			errorMsg = FbApplication.getInstance().getString(
					R.string.tip_load_failed_network_error);
		}
		return errorMsg;
	}

	private void onLoadedFail(Throwable e) {
		// Aborted, timed-out and kicked-out failures are dropped silently: no log, no toast, no
		// finish.
		if (ExceptionUtils.causedByRequestAborted(e)
				|| ExceptionUtils.causedByTimeout(e)
				|| ExceptionUtils.causedByKickOut(e)) {
			return;
		}

		L.e(this, e);

		// A subclass returning true for an HTTP status error skips both the toast and finishing
		// the activity.
		if (e instanceof HttpStatusException
				&& onHttpStatusException((HttpStatusException) e)) {
			return;
		}

		String errorMsg = errorMessage(e);
		if (errorMsg != null) {
			UIUtils.toast(errorMsg);
		}

		// if dialog fragment is used or activity is not current
		// activity, finish.
		if ((dialogClass == null)
				&& (getContextDelegate().getActivity() == FbRuntime
						.getInstance().getCurrentActivity())) {
			return;
		}

		Activity activity = getContextDelegate().getActivity();
		// Finishing is skipped when there is no activity or it is already finishing.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * return if status request is handled.
	 */
	protected boolean onHttpStatusException(HttpStatusException e) {
		// By default no status error is handled, so it falls through to the toast.
		return false;
	}
}
