/*
 * Keeps a fixed in-memory table of three courses keyed by id. The table is built once, when
 * getInstance first creates the singleton. getCourse looks up one course by id. getAll copies the
 * courses into an array in ascending id order, because a TreeMap iterates by key. CURR_COURSE
 * (100) is not one of the table's keys, and id2prefix returns the same prefix whatever id it is
 * given.
 */
package com.vallenix.truman.logic;

import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.uni.logic.BaseLogic;
import com.vallenix.truman.data.course.Course;

import java.util.TreeMap;

public class CourseLogic extends BaseLogic {
    public static final int CURR_COURSE = 100;

    public static final int COURSE_GWY = 1;
    public static final int COURSE_GAOKAO = 2;
    public static final int COURSE_SIKAO = 3;

    private static CourseLogic instance = null;
    private TreeMap<Integer, Course> courses = new TreeMap<Integer, Course>();

    private CourseLogic() {
        // TODO hard code
        Course gwy = new Course(COURSE_GWY, "gwy", "gwy");
        Course gaokao = new Course(COURSE_GAOKAO, "gaokao", "gaokao");
        Course sikao = new Course(COURSE_SIKAO, "sikao", "sikao");
        courses.put(COURSE_GWY, gwy);
        courses.put(COURSE_GAOKAO, gaokao);
        courses.put(COURSE_SIKAO, sikao);
    }

    public static CourseLogic getInstance() {
        if (instance == null) {
            synchronized (CourseLogic.class) {
                if (instance == null) {
                    instance = new CourseLogic();
                }
            }
        }
        return instance;
    }

    public synchronized Course getCourse(int courseId) {
        if (!courses.containsKey(courseId)) {
        }
        // Returns null for any id other than 1, 2 and 3; getCourse(CURR_COURSE), for example,
        // gives null.
        return courses.get(courseId);
    }

    public synchronized Course[] getAll() {
        Course[] all;
        if (CollectionUtils.isEmpty(courses) && CollectionUtils.isEmpty(courses)) {
            all = new Course[0];
        } else {
            // With the three entries this yields [gwy, gaokao, sikao] for ids 1, 2 and 3.
            all = new Course[courses.size()];
            int index = 0;
            for (Course c : courses.values()) {
                all[index++] = c;
            }
        }
        return all;
    }

    public String id2prefix(int id) {
        String prefix = "sydw";
        return prefix;
    }

}
