package com.vallenix.android.common.delegate.context;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;

/**
 * Context delegate for a dialog fragment: activity lookup, results and loaders go through the
 * wrapped dialog fragment.
 */
public class FbDialogFragmentDelegate extends FbContextDelegate {
    private FbDialogFragment dialogFragment;

    public FbDialogFragmentDelegate(FbDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public FbActivity getActivity() {
        return dialogFragment.getFbActivity();
    }

    @Override
    protected void startActivityForResult(Intent intent, int requestCode) {
        dialogFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected IDelegatable getDelegatingComponent() {
        return dialogFragment;
    }

    /**
     * Left empty: FbDialogFragment has the hosting FbActivity restore its state through
     * onRestoreFragmentState before this delegate exists.
     */
    @Override
    protected void onRestoreSavedInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean isActivityDestroyed() {
        return getActivity() != null && getActivity().getContextDelegate() != null ? getActivity().getContextDelegate()
                .isActivityDestroyed() : true;
    }

    @Override
    public LoaderManager getLoaderManager() {
        return dialogFragment.getLoaderManager();
    }
}
