/*
 * Extends Course with a description, an array of exercise modules, a Properties object, a hidden
 * flag and an image id. CourseConfig.buildConfig reads its id, name, modules, description and
 * hidden flag to build a parcelable summary.
 */
package com.vallenix.android.uni.data.course;

import java.util.Properties;

public class CourseWithConfig extends Course {
    private String desc;
    /**
     * Kept as the caller's array, not a copy; buildConfig iterates it and needs it to be non-null.
     */
    private ExerciseModule[] modules;
    private Properties properties;
    private boolean hidden;
    private String imageId;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ExerciseModule[] getModules() {
        return modules;
    }

    public void setModules(ExerciseModule[] modules) {
        this.modules = modules;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

}
