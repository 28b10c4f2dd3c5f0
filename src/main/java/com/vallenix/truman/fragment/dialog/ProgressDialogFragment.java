package com.vallenix.truman.fragment.dialog;

import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;

/**
 * Progress dialog of the lecture screens.
 */
public abstract class ProgressDialogFragment extends FbProgressDialogFragment {
}
