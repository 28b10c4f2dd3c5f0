package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

import java.util.List;

/**
 * The users of an episode.
 */
public class EpisodeUserInfos extends BaseData {
    private List<UserInfo> datas;
}
