/*
 * Extends the base alert dialog with a masked password field under its message and passes the
 * typed text on when the clear button is pressed.
 */
package com.vallenix.android.uni.ui.sikao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;

/**
 * Asks for the account password before all exercise records are cleared. The typed password goes
 * back in the "password" argument of the button click broadcast.
 */
public class ClearDataConfirmDialog extends AlertDialogFragment {

    private EditText passwordView;

    @Override
    public Dialog innerCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.innerCreateDialog(savedInstanceState);
        passwordView = new EditText(getFbActivity());
        // The password variation masks the characters as they are typed.
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setHint("请输入密码");
        dialog.setView(passwordView);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return "清空数据";
    }

    @Override
    protected String getMessage() {
        return "清空后做题记录将无法恢复，请输入密码确认";
    }

    @Override
    protected String getPositiveButtonLabel() {
        return "清空";
    }

    @Override
    protected void onPositiveButtonClick() {
        // This must come before the super call, which sends the click; an empty field is passed on
        // as an empty string.
        getArguments().putString("password", passwordView.getText().toString());
        super.onPositiveButtonClick();
    }
}
