/*
 * Issues a delete to the URL built from a course id and a question id, sending an empty form. Both
 * ids are also stored and reported through the course and question interfaces. The result is
 * always null because the response is not decoded.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.api.IQuestionApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsDeleteApi;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.constant.EmptyConst;

import org.apache.http.HttpResponse;

public class DeleteErrorQuestionApi extends AbsDeleteApi<FbEmptyConst.EMPTY_FORM, Void> implements
	ICourseApi, IQuestionApi {
    private final int courseId;
    private final int questionId;

    public DeleteErrorQuestionApi(int courseId, int questionId) {
	super(CourseUrl.deleteErrorQuestionUrl(courseId, questionId), EmptyConst.EMPTY_FORM_INSTANCE);
	this.courseId = courseId;
	this.questionId = questionId;
    }

    @Override
    protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
	// Void can hold only null, so the response body is never read.
	return null;
    }

    @Override
    public int getCourseId() {
	return courseId;
    }

    @Override
    public int getQuestionId() {
	return questionId;
    }

    @Override
    protected String apiName() {
	return DeleteErrorQuestionApi.class.getSimpleName();
    }
}
