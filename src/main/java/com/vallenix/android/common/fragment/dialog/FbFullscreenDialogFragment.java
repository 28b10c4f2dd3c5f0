/*
 * Reuses the progress-dialog layout and keeps its container_root view so applyTheme can paint it
 * with bg_window. rootView is set in innerCreateDialog, which onCreateDialog runs before applying
 * any theme.
 */
package com.vallenix.android.common.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.R;

public abstract class FbFullscreenDialogFragment extends FbProgressDialogFragment {
    private View rootView;

    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.innerCreateDialog(savedInstanceState);
        rootView = dialog.findViewById(R.id.container_root);
        return dialog;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        getThemePlugin().applyBackgroundColor(getActivity(), rootView, R.color.bg_window);
    }
}
