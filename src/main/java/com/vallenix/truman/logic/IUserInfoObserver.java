/*
 * A callback that receives each batch of user details fetched from the server.
 */
package com.vallenix.truman.logic;

import com.vallenix.truman.data.UserInfo;

import java.util.List;

public interface IUserInfoObserver {
    void onUserInfoUpdated(List<UserInfo> newUsers);
}
