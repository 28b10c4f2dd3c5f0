/*
 * Adapts an FbFragment to the shared context-delegate base class. Activity lookup, activity
 * starts, loader manager access and the delegating component are all forwarded to the wrapped
 * fragment. Restoring saved state is a no-op here.
 */
package com.vallenix.android.common.delegate.context;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.fragment.FbFragment;

public class FbFragmentDelegate extends FbContextDelegate {
    private FbFragment fragment;

    public FbFragmentDelegate(FbFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public FbActivity getActivity() {
        return fragment.getFbActivity();
    }

    @Override
    protected void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected IDelegatable getDelegatingComponent() {
        return fragment;
    }

    @Override
    protected void onRestoreSavedInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean isActivityDestroyed() {
        // Reads the destroyed state from the host activity's own delegate. With no host activity,
        // or a host with no delegate, the fragment counts as destroyed and this returns true.
        return getActivity() != null && getActivity().getContextDelegate() != null ? getActivity().getContextDelegate()
                .isActivityDestroyed() : true;
    }

    @Override
    public LoaderManager getLoaderManager() {
        return fragment.getLoaderManager();
    }
}
