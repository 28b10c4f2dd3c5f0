/*
 * Fetches an exercise report for a course id and a contest id with an empty-form GET. The returned
 * JSON object is mapped onto ExerciseReport through JsonMapper.parseJsonObject.
 */
package com.vallenix.android.uni.api.mokao;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.report.ExerciseReport;

import org.json.JSONObject;

public class MkdsReportApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, ExerciseReport> {

    public MkdsReportApi(int courseId, int mkdsId) {
        super(CourseUrl.mkdsReport(courseId, mkdsId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected ExerciseReport decodeJson(JSONObject jsonObj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(jsonObj, ExerciseReport.class);
    }

    @Override
    protected String apiName() {
        // Unlike the other APIs here, no class name is returned.
        return null;
    }

}
