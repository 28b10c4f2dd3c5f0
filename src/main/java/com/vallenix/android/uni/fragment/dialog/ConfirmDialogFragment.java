/*
 * Alert dialog variant whose negative button label is null.
 */
package com.vallenix.android.uni.fragment.dialog;

public class ConfirmDialogFragment extends AlertDialogFragment {
    @Override
    protected String getNegativeButtonLabel() {
        return null;
    }
}
