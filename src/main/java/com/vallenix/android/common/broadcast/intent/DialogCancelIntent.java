/*
 * Dialog broadcast with the DIALOG_CANCELED action, addressed by an owner hash and a dialog class.
 */
package com.vallenix.android.common.broadcast.intent;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.constant.FbBroadcastConst;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;

public class DialogCancelIntent extends BaseDialogIntent {


    public DialogCancelIntent(Intent intent) {
        super(intent);
    }

    /**
     * The activity and fragment constructors pass the component's hashCode, which is the same
     * value match compares receivers against.
     */
    public <T extends FbDialogFragment> DialogCancelIntent(FbActivity component, Class<T> dialogClass) {
        this(component.hashCode(), dialogClass);
    }

    public <T extends FbDialogFragment> DialogCancelIntent(Fragment fragment, Class<T> dialogClass) {
        this(fragment.hashCode(), dialogClass);
    }

    /**
     * Any int is accepted here, but it must equal the receiving component's hashCode for match to
     * succeed.
     */
    public <T extends FbDialogFragment> DialogCancelIntent(int componentHash, Class<T> dialogClass) {
        super(FbBroadcastConst.DIALOG_CANCELED, componentHash, dialogClass);
    }
}
