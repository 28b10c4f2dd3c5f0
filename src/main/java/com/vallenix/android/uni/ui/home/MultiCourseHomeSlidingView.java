package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.course.CourseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu of the home screen for a course set with several courses: the menu entries and the
 * list of courses. A tap on a course selects it and tells the delegate; the home screen reads
 * getSelected when the menu has closed.
 */
public class MultiCourseHomeSlidingView extends HomeSlidingView {

    public interface MultiCourseSlidingViewDelegate extends SlidingViewDelegate {
        void onCourseSelected(boolean byUser);
    }

    @ViewId(R.id.course_list)
    private ListView courseListView;

    private ArrayAdapter<String> courseAdapter;
    private int selected;

    public MultiCourseHomeSlidingView(Context context, MultiCourseSlidingViewDelegate delegate) {
        super(context, delegate);
        courseAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,
                new ArrayList<String>());
        courseListView.setAdapter(courseAdapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                ((MultiCourseSlidingViewDelegate) MultiCourseHomeSlidingView.this.delegate).onCourseSelected(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_multi_course_home_sliding;
    }

    public void renderCourseList(List<CourseConfig> courses) {
        courseAdapter.clear();
        for (CourseConfig course : courses) {
            courseAdapter.add(course.getName());
        }
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the course at this list position as selected, without telling the delegate.
     */
    public void renderCourseList(int selectedIndex) {
        selected = selectedIndex;
        courseListView.setItemChecked(selectedIndex, true);
    }

    public int getSelected() {
        return selected;
    }
}
