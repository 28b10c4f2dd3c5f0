/*
 * Fetches the report for one exercise as a JSON object and maps it to an ExerciseReport. The
 * course id and exercise id go into the URL. The form adds a fixed "fullStatus" value of 1 to
 * every request. Only the course id is retained, for the course interface.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.report.ExerciseReport;

import org.json.JSONObject;

public class GetExerciseReportApi extends AbsGetJsonApi<GetExerciseReportApi.GetExerciseReportForm, ExerciseReport>
    implements ICourseApi {
    private int courseId;

    public GetExerciseReportApi(int courseId, int exerciseId) {
        super(CourseUrl.getExerciseReportUrl(courseId, exerciseId),
                new GetExerciseReportForm());
        this.courseId = courseId;
    }

    @Override
    protected ExerciseReport decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, ExerciseReport.class);
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    protected String apiName() {
        return GetExerciseReportApi.class.getSimpleName();
    }

    protected static class GetExerciseReportForm extends BaseForm {
        private static final String PARAM_FULL_STATUS = "fullStatus";

        public GetExerciseReportForm() {
            // The value is always 1. The form has no constructor argument to request anything
            // else, so a request without this flag would need a different form.
            addParam(PARAM_FULL_STATUS, 1);
        }
    }
}
