package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.truman.table.UserNameBean;

import java.util.List;

/**
 * One page of the names of the students of an episode, kept for offline replay.
 */
public class EpisodeUserNames extends BaseData {
    private List<UserNameBean> datas;

    public List<UserNameBean> getDatas() {
        return datas;
    }
}
