/*
 * Fetches the assistant ids of one live episode as a list of integers from TrumanUrl.assistantUrl,
 * sending the shared empty form; decoding is left to AbsGetIntArrayApi.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetIntArrayApi;
import com.vallenix.truman.constant.TrumanUrl;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 获取某一直播课的 assistant 信息,返回 id list
 */
public class EpisodeAssistantApi extends AbsGetIntArrayApi<FbEmptyConst.EMPTY_FORM>{
	/**
	 * Protected, so only subclasses or code in this package can create the request.
	 */
	protected EpisodeAssistantApi(int episodeId) {
		super(TrumanUrl.assistantUrl(episodeId), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}
	
	@Override
	protected List<Integer> decodeResponse(HttpResponse response)
			throws DecodeResponseException {
		return super.decodeResponse(response);
	}
	@Override
	protected String apiName() {
		return EpisodeAssistantApi.class.getName();
	}
}
