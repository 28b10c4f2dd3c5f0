/*
 * Deletes a batch of the user's messages in one DELETE request, sending their ids as a single
 * comma-joined parameter, and ignores the response body.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsDeleteApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.uni.constant.CourseSetUrl;

import org.apache.http.HttpResponse;

/**
 * Deletes messages of the user.
 * DELETE CourseSetUrl.userMessagesUrl() = /android/{prefix}/messages ids=1,2,3 → 200.
 */
public class DeleteMessageApi extends AbsDeleteApi<DeleteMessageApi.DeleteMessageForm, Void> {

	public DeleteMessageApi(int[] messageIds) {
		super(CourseSetUrl.userMessagesUrl(), new DeleteMessageForm(messageIds));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected String apiName() {
		return DeleteMessageApi.class.getSimpleName();
	}

	protected static class DeleteMessageForm extends BaseForm {
		private static final String PARAM_IDS = "ids";

		public DeleteMessageForm(int[] messageIds) {
			// For messageIds {1, 2, 3} this adds ids=1,2,3. The ids keep the array's order, and
			// duplicates are not removed here.
			addParam(PARAM_IDS, CollectionUtils.join(messageIds, ","));
		}
	}
}
