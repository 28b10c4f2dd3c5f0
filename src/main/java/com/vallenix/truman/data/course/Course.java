package com.vallenix.truman.data.course;

/**
 * A course: its id, the prefix of its URLs and its name.
 */
public class Course {
    private final int id;
    private final String prefix;
    private final String name;

    public Course(int id, String prefix, String name) {
        this.id = id;
        this.prefix = prefix;
        this.name = name;
    }
}
