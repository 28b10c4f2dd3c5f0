/*
 * Sends the question ids as one questionIds parameter and maps each JSON object of the reply to a
 * Collect through JsonMapper. The base AbsGetJsonArrayApi sends the request, and decodeJson turns
 * one JSONObject into one Collect.
 */
package com.vallenix.android.uni.api.question.collect;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.MiscUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.Collect;

import org.json.JSONObject;

/**
 * GETs the user's collects among the given questions; a question not in the answer is not
 * collected.
 */
public class ListCollectApi extends AbsGetJsonArrayApi<ListCollectApi.ListCollectForm, Collect> {

    public ListCollectApi(int courseId, int[] questionIds) {
        // Unlike ListOutRangeQuestionApi, the course id is used only to build the url and is not
        // kept in a field.
        super(CourseUrl.listCollectUrl(courseId), new ListCollectForm(questionIds));
    }

    @Override
    protected Collect decodeJson(JSONObject json) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(json, Collect.class);
    }

    @Override
    protected String apiName() {
        return ListCollectApi.class.getSimpleName();
    }

    protected static class ListCollectForm extends BaseForm {
        private static final String PARAM_QUESTION_IDS = "questionIds";

        public ListCollectForm(int[] questionIds) {
            // The whole id array goes into a single parameter, so one request covers all the asked
            // questions at once.
            addParam(PARAM_QUESTION_IDS, MiscUtils.idsToString(questionIds));
        }
    }
}
