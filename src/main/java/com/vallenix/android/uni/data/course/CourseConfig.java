/*
 * Condenses a CourseWithConfig into a small parcelable summary: id, name, one flag per recognised
 * exercise module type, a description and a hidden flag. Apart from unparceling, buildConfig is
 * the only code that sets the four module flags, while the hidden flag can also be changed later
 * through setHidden. writeToParcel and the Parcel constructor write and read the eight fields in
 * one fixed order, and CREATOR uses that constructor when Android rebuilds the object.
 */
package com.vallenix.android.uni.data.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

public class CourseConfig extends BaseData implements Parcelable {

    private int id;
    private String name;
    private boolean hasSmart;
    private boolean hasGiant;
    private boolean hasQuick;
    private boolean hasSprint;
    private String desc;
    private boolean hidden;

    public CourseConfig() {
    }

    /**
     * Leaves all four module flags and hidden false and desc null; buildConfig fills them in
     * afterwards.
     */
    public CourseConfig(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean hasSmart() {
        return hasSmart;
    }

    public boolean hasGiant() {
        return hasGiant;
    }

    public boolean hasQuick() {
        return hasQuick;
    }

    public boolean hasSprint() {
        return hasSprint;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Matches each module's type string exactly and case-sensitively, and ignores types it does
     * not know; a repeated type just sets the same flag again. For modules of types "smart" and
     * "instant", hasSmart and hasQuick become true while hasGiant and hasSprint stay false. The
     * modules array and each type must be non-null, because the loop and equals would otherwise
     * throw NullPointerException; an empty array leaves all four flags false.
     */
    public static CourseConfig buildConfig(CourseWithConfig course) {
        ExerciseModule[] modules = course.getModules();
        CourseConfig courseConfig = new CourseConfig(course.getId(), course.getName());
        for (ExerciseModule module : modules) {
            if (module.getType().equals("smart")) {
                courseConfig.hasSmart = true;
            } else if (module.getType().equals("instant")) {
                // The "instant" module type is recorded as hasQuick, not under a field of the same
                // name.
                courseConfig.hasQuick = true;
            } else if (module.getType().equals("giant")) {
                courseConfig.hasGiant = true;
            } else if (module.getType().equals("sprint")) {
                courseConfig.hasSprint = true;
            }
        }
        courseConfig.desc = course.getDesc();

        courseConfig.hidden = course.getHidden();

        return courseConfig;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must stay identical to the Parcel constructor, since Parcel values
        // carry no names; each boolean travels as one byte, 1 or 0.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeByte(hasSmart ? (byte) 1 : (byte) 0);
        dest.writeByte(hasGiant ? (byte) 1 : (byte) 0);
        dest.writeByte(hasQuick ? (byte) 1 : (byte) 0);
        dest.writeByte(hasSprint ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; any nonzero byte becomes true.
     */
    protected CourseConfig(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.hasSmart = in.readByte() != 0;
        this.hasGiant = in.readByte() != 0;
        this.hasQuick = in.readByte() != 0;
        this.hasSprint = in.readByte() != 0;
        this.desc = in.readString();
        this.hidden = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CourseConfig> CREATOR = new Parcelable.Creator<CourseConfig>() {
        public CourseConfig createFromParcel(Parcel source) {
            return new CourseConfig(source);
        }

        public CourseConfig[] newArray(int size) {
            return new CourseConfig[size];
        }
    };
}
