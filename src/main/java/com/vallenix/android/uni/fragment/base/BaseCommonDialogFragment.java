/*
 * Builds a dialog from a subclass layout with two buttons. innerCreateDialog creates the Dialog
 * and sets the inflated layout as its content, and afterViewsInflate then runs initView and
 * initButtons on that dialog. Subclasses supply the layout id and fill the view. Button labels and
 * click handling come from overridable hooks, which default to OK and Cancel labels and to
 * dismissing.
 */
package com.vallenix.android.uni.fragment.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.uni.R;

public abstract class BaseCommonDialogFragment extends FbDialogFragment {

    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        LayoutInflater inflater = LayoutInflater.from(getFbActivity());
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // container.
        View view = inflater.inflate(getLayoutId(), null);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    protected void afterViewsInflate(Dialog dialog) {
        super.afterViewsInflate(dialog);
        // initView runs before initButtons, and both search the content set in innerCreateDialog.
        // The layout must contain R.id.btn_positive and R.id.btn_negative, or setText is called on
        // a null view.
        initView(dialog);
        initButtons(dialog);
    }

    /**
     * Overridable. The default is a full-screen translucent dialog with no title bar.
     */
    protected Dialog createDialog() {
        return new Dialog(
                getFbActivity(),
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Dialog dialog);

    protected void initButtons(Dialog dialog) {
        TextView btnPositive = (TextView) dialog.findViewById(R.id.btn_positive);
        btnPositive.setText(getPositiveButtonLabel());

        TextView btnNegative = (TextView) dialog.findViewById(R.id.btn_negative);
        btnNegative.setText(getNegativeButtonLabel());

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClick();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClick();
            }
        });
    }

    protected String getPositiveButtonLabel() {
        return getString(R.string.ok);
    }

    protected String getNegativeButtonLabel() {
        return getString(R.string.cancel);
    }


    protected void onPositiveButtonClick() {
        dismiss();
    }

    protected void onNegativeButtonClick() {
        // Dismisses first, then calls the inherited onCancel() hook, so the hook runs after the
        // dialog closes.
        dismiss();
        onCancel();
    }

}
