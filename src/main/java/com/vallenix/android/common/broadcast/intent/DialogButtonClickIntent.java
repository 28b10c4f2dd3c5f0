/*
 * Dialog broadcast sent on a button click and addressed to the dialog's owner through the owner's
 * component hash.
 */
package com.vallenix.android.common.broadcast.intent;

import android.content.Intent;

import com.vallenix.android.common.constant.FbBroadcastConst;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;

public class DialogButtonClickIntent extends BaseDialogIntent {

    public DialogButtonClickIntent(Intent intent) {
        super(intent);
    }

    /**
     * Takes the owner hash and the concrete class from the dialog itself, so match succeeds for
     * that owner with dialog.getClass().
     */
    public DialogButtonClickIntent(FbDialogFragment dialog) {
        super(FbBroadcastConst.DIALOG_BUTTON_CLICKED,
                dialog.getComponentHash(),
                dialog.getClass());
    }

}
