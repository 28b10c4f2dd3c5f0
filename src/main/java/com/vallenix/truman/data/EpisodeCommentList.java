package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

import java.util.List;

/**
 * One page of the comments of an episode.
 */
public class EpisodeCommentList extends BaseData {
    private List<EpisodeComment> list;
    private PageInfo pageInfo;

    public List<EpisodeComment> getList() {
        return list;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
