/*
 * Builds requests for share content through static factories. Each factory fills a form with a
 * type and one id, and picks the course share-info address or the lottery one. All variants decode
 * the same ShareInfo JSON.
 */
package com.vallenix.android.uni.api.addon;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.ShareInfo;

import org.json.JSONObject;

/**
 * What to share (text, links, sharedId of the image).
 * GET CourseUrl.getShareInfoUrl(courseId) = /android/courses/{courseId}/share-info type=ShareInfo type [id] → ShareInfo JSON;
 * GET ApeUrl.getLotteryShareInfoUrl() = /android/lottery/share-info type=lottery card type, awardId → ShareInfo JSON.
 */
public class GetShareInfoApi extends AbsGetJsonApi<BaseForm, ShareInfo> {
	/**
	 * Query parameter names shared by the factories.
	 */
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_ID = "id";
	private static final String PARAM_AWARD_ID = "awardId";

	/**
	 * Private, so requests come only from the factories, each pairing an address with its form.
	 */
	private GetShareInfoApi(String url, BaseForm form) {
		super(url, form);
	}

	/**
	 * A user report needs only the type and no id.
	 */
	public static GetShareInfoApi newGetUserReportShareInfoApi(int courseId) {
		BaseForm form = new BaseForm();
		form.addParam(PARAM_TYPE, ShareInfo.USER_REPORT);
		return new GetShareInfoApi(CourseUrl.getShareInfoUrl(courseId), form);
	}

	/**
	 * A question share sends the question id as "id".
	 */
	public static GetShareInfoApi newGetQuestionShareInfoApi(int courseId, int questionId) {
		BaseForm form = new BaseForm();
		form.addParam(PARAM_TYPE, ShareInfo.QUESTION);
		form.addParam(PARAM_ID, questionId);
		return new GetShareInfoApi(CourseUrl.getShareInfoUrl(courseId), form);
	}

	/**
	 * reportType is ShareInfo.QUICK_REPORT or ShareInfo.PAPER_REPORT.
	 */
	public static GetShareInfoApi newGetExerciseReportShareInfoApi(int courseId, int reportType, int exerciseId) {
		BaseForm form = new BaseForm();
		// The caller's reportType is sent unchanged and is not checked here.
		form.addParam(PARAM_TYPE, reportType);
		form.addParam(PARAM_ID, exerciseId);
		return new GetShareInfoApi(CourseUrl.getShareInfoUrl(courseId), form);
	}

	/**
	 * Uses the lottery address and sends "awardId" instead of "id"; the card type goes in "type".
	 */
	public static GetShareInfoApi newGetLotteryShareInfoApi(int lotteryCardType, int awardId) {
		BaseForm form = new BaseForm();
		form.addParam(PARAM_TYPE, lotteryCardType);
		form.addParam(PARAM_AWARD_ID, awardId);
		return new GetShareInfoApi(ApeUrl.getLotteryShareInfoUrl(), form);
	}

	@Override
	protected ShareInfo decodeJson(JSONObject json) throws DecodeResponseException {
		// Every variant decodes to the same class.
		return JsonMapper.parseJsonObject(json, ShareInfo.class);
	}

	@Override
	protected String apiName() {
		return GetShareInfoApi.class.getSimpleName();
	}
}
