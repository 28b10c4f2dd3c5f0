/*
 * Hosts the four lecture tabs (all, playing, not ready, finished) in a ViewPager with a
 * SmartTabLayout strip. After inflation it builds one FragmentPagerItems entry per tab, each
 * pairing a title resource with the fragment class to create. The order of the add calls sets both
 * the page order and the tab order. The pager adapter creates the tab fragments through the child
 * fragment manager, so they live inside this fragment.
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

public class MyLectureListFragment extends BaseFragment {

    private static final Object TAG = "MyLectureListFragment";

    @ViewId(R.id.tabs)
    private SmartTabLayout tabsView;
    @ViewId(R.id.viewPager)
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_lecture, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        L.d(TAG, "afterViewsInflate");
        FragmentPagerItems pages = FragmentPagerItems.with(getActivity())
                .add(R.string.lecture_status_all, MyLectureAllFragment.class)
                .add(R.string.lecture_status_playing, MyLecturePlayingFragment.class)
                .add(R.string.lecture_status_not_ready, MyLectureNotReadyFragment.class)
                .add(R.string.lecture_status_finished, MyLectureFinishedFragment.class)
                .create();
        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // Called after setAdapter, since the tab strip builds its tabs from the pager's adapter
        // titles.
        tabsView.setViewPager(viewPager);
    }
}
