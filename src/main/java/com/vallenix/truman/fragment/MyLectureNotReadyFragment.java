/*
 * Not-started lectures tab. It sets mStatus to 2 after super.onCreate, so the load in onStart uses
 * it, and it sends an analytics event on each start.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;

import com.vallenix.android.uni.R;
import com.umeng.analytics.MobclickAgent;

public class MyLectureNotReadyFragment extends MyLectureCategoryFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = 2;
    }

    @Override
    public void onStart() {
        super.onStart();
        MobclickAgent.onEvent(getActivity(), "my_lecture_not_started");
    }

    @Override
    protected int getEmptyTip() {
        return R.string.my_lecture_not_play_empty_tip;
    }
}
