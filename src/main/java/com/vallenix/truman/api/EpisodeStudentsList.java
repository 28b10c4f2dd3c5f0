/*
 * Fetches a slice of the nicknames of students attending an episode. The episode id, start and
 * length are all encoded by TrumanUrl.episodeStudentInfos, so only the shared empty form is sent.
 * The JSON reply is mapped onto one EpisodeUserNames object.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.EpisodeUserNames;

import org.json.JSONObject;

/**
 * 获取听课学员昵称列表
 */
public class EpisodeStudentsList extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, EpisodeUserNames> {

    public EpisodeStudentsList(int episodeId, int start, int len) {
        super(TrumanUrl.episodeStudentInfos(episodeId, start, len), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected EpisodeUserNames decodeJson(JSONObject json) throws DecodeResponseException {
        // The whole reply object is mapped in one call onto EpisodeUserNames.
        return JsonMapper.parseJsonObject(json, EpisodeUserNames.class);
    }

    @Override
    protected String apiName() {
        return EpisodeStudentsList.class.getName();
    }
}
