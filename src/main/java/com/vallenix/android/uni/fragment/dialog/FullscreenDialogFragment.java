/*
 * Empty subclass that exposes FbFullscreenDialogFragment unchanged in this package.
 */
package com.vallenix.android.uni.fragment.dialog;

import com.vallenix.android.common.fragment.dialog.FbFullscreenDialogFragment;

public class FullscreenDialogFragment extends FbFullscreenDialogFragment {
}
