/*
 * Hosts the two download lists as swipeable tabs, finished downloads first and active ones second.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class DownloadLecturesFragment extends BaseFragment {
	private static final String TAG = "DownloadLecturesFragment";

	@ViewId(R.id.tabs)
	private SmartTabLayout tabsView;

	@ViewId(R.id.viewPager)
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View innerCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_download, container, false);
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		L.d(TAG, "afterViewsInflate");
		// The child fragment manager ties the tab fragments' lifetimes to this fragment rather
		// than to the activity.
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getChildFragmentManager(),
				FragmentPagerItems
						.with(getActivity())
						.add(R.string.download_tab_end, DownloadEndFragment.class)
						.add(R.string.download_tab_active, DownloadActiveFragment.class)
						.create());

		viewPager.setAdapter(adapter);
		// Bound after the pager gets its adapter, so the strip can build one tab per page.
		tabsView.setViewPager(viewPager);
	}

}
