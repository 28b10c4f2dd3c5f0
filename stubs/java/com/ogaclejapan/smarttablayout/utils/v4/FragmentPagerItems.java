/*
 * Replacement for SmartTabLayout's utils-v4 (not served for this support-v4): the ordered pages
 * of a FragmentPagerItemAdapter, built with with(context).add(titleRes, fragmentClass)...create().
 */
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {

    private final Context context;

    private FragmentPagerItems(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    public static Creator with(Context context) {
        return new Creator(context);
    }

    public static class Creator {

        private final FragmentPagerItems items;

        private Creator(Context context) {
            items = new FragmentPagerItems(context);
        }

        public Creator add(int titleRes, Class<? extends Fragment> fragmentClass) {
            // Items carry no argument Bundle here, so created fragments get null arguments, unlike
            // the library, which passes each fragment a Bundle holding its position.
            items.add(new FragmentPagerItem(items.getContext().getString(titleRes), fragmentClass));
            return this;
        }

        public FragmentPagerItems create() {
            return items;
        }
    }
}
