/*
 * Fetches a contest's exercise structure and deserializes the whole response body as one Exercise
 * through the JsonMapper deserializer. Three public constructors lead into one private
 * constructor. A course id or a course set chooses which CourseUrl.mkdsExercise overload builds
 * the URL, and the callback is optional.
 */
package com.vallenix.android.uni.api.mokao;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.Exercise;

import org.apache.http.HttpResponse;

/**
 * 模考大赛：获取题目结构
 */
public class MkdsExerciseApi extends AbsGetApi<FbEmptyConst.EMPTY_FORM, Exercise> {

    public MkdsExerciseApi(int courseId, int mkdsId) {
        // The course-id route offers no callback, so null is handed to the base.
        this(CourseUrl.mkdsExercise(courseId, mkdsId), null);
    }

    public MkdsExerciseApi(String courseSet, int mkdsId) {
        // Delegates with a null callback.
        this(courseSet, mkdsId, null);
    }

    public MkdsExerciseApi(String courseSet, int mkdsId, ApiCallback cb) {
        this(CourseUrl.mkdsExercise(courseSet, mkdsId), cb);
    }

    /**
     * Every public constructor ends here, so the empty form is always the one sent.
     */
    private MkdsExerciseApi(String exerciseUrl, ApiCallback cb) {
        super(exerciseUrl, FbEmptyConst.EMPTY_FORM_INSTANCE, cb);
    }

    @Override
    protected Exercise decodeResponse(HttpResponse rsp) throws DecodeResponseException {
        // The raw body is read as a string instead of a JSONObject, and the top-level JSON is
        // handed to the deserializer as it is.
        return JsonMapper.getDeserializer().fromJson(HttpUtils.responseToString(rsp), Exercise.class);
    }

    @Override
    protected String apiName() {
        return MkdsExerciseApi.class.getName();
    }
}
