package com.vallenix.android.common.delegate.context;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.network.http.RequestManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Context delegate of an activity. Besides the shared services it holds the activity's request
 * manager, whose requests are cancelled when the activity is destroyed, and a single-thread pool
 * that runs background tasks one after another in the order given.
 */
public class FbActivityDelegate<T extends FbActivity> extends FbContextDelegate {
    private final T activity;
    private final RequestManager requestManager;
    private final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    private boolean activityDestroyed = false;

    public FbActivityDelegate(T activity) {
        this.activity = activity;
        this.requestManager = activity.getRequestManager();
    }

    @Override
    public T getActivity() {
        return activity;
    }

    @Override
    protected IDelegatable getDelegatingComponent() {
        return activity;
    }

    @Override
    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    @Override
    public LoaderManager getLoaderManager() {
        return activity.getSupportLoaderManager();
    }

    @Override
    protected void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Pairs with onSaveInstanceState: subclasses read back here what they saved there.
     */
    @Override
    protected void onRestoreSavedInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Subclasses save their own state here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns whether the back press was handled; by default the activity handles it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
        cancelRequests();
        // Tasks already queued still run; no new ones are taken.
        singleThreadPool.shutdown();
    }

    public void cancelRequests() {
        requestManager.cancelAll();
    }

    public void execTaskInSingleThreadPool(Runnable task) {
        singleThreadPool.execute(task);
    }
}
