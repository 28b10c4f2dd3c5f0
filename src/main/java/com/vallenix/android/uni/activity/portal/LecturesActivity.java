/*
 * Two-tab lecture screen that swaps the lectureContainer between a fragment listing all lectures
 * and one listing the user's own. Each tab selection logs an analytics event through
 * MobclickAgent, marks its button as selected and clears the other, and then replaces the
 * container's fragment. Fragment instances are created on first use and reused on later switches,
 * and the screen opens on the all-lectures tab.
 */
package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.truman.fragment.LectureAllFragment;
import com.vallenix.truman.fragment.MyLectureAllFragment;
import com.umeng.analytics.MobclickAgent;

public class LecturesActivity extends BaseActivity {

    /**
     * The fragment tags are the fragment class names.
     */
    private static final String FRAGMENT_TAG_TAB_ALL = LectureAllFragment.class.getName();
    private static final String FRAGMENT_TAG_TAB_MINE = MyLectureAllFragment.class.getName();
    Button lectureTabAll;
    Button lectureTabMine;
    LinearLayout lectureContainer;

    /**
     * Created lazily and kept, so switching back to a tab reuses the same fragment instance.
     */
    LectureAllFragment lectureAllFragment;
    MyLectureAllFragment myLectureAllFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lectures;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();

        // Runs after initView and initEvent because selectTabAll uses the tab buttons.
        selectTabAll();
    }

    private void initView() {
        lectureTabAll = (Button) findViewById(R.id.lectureTabAll);
        lectureTabMine = (Button) findViewById(R.id.lectureTabMine);
        lectureContainer = (LinearLayout) findViewById(R.id.lectureContainer);
    }

    private void initEvent() {
        lectureTabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabAll();
            }
        });

        lectureTabMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabMine();
            }
        });
    }

    private void selectTabAll() {
        // The event is logged on every selection, including the initial one from onCreate.
        MobclickAgent.onEvent(getBaseContext(), "lecture_all");

        // The two selected flags are always set opposite to each other.
        lectureTabAll.setSelected(true);
        lectureTabMine.setSelected(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (lectureAllFragment == null) {
            lectureAllFragment = new LectureAllFragment();
        }
        ft.replace(R.id.lectureContainer, lectureAllFragment, FRAGMENT_TAG_TAB_ALL);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of that change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void selectTabMine() {
        MobclickAgent.onEvent(getBaseContext(), "lecture_mine");

        lectureTabMine.setSelected(true);
        lectureTabAll.setSelected(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (myLectureAllFragment == null) {
            myLectureAllFragment = new MyLectureAllFragment();
        }
        ft.replace(R.id.lectureContainer, myLectureAllFragment, FRAGMENT_TAG_TAB_MINE);
        ft.commitAllowingStateLoss();
    }
}
