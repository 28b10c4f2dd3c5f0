/*
 * Shows the user's lectures in four swipeable tabs for all, playing, not ready and finished, each
 * backed by its own fragment class. onCreate builds the pager adapter from that tab list and binds
 * the tab strip to the pager, and an analytics event is sent each time the screen resumes.
 */
package com.vallenix.truman.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.truman.fragment.MyLectureAllFragment;
import com.vallenix.truman.fragment.MyLectureFinishedFragment;
import com.vallenix.truman.fragment.MyLectureNotReadyFragment;
import com.vallenix.truman.fragment.MyLecturePlayingFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.umeng.analytics.MobclickAgent;

public class MyLectureListActivity extends BaseActivity  {

    private static final Object TAG = "MyLectureListFragment";
    private static final String FRAGMENT_LOGOUT_TAG = "MyLectureListActivity.SettingsLogoutFragment";

    @ViewId(R.id.main_container)
    private ViewGroup mainContainer;

    @ViewId(R.id.logout_container)
    private ViewGroup logoutContainer;

    @ViewId(R.id.tabs)
    private SmartTabLayout tabsView;

    @ViewId(R.id.viewPager)
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter creates each tab's fragment from its class, and the order of the add calls
        // sets the tab order.
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(getActivity())
                .add(R.string.lecture_status_all, MyLectureAllFragment.class)
                .add(R.string.lecture_status_playing, MyLecturePlayingFragment.class)
                .add(R.string.lecture_status_not_ready, MyLectureNotReadyFragment.class)
                .add(R.string.lecture_status_finished, MyLectureFinishedFragment.class)
                .create());

        viewPager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's adapter, so this call comes after
        // setAdapter.
        tabsView.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sending the event in onResume counts every return to this screen, not only its first
        // creation.
        MobclickAgent.onEvent(this, "my_lecture");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_lecture;
    }

}
