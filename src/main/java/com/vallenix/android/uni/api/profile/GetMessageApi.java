package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.profile.Message;

import org.json.JSONObject;

/**
 * The content of one message of the user; reading it marks it read.
 * GET CourseSetUrl.getMessageUrl(coursePrefix, messageId) = /android/{coursePrefix}/messages/{messageId} → JSON array of Message (the message first).
 */
public class GetMessageApi extends AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, Message> {

	public GetMessageApi(int messageId, String coursePrefix) {
		super(CourseSetUrl.getMessageUrl(coursePrefix, messageId), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected Message decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Message.class);
	}

	@Override
	protected String apiName() {
		return GetMessageApi.class.getSimpleName();
	}
}
