package com.vallenix.android.uni.fragment.base;

import com.vallenix.android.common.fragment.FbFragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends FbFragment {
}
