/*
 * Fetches UserAnswer records for a list of questions in one course. The question ids are
 * comma-joined into a single "ids" form parameter, and the course id picks the URL. Each JSON
 * object in the returned array is mapped to a UserAnswer. Only the course id is kept, for the
 * course interface.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.UserAnswer;

import org.json.JSONObject;

public class ListUserAnswerApi extends
        AbsGetJsonArrayApi<ListUserAnswerApi.ListUserAnswerForm, UserAnswer>
        implements ICourseApi {
    private final int courseId;

    public ListUserAnswerApi(int courseId, int[] questionIds) {
        super(CourseUrl.listUserAnswer(courseId), new ListUserAnswerForm(
                questionIds));
        this.courseId = courseId;
    }

    @Override
    protected UserAnswer decodeJson(JSONObject obj)
            throws DecodeResponseException {
        // The mapped answer is returned as is: no fields are adjusted after JsonMapper builds it.
        UserAnswer userAnswer = JsonMapper
                .parseJsonObject(obj, UserAnswer.class);
        return userAnswer;
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    protected String apiName() {
        return ListUserAnswerApi.class.getSimpleName();
    }

    public static class ListUserAnswerForm extends BaseForm {
        private static final String PARAM_IDS = "ids";

        public ListUserAnswerForm(int[] questionIds) {
            // For example, ids 4 and 11 are sent as one comma-joined "ids" value. The course id is
            // not added to the form because it is already part of the URL.
            addParam(PARAM_IDS, CollectionUtils.join(questionIds, ","));
        }
    }
}
