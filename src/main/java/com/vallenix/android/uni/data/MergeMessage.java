/*
 * Bundles a list of notifications, an unread message count and a list of inviter ids into one
 * object that is read only through getters.
 */
package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.uni.data.protal.Notification;

import java.util.List;

public class MergeMessage extends BaseData {
    private List<Notification> notifications;
    /**
     * An Integer, not an int, so an absent count stays null, and unboxing it without a check
     * throws.
     */
    private Integer unreadMessageNum;
    private List<Integer> inviterIds;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public Integer getUnreadMessageNum() {
        return unreadMessageNum;
    }

    public List<Integer> getInviterIds() {
        return inviterIds;
    }
}
