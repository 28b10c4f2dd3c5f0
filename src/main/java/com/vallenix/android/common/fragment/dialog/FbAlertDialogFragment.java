/*
 * Builds an AlertDialog from overridable hooks for title, message and button labels, and omits any
 * part whose hook returns null. By default it has OK and Cancel buttons with no title or message.
 * A positive click dismisses the dialog and synchronously broadcasts a DialogButtonClickIntent. A
 * negative click dismisses it and runs onCancel, which broadcasts a cancel intent.
 */
package com.vallenix.android.common.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vallenix.android.common.R;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.delegate.context.FbDialogFragmentDelegate;

public abstract class FbAlertDialogFragment extends FbDialogFragment {

    @Override
    public Dialog innerCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getFbActivity());
        String title = getTitle();
        String msg = getMessage();
        String positiveButtonLabel = getPositiveButtonLabel();
        String negativeButtonLabel = getNegativeButtonLabel();

        // A null hook result leaves that part out. Returning null from a label hook removes the
        // button entirely.
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (positiveButtonLabel != null) {
            builder.setPositiveButton(positiveButtonLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onPositiveButtonClick();
                        }
                    });
        }
        if (negativeButtonLabel != null) {
            builder.setNegativeButton(negativeButtonLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onNegativeButtonClick();
                        }
                    });
        }
        return builder.create();
    }

    protected String getTitle() {
        return null;
    }

    protected String getMessage() {
        return null;
    }

    protected String getPositiveButtonLabel() {
        return getString(R.string.ok);
    }

    protected String getNegativeButtonLabel() {
        return getString(R.string.cancel);
    }

    protected void onPositiveButtonClick() {
        dismiss();
        // The intent carries this dialog's arguments, including its component hash, so receivers
        // can tell which dialog was confirmed.
        DialogButtonClickIntent intent = new DialogButtonClickIntent(this);
        intent.putArguments(getArguments());
        mContextDelegate.sendLocalBroadcastSync(intent);
    }

    protected void onNegativeButtonClick() {
        dismiss();
        // Cancel reuses the base onCancel, so a negative click broadcasts the same
        // DialogCancelIntent as a back-key cancel.
        onCancel();
    }

    @Override
    protected FbDialogFragmentDelegate onCreateDelegate() {
        return new FbDialogFragmentDelegate(this);
    }
}
