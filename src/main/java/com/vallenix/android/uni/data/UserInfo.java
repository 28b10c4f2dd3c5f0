/*
 * Holds a user's id, nickname and two school arrays, one per school level, and derives a display
 * school name from whichever array the current AppConfig level selects. hasSchool gates
 * getSchoolName, so both must choose arrays by the same rules.
 */
package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.data.profile.School;

public class UserInfo extends BaseData {
    private int userId;
    private String nickname;
    private School[] chuzhong;
    private School[] gaozhong;

    /**
     * The nickname starts as an empty string rather than null; both school arrays stay null until
     * set.
     */
    public UserInfo() {
        nickname = "";
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public School[] getChuzhong() {
        return chuzhong;
    }

    public void setChuzhong(School[] chuzhong) {
        this.chuzhong = chuzhong;
    }

    public School[] getGaozhong() {
        return gaozhong;
    }

    public void setGaozhong(School[] gaozhong) {
        this.gaozhong = gaozhong;
    }

    /**
     * Returns null unless hasSchool is true for the current level; the gaozhong array is used for
     * every level except chuzhong.
     */
    public String getSchoolName() {
        String s = null;
        if (hasSchool()) {
            School[] schools;
            if (AppConfig.getInstance().isChuzhong()) {
                schools = chuzhong;
            } else {
                schools = gaozhong;
            }
            // A single entry with id -1 gives null for chuzhong or gaozhong, but under gaokao the
            // entry's name is used even for id -1.
            if (schools.length == 1) {
                School aSchool = schools[0];
                if ((AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isChuzhong()) && aSchool.getId() == -1) {
                    s = null;
                } else {
                    s = aSchool.getName();
                }
            } else {
                // Two or more entries are guaranteed here; a negative last id shows the previous
                // entry's name inside 其他(...), so [{3,"A"},{-1,"B"}] gives "其他(A)".
                School last = schools[schools.length - 1];
                if (last.getId() < 0) {
                    School prev = schools[schools.length - 2];
                    s = String.format("其他(%s)", prev.getName());
                } else {
                    s = last.getName();
                }
            }
        }
        return s;
    }

    /**
     * Checks the array for the current level: chuzhong for a chuzhong app, gaozhong for gaozhong
     * or gaokao; any other level returns false, so getSchoolName returns null.
     */
    public boolean hasSchool() {
        if (AppConfig.getInstance().isChuzhong()) {
            return (chuzhong != null && chuzhong.length > 0);
        } else if (AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isGaokao()) {
            return (gaozhong != null && gaozhong.length > 0);
        }
        return false;
    }
}
