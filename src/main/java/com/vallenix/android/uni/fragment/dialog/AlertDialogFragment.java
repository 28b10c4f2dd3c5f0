package com.vallenix.android.uni.fragment.dialog;

import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;

/**
 * Base of the app's alert dialogs.
 */
public abstract class AlertDialogFragment extends FbAlertDialogFragment {
}
