/*
 * The course id goes into the path and the card's token into the form. A successful call yields
 * null, and the api reports itself under its simple class name.
 */
package com.vallenix.android.uni.lotterycard;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * POSTs the token of a lottery card the user gives up. The reply body is not read.
 */
public class LotteryGiveupApi extends AbsPostApi<LotteryGiveupApi.GiveupForm, Void> {

	public LotteryGiveupApi(int courseId, String token) {
		super(ApeUrl.getPrefix() + "/courses/" + courseId + "/lottery-cards/giveup", new GiveupForm(token));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected String apiName() {
		return LotteryGiveupApi.class.getSimpleName();
	}

	public static class GiveupForm extends BaseForm {
		/**
		 * The name of the form parameter that carries the card's token.
		 */
		private static final String PARAM_TOKEN = "token";

		public GiveupForm(String token) {
			addParam(PARAM_TOKEN, token);
		}
	}
}
