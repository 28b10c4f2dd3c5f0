package com.vallenix.android.common.delegate.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.view.MenuItem;
import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbArgumentConst;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;

import java.util.List;

/**
 * Services shared by activities, fragments and dialogs: the component's local broadcasts are
 * registered from onCreate to onDestroy and handed to their callbacks; dialogs are shown in the
 * activity's fragment manager, tagged with their class name, and carry the component's hash under
 * "component_hash" so that dialog broadcasts can be matched to the component.
 */
public abstract class FbContextDelegate {
    private BroadcastReceiver broadcastReceiver;

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            onRestoreSavedInstanceState(savedInstanceState);
        }
        registerBroadcasts();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Returns whether the item was handled; by default it is not.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public abstract FbActivity getActivity();

    public abstract boolean isActivityDestroyed();

    public abstract LoaderManager getLoaderManager();

    protected abstract IDelegatable getDelegatingComponent();

    protected abstract void onRestoreSavedInstanceState(Bundle savedInstanceState);

    protected abstract void startActivityForResult(Intent intent, int requestCode);

    private void registerBroadcasts() {
        final BroadcastConfig config = getDelegatingComponent().onCreateBroadcastConfig();
        IntentFilter filter = new IntentFilter();
        for (String action : config.getConfigs().keySet()) {
            filter.addAction(action);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                config.getConfigs().get(intent.getAction()).onBroadcast(intent);
            }
        };
        getLocalBroadcastManager().registerReceiver(broadcastReceiver, filter);
    }

    private LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(FbApplication.getInstance());
    }

    // ---------------------------------------------------------------------
    // dialogs
    // ---------------------------------------------------------------------

    public <T extends FbDialogFragment> T showDialog(Class<T> clazz) {
        return showDialog(clazz, null);
    }

    /**
     * Shows a new dialog of the class even when one is already showing.
     */
    public <T extends FbDialogFragment> T showDialog(Class<T> clazz, Bundle arguments) {
        return innerShowFragmentDispiteExisting(clazz, arguments);
    }

    /**
     * Dismisses every dialog of the class: two requests running together each show their loading
     * dialog, and the one that ends first must not leave the other's on screen. On the main thread a
     * dialog whose showing is still pending (its transaction not yet run) is added first, so it is
     * dismissed too; some callers dismiss from a worker thread, where transactions cannot be run.
     */
    public <T extends FbDialogFragment> void dismissDialog(Class<T> clazz) {
        if (!isActivityDestroyed() && Looper.myLooper() == Looper.getMainLooper()) {
            getFragmentManager().executePendingTransactions();
        }
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && clazz.getName().equals(fragment.getTag())) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
    }

    public <T extends FbDialogFragment> boolean isDialogShowing(Class<T> clazz) {
        return getFragmentManager().findFragmentByTag(clazz.getName()) != null;
    }

    /**
     * Returns the fragment of the class already shown, or shows a new one.
     */
    public <T extends FbDialogFragment> T showFragment(Class<T> clazz) {
        Fragment fragment = getFragmentManager().findFragmentByTag(clazz.getName());
        if (fragment != null) {
            return clazz.cast(fragment);
        }
        return innerShowFragmentDispiteExisting(clazz, null);
    }

    public <T extends FbDialogFragment> T innerShowFragmentDispiteExisting(Class<T> clazz, Bundle arguments) {
        Bundle args = arguments == null ? new Bundle() : arguments;
        args.putInt(FbArgumentConst.COMPONENT_HASH, getDelegatingComponent().hashCode());
        T fragment = clazz.cast(Fragment.instantiate(getActivity(), clazz.getName(), args));
        // Allowing state loss: results often arrive after the activity saved its state.
        getFragmentManager().beginTransaction().add(fragment, clazz.getName()).commitAllowingStateLoss();
        return fragment;
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    // ---------------------------------------------------------------------
    // local broadcasts
    // ---------------------------------------------------------------------

    public void sendLocalBroadcast(String action) {
        sendLocalBroadcast(new BroadcastIntent(action));
    }

    /**
     * The bundle is read back with getBundleExtra("args").
     */
    public void sendLocalBroadcast(String action, Bundle arguments) {
        BroadcastIntent intent = new BroadcastIntent(action);
        intent.putArguments(arguments);
        sendLocalBroadcast(intent);
    }

    public void sendLocalBroadcast(BroadcastIntent intent) {
        getLocalBroadcastManager().sendBroadcast(intent.getWrappedIntent());
    }

    /**
     * Runs the receivers before returning; call it on the main thread.
     */
    public void sendLocalBroadcastSync(String action) {
        sendLocalBroadcastSync(new BroadcastIntent(action));
    }

    public void sendLocalBroadcastSync(BroadcastIntent intent) {
        getLocalBroadcastManager().sendBroadcastSync(intent.getWrappedIntent());
    }
}
