package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.Phase;

import org.json.JSONObject;

/**
 * The learning phases (chuzhong, gaozhong, gaokao) with the user's active and last flags.
 * GET ApeUrl.learningPhasesUrl() = /android/users/phases → JSON array of Phase.
 */
public class GetLearningPhaseApi extends AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, Phase> {

	public GetLearningPhaseApi() {
		super(ApeUrl.learningPhasesUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected Phase decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Phase.class);
	}

	@Override
	protected String apiName() {
		return GetLearningPhaseApi.class.getSimpleName();
	}
}
