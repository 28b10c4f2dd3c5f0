package com.vallenix.android.uni.delegate.context;

import android.os.Bundle;

import com.vallenix.android.uni.activity.portal.HomeActivity;
import com.vallenix.android.uni.fragment.dialog.ForceUpdateDialogFragment;
import com.vallenix.android.uni.fragment.dialog.RateDialogFragment;
import com.vallenix.android.uni.logic.CourseManager;

/**
 * Delegate of the home screen: owns its CourseManager, which keeps the current course across
 * recreation and reports each loaded course list to the screen.
 */
public class HomeActivityDelegate extends UniActivityDelegate {
    private CourseManager courseManager;

    public HomeActivityDelegate(HomeActivity activity) {
        super(activity);
        courseManager = new CourseManager(this, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseManager.readCourse(savedInstanceState);
        courseManager.loadCourseIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        courseManager.writeCourse(outState);
    }

    public CourseManager getCourseManager() {
        return courseManager;
    }

    /**
     * The running version is no longer supported: asks the user to update.
     */
    public void forceUpdate() {
        showDialog(ForceUpdateDialogFragment.class);
    }

    /**
     * Opens the vendor's store directly when it is installed, otherwise the list of stores.
     */
    public void showRateDialog() {
        if (!RateDialogFragment.goRateIfVendorMatch(getActivity())) {
            showDialog(RateDialogFragment.class);
        }
    }
}
