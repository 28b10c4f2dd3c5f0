package com.vallenix.android.uni.fragment.dialog;

import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;

/**
 * Base of the app's progress dialogs.
 */
public abstract class ProgressDialogFragment extends FbProgressDialogFragment {
}
