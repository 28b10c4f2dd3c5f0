/*
 * Reads the current course id from the host activity's "course_id" intent extra, yielding 0 when
 * it is absent.
 */
package com.vallenix.android.uni.fragment.base;

/**
 * 包含课程信息的页面。
 */
public class BaseCourseFragment extends BaseFragment {

    /**
     * 获取当前页面相关课程标识
     * @return 课程信息
     */
    protected int getCourseId() {
        return getActivity().getIntent().getIntExtra("course_id", 0);
    }

}
