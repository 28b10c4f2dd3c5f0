/*
 * Update-required alert that takes its title, message and single confirm label from resources. Its
 * negative label is null and cancelable() returns false.
 */
package com.vallenix.android.uni.fragment.dialog;

import com.vallenix.android.uni.R;

public class ForceUpdateDialogFragment extends AlertDialogFragment {
    @Override
    protected String getTitle() {
        return getString(R.string.need_update_dialog_title);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.need_update_dialog_message);
    }

    @Override
    protected String getPositiveButtonLabel() {
        return getString(R.string.need_update_dialog_ok);
    }

    @Override
    protected String getNegativeButtonLabel() {
        return null;
    }

    @Override
    protected boolean cancelable() {
        return false;
    }
}
