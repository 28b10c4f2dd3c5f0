/*
 * Builds a dialog from view_progress_dialog with a translucent, title-less style by default. Its
 * ProgressView title comes from getMessage, which defaults to the loading string.
 */
package com.vallenix.android.common.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.ProgressView;

public abstract class FbProgressDialogFragment extends FbDialogFragment {
    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getFbActivity(), getDialogStyle());
        View view = LayoutInflater.from(getFbActivity()).inflate(R.layout.view_progress_dialog, null);
        dialog.setContentView(view);
        // Follows the fragment's cancelable setting, taken from cancelable() in onCreate, but
        // touches outside the dialog never cancel it.
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(false);

        // The layout must contain progress_view as a ProgressView, or the cast or the setTitle
        // call fails.
        ProgressView progressView = (ProgressView) dialog.findViewById(R.id.progress_view);
        progressView.setTitle(getMessage());
        return dialog;
    }

    protected int getDialogStyle() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    protected String getMessage() {
        return getString(R.string.loading);
    }
}
