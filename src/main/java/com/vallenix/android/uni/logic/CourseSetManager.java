/*
 * Holds the list of course sets in memory and mirrors it as JSON in the PrefStore, while the
 * selected set is kept only as an id in the PrefStore. The singleton reads the stored JSON once,
 * when it is first created, and setCourseSets replaces the list and writes it back. Lookups
 * resolve the stored id against the in-memory list, with -1 meaning no set chosen.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.datasource.PrefStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CourseSetManager {
    private static volatile CourseSetManager instance = null;

    private List<CourseSet> courseSetList = new ArrayList<CourseSet>();

    /**
     * Double-checked locking on the volatile field, so threads that race on the first call share
     * one instance.
     */
    public static CourseSetManager getInstance() {
        if (instance == null) {
            synchronized (CourseSetManager.class) {
                if (instance == null) {
                    instance = new CourseSetManager();
                }
            }
        }
        return instance;
    }

    private CourseSetManager() {
        String courseSetStr = PrefStore.getInstance().getCourseSetList();
        courseSetList = decodeCourseSetList(courseSetStr);
    }

    // 保存课程套装
    public void setCourseSets(List<CourseSet> courseSetList) {
        // A null argument is stored as an empty list, so this path never leaves the list null.
        if (courseSetList == null) {
            courseSetList = new ArrayList<CourseSet>();
        }
        this.courseSetList = courseSetList;
        PrefStore.getInstance().setCourseSetList(encodeCourseSetList(courseSetList));
    }

    // 获取可用课程套装
    public List<CourseSet> getCourseSetList() {
        return this.courseSetList;
    }

    // 获取当前课程套装
    public CourseSet getCurrentCourseSet(boolean getDefault) {
        CourseSet courseSet = getCurrentCourseSet();
        if (courseSet == null && getDefault && !emptyCourseSetList()) {
            courseSet = courseSetList.get(0);
        }
        return courseSet;
    }

    /**
     * Linear scan by id; returns null for -1 or for an id missing from the list.
     */
    public CourseSet getCurrentCourseSet() {
        int currId = getCurrentCourseSetId();
        if (-1 != currId) {
            for (CourseSet courseSet : courseSetList) {
                if (currId == courseSet.getId()) {
                    return courseSet;
                }
            }
        }
        return null;
    }

    // 获取默认课程套装
    public CourseSet getDefaultCourseSet() {
        if (emptyCourseSetList()) {
            return null;
        }
        return courseSetList.get(0);
    }

    private boolean emptyCourseSetList() {
        return courseSetList == null || courseSetList.size() == 0;
    }

    // 获取当前课程套装的prefix
    public String getCurrentCourseSetPrefix() {
        // Empty string when no set is selected or the selected id is not in the list.
        CourseSet currCourseSet = getCurrentCourseSet();
        return currCourseSet == null ? "" : currCourseSet.getPrefix();
    }

    // 设置当前课程套装
    public void setCurrentCourseSetId(int id) {
        PrefStore.getInstance().setCurrentCourseSetId(id);
    }

    // 获取当前课程套装Id
    public int getCurrentCourseSetId() {
        return PrefStore.getInstance().getCurrentCourseSetId();
    }

    // 当前课程套装是否已经选择
    public boolean isCourseSetSelected() {
        return getCurrentCourseSetId() != -1;
    }

    private static String encodeCourseSetList(List<CourseSet> courseSetList) {
        if (courseSetList == null) {
            return "[]";
        } else {
            return JsonMapper.getSerializer().toJson(courseSetList);
        }
    }

    private static ArrayList<CourseSet> decodeCourseSetList(String json) {
        // A null or empty pref value yields an empty list. The TypeToken keeps the generic element
        // type, so Gson builds CourseSet objects.
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<CourseSet>();
        } else {
            return JsonMapper.getDeserializer().fromJson(json, new TypeToken<ArrayList<CourseSet>>() {
            }.getType());
        }
    }
}
