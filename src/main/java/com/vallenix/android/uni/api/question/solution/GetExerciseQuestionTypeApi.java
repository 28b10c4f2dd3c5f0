/*
 * Requests an int array for one exercise of a course, with both ids placed in the URL and the
 * shared empty form as the only parameters. Only the course id is kept, for getCourseId. The
 * exercise id exists only inside the URL.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.network.api.AbsGetIntArrayApi;
import com.vallenix.android.uni.constant.CourseUrl;

public class GetExerciseQuestionTypeApi extends AbsGetIntArrayApi<FbEmptyConst.EMPTY_FORM> implements
    ICourseApi{
    private final int courseId;

    public GetExerciseQuestionTypeApi(int courseId, int exerciseId) {
        super(CourseUrl.getExerciseQuestionTypeUrl(courseId, exerciseId), FbEmptyConst.EMPTY_FORM_INSTANCE);
        this.courseId = courseId;
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    protected String apiName() {
        return GetExerciseQuestionTypeApi.class.getSimpleName();
    }
}
