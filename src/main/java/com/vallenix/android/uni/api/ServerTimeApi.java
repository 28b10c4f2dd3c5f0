/*
 * Reads the server clock as a plain-text number rather than JSON, so decodeResponse parses the raw
 * body itself.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * The server clock.
 * GET ApeUrl.serverTimeUrl() = /android/time → plain text, milliseconds since the epoch.
 */
public class ServerTimeApi extends AbsGetApi<FbEmptyConst.EMPTY_FORM, Long> {

	public ServerTimeApi() {
		super(ApeUrl.serverTimeUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected Long decodeResponse(HttpResponse response) throws DecodeResponseException {
		// trim removes surrounding whitespace or a trailing newline, which Long.valueOf would
		// reject.
		String text = HttpUtils.responseToString(response).trim();
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			// Text such as "abc", or an empty body, is reported as a decode failure instead of an
			// unchecked NumberFormatException.
			throw new DecodeResponseException(e);
		}
	}

	@Override
	protected String apiName() {
		return ServerTimeApi.class.getSimpleName();
	}
}
