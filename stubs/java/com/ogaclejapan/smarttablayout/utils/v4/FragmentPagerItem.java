/*
 * Replacement for SmartTabLayout's utils-v4 (not served for this support-v4): one page of a
 * FragmentPagerItems list, a tab title and the support-v4 Fragment class shown under it.
 */
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

public class FragmentPagerItem {

    private final CharSequence title;
    private final Class<? extends Fragment> fragmentClass;

    FragmentPagerItem(CharSequence title, Class<? extends Fragment> fragmentClass) {
        this.title = title;
        this.fragmentClass = fragmentClass;
    }

    CharSequence getTitle() {
        return title;
    }

    Fragment instantiate(Context context) {
        return Fragment.instantiate(context, fragmentClass.getName());
    }
}
