/*
 * Fetches the attendee list of one episode from TrumanUrl.episodeUserInfos, keyed only by the
 * episode id in the URL, and maps the whole JSON reply onto EpisodeUserInfos. Unlike
 * EpisodeStudentsList, it sends no start or length.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.EpisodeUserInfos;

import org.json.JSONObject;

/**
 * 获取听课学员列表
 */
public class EpisodeUserList extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, EpisodeUserInfos> {

    public EpisodeUserList(int episodeId) {
        super(TrumanUrl.episodeUserInfos(episodeId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected EpisodeUserInfos decodeJson(JSONObject json) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(json, EpisodeUserInfos.class);
    }

    @Override
    protected String apiName() {
        return EpisodeUserList.class.getName();
    }
}
