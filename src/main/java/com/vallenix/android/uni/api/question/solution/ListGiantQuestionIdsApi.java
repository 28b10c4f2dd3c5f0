/*
 * Gets an int array for one keypoint of a course. Unlike the keypoint detail request, the keypoint
 * id is not in the URL but is sent as the "keypointId" form parameter. Only the course id is
 * retained.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.network.api.AbsGetIntArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.CourseUrl;

public class ListGiantQuestionIdsApi extends AbsGetIntArrayApi<ListGiantQuestionIdsApi.ListGiantQuestionIdsForm>
    implements ICourseApi {
    private final int courseId;

    public ListGiantQuestionIdsApi(int courseId, int keypointId) {
        super(CourseUrl.listGiantQuestionIdUrl(courseId), new ListGiantQuestionIdsForm(keypointId));
        this.courseId = courseId;
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    protected String apiName() {
        return ListGiantQuestionIdsApi.class.getSimpleName();
    }

    /**
     * The form is public, so code outside this package can build it directly, for example to reuse
     * the keypoint parameter.
     */
    public static class ListGiantQuestionIdsForm extends BaseForm {
        private static final String PARAM_KEYPOINT_ID = "keypointId";

        public ListGiantQuestionIdsForm(int keypointId) {
            addParam(PARAM_KEYPOINT_ID, keypointId);
        }
    }
}
