/*
 * Lists the user's messages with a GET on CourseSetUrl.userMessagesUrl(), and decodeJson turns
 * each JSON object of the returned array into a UserMessage. DeleteMessageApi sends its DELETE to
 * this same URL, so the two requests differ only by method and form.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.profile.UserMessage;

import org.json.JSONObject;

/**
 * The user's messages, newest first.
 * GET CourseSetUrl.userMessagesUrl() = /android/{prefix}/messages → JSON array of UserMessage.
 */
public class GetUserMessagesApi extends AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, UserMessage> {

	public GetUserMessagesApi() {
		super(CourseSetUrl.userMessagesUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected UserMessage decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, UserMessage.class);
	}

	@Override
	protected String apiName() {
		return GetUserMessagesApi.class.getSimpleName();
	}
}
