/*
 * Resolves user ids to user details. It looks first in an in-memory map, then in a local ORMLite
 * table, and if both miss it queues the id for a network fetch, so a first lookup can return null.
 * A Runnable re-posts itself on a Handler every 3 seconds and sends all queued ids in one
 * GetUserInfoListApi call. On success, each result is stored in the map and the table and removed
 * from the queue, and the whole batch is then passed to every registered observer. getUserName
 * falls back to the id's decimal text while a user is unresolved.
 */
package com.vallenix.truman.logic;

import android.os.Handler;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.logic.BaseLogic;
import com.vallenix.truman.api.GetUserInfoListApi;
import com.vallenix.truman.data.UserInfo;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.table.UserNameBean;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserInfoLogic extends BaseLogic {
    private static volatile UserInfoLogic me;
    /**
     * When a batch would push the map past MAX_ENTERIES, it is cleared entirely rather than
     * trimmed.
     */
    private HashMap<Integer, UserInfo> userInfoCache; // server

    private final int MAX_ENTERIES = 100;
    /**
     * Ids waiting for the next network batch; getUserInfo never adds an id that is already here.
     */
    private List<Integer> pendingUserList;
    private RuntimeExceptionDao<UserNameBean, Integer> userInfoDao; // local

    private Set<IUserInfoObserver> observers;

    private UserInfoLogic() {
        userInfoCache = new HashMap<Integer, UserInfo>();
        pendingUserList = new ArrayList<Integer>();
        observers = new HashSet<IUserInfoObserver>();
        // Handler() binds to the calling thread's Looper, so getInstance must first be called on a
        // thread that has one. The first run finds the queue empty and returns, so userInfoDao is
        // assigned before any response can use it.
        userInfoChecker.run();
        userInfoDao = DbHelper.createDao(UserNameBean.class);
    }

    public static UserInfoLogic getInstance() {
        if (me == null) {
            synchronized (UserInfoLogic.class) {
                if (me == null) {
                    me = new UserInfoLogic();
                }
            }
        }
        return me;
    }

    public void registerObserver(IUserInfoObserver observer) {
        observers.add(observer);
    }

    public void deRegisterObserver(IUserInfoObserver observer) {
        observers.remove(observer);
    }

    public UserInfo getUserInfo(int id) {
        // first from memory
        UserInfo info = userInfoCache.get(id);
        if (info == null) {

            // or, second from sqllite
            UserNameBean result = userInfoDao.queryForId(id);
            if (result != null) {
                info = new UserInfo(result.getId(), result.getNickname());
            }
        }

        if (info == null) {
            boolean isInQ = false;
            int id_;
            for(int iter = 0; iter < pendingUserList.size(); iter++){
                id_ = pendingUserList.get(iter);
                if(id_ == id){
                    isInQ = true;
                }
            }
            
            // or, third from network when it is connect
            if (!isInQ && DeviceConfig.getInstance().isNetworkAvailable()) {
                pendingUserList.add(id);
            }
        }
        return info;
    }

    public String getUserName(int id) {
        UserInfo info = getUserInfo(id);
        String name = null;
        if (info == null) {
            // For example, an unresolved id 42 is shown as "42".
            name = String.valueOf(id);
        } else {
            name = info.getName();
        }
        return name;
    }
    
    Runnable userInfoChecker = new Runnable() {
        @Override
        public void run() {
            refreshUserInfo();
            // Posting itself again after each run keeps the check going every 3 seconds.
            refreshUserInfoHandler.postDelayed(userInfoChecker, 1000 * 3);
        }
    };    
    
    private Handler refreshUserInfoHandler = new Handler();
    private void refreshUserInfo() {
        if (pendingUserList.isEmpty()) {
            return;
        }
        if (!DeviceConfig.getInstance().isNetworkAvailable()) {
            // The queue is dropped offline rather than kept, so those ids come back only through
            // later getUserInfo calls.
            pendingUserList.clear();
            return;
        }

        // Ids are copied to an array, but they stay in the queue until a response returns them. An
        // id the server leaves out is sent again on the next tick.
        int[] ids = new int[pendingUserList.size()];
        for (int i = 0; i < pendingUserList.size(); i++) {
            ids[i] = pendingUserList.get(i);
        }

        new GetUserInfoListApi(ids) {
            @Override
            protected void onSuccess(List<UserInfo> userInfos) {
                // For example, 95 cached plus 10 fetched is more than 100, so all 95 are dropped
                // before the new 10 are stored.
                if (userInfoCache.size() + userInfos.size() > MAX_ENTERIES) {
                    userInfoCache.clear();
                }
                for (int i = 0; i < userInfos.size(); i++) {
                    UserInfo userInfo = userInfos.get(i);
                    int id = userInfo.getId();
                    int id_;
                    for(int iter = 0; iter < pendingUserList.size(); iter++){
                        id_ = pendingUserList.get(iter);
                        if(id_ == id){
                            pendingUserList.remove(iter);
                            break;
                        }
                    }                    
                    
                    userInfoCache.put(id, userInfo);
                    
                    // local db
                    userInfoDao.createOrUpdate(
                            new UserNameBean(userInfo.getId(), userInfo.getNickname()));
                    
                }
                // Observers are told only after the map and table are updated, so a lookup made
                // from the callback is served from memory.
                for (IUserInfoObserver item : observers) {
                    item.onUserInfoUpdated(userInfos);
                }
            }

        }.call(UniRuntime.getInstance().getCurrentActivity());

    }

}
