/*
 * Decides, from the stored version info and a per-version shown flag in PrefStore, whether to show
 * the dialog, passing the version name and change log as arguments. The overridden getters give
 * the base alert dialog its title, message and button labels. The positive click hands the update
 * to FbRuntime.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.os.Bundle;

import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.data.VersionInfo;
import com.vallenix.android.common.delegate.context.FbActivityDelegate;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.PrefStore;

/**
 * Offers the newer client version stored in PrefStore with its change log; the positive button
 * starts the update.
 */
public class UpdateDialogFragment extends AlertDialogFragment {
    private static final String ARG_VERSION = "version";
    private static final String ARG_CHANGE_LOG = "change_log";
    /**
     * The version name is appended, as in "update.prompted." + "3.2", so each new version gets a
     * fresh flag and is offered again.
     */
    private static final String TIP_UPDATE_PROMPTED = "update.prompted.";

    /**
     * Shows the dialog when a newer version is stored. Unless the user asked (byUser), each version
     * is offered only once.
     */
    public static void showUpdateDialogIfNeed(FbActivityDelegate<?> delegate, boolean byUser) {
        PrefStore prefStore = DataSource.getInstance().getPrefStore();
        VersionInfo versionInfo = prefStore.getVersionInfo();
        if (versionInfo == null || !versionInfo.hasNewVersion()) {
            return;
        }
        String tip = TIP_UPDATE_PROMPTED + versionInfo.getCurrent();
        // A request by the user skips the check but still sets the flag, so after a manual check
        // the automatic prompt for that version no longer appears.
        if (byUser || !prefStore.isTipShowed(tip)) {
            prefStore.setTipShowed(tip);
            Bundle bundle = new Bundle();
            bundle.putString(ARG_VERSION, versionInfo.getCurrent());
            bundle.putString(ARG_CHANGE_LOG, versionInfo.getChangeLog());
            delegate.showDialog(UpdateDialogFragment.class, bundle);
        }
    }

    @Override
    protected String getTitle() {
        return "发现新版本 " + getArguments().getString(ARG_VERSION);
    }

    @Override
    protected String getMessage() {
        return getArguments().getString(ARG_CHANGE_LOG);
    }

    @Override
    protected String getPositiveButtonLabel() {
        return "立即更新";
    }

    @Override
    protected String getNegativeButtonLabel() {
        return "以后再说";
    }

    @Override
    protected void onPositiveButtonClick() {
        // The base class's handling of the click runs before the update is started.
        super.onPositiveButtonClick();
        FbRuntime.getInstance().updateClient();
    }
}
