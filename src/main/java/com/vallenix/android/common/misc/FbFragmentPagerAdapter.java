/*
 * Finds the fragments FragmentPagerAdapter has already created by rebuilding the tag it gives each
 * page, so callers can reach the current or any page's fragment.
 */
package com.vallenix.android.common.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class FbFragmentPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager fm;

	public FbFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public Fragment getPage(ViewPager viewPager, int pos) {
		// Returns null for a page whose fragment has not been created.
		return fm.findFragmentByTag(getPageTag(viewPager, pos));
	}

	public Fragment getCurrentPage(ViewPager viewPager) {
		return getPage(viewPager, viewPager.getCurrentItem());
	}

	public static String getPageTag(ViewPager viewPager, int pos) {
		// For pager id 7 and position 2 this gives "android:switcher:7:2"; it matches only while
		// getItemId returns the position.
		return "android:switcher:" + viewPager.getId() + ":" + pos;
	}
}
