/*
 * Broadcast intent that tags a dialog event with the dialog's fully qualified class name and the
 * hash code of the owning activity or fragment, both stored as extras on the wrapped intent. A
 * receiver calls match with itself and a dialog class. The result is true only when both the class
 * name and the hash agree, so a component ignores events meant for other components or other
 * dialog types.
 */
package com.vallenix.android.common.broadcast.intent;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbArgumentConst;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;

public class BaseDialogIntent extends BroadcastIntent {
    private static final String BUNDLE_DIALOG_CLASS = "BUNDLE_DIALOG_CLASS";

    public BaseDialogIntent(Intent intent) {
        super(intent);
    }

    /**
     * Subclasses use this to build an outgoing intent; the action tells apart events such as a
     * cancel and a button click.
     */
    protected <T extends FbDialogFragment> BaseDialogIntent(String action, int componentHash,
                                                            Class<T> dialogClass) {
        super(action);

        setDialogClass(dialogClass);
        setComponentHash(componentHash);
    }

    public <T extends FbDialogFragment> boolean match(FbActivity component, Class<T> clazz) {
        return innerMatch(component, clazz);
    }

    public <T extends FbDialogFragment> boolean match(Fragment fragment, Class<T> clazz) {
        return innerMatch(fragment, clazz);
    }

    private <T extends FbDialogFragment> boolean innerMatch(Object component, Class<T> clazz) {
        // An intent without the hash extra yields 0, which matches only a component whose hashCode
        // is 0.
        return isDialog(clazz) && component.hashCode() == getComponentHash();
    }

    private <T extends FbDialogFragment> boolean isDialog(Class<T> clazz) {
        return classToString(clazz).equals(getDialogClass());
    }

    private String getDialogClass() {
        return wrappedIntent.getStringExtra(BUNDLE_DIALOG_CLASS);
    }

    private <T extends FbDialogFragment> void setDialogClass(Class<T> clazz) {
        wrappedIntent.putExtra(BUNDLE_DIALOG_CLASS, classToString(clazz));
    }

    private void setComponentHash(int componentHash) {
        wrappedIntent.putExtra(FbArgumentConst.COMPONENT_HASH, componentHash);
    }

    private int getComponentHash() {
        return wrappedIntent.getIntExtra(FbArgumentConst.COMPONENT_HASH, 0);
    }


    /**
     * Uses the fully qualified name, so same-named dialog classes in different packages do not
     * match.
     */
    private <T extends FbDialogFragment> String classToString(Class<T> clazz) {
        return clazz.getName();
    }
}
