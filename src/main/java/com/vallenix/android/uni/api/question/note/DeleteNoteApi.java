/*
 * Issues a delete for one note of a course, with the course id and note id both built into the URL
 * and the shared empty form as the body. The response is not decoded, so the result is always
 * null. The question id is kept only to answer getQuestionId.
 */
package com.vallenix.android.uni.api.question.note;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.api.IQuestionApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsDeleteApi;
import com.vallenix.android.uni.constant.CourseUrl;

import org.apache.http.HttpResponse;

public class DeleteNoteApi extends AbsDeleteApi<FbEmptyConst.EMPTY_FORM, Void> implements
        ICourseApi, IQuestionApi {
    private final int courseId;
    private final int questionId;

    /**
     * The constructor is protected, so only this package or subclasses can create the request. The
     * noteId goes only into the URL and is not stored.
     */
    protected DeleteNoteApi(int courseId, int questionId, int noteId) {
        super(CourseUrl.deleteNoteUrl(courseId, noteId), FbEmptyConst.EMPTY_FORM_INSTANCE);
        this.courseId = courseId;
        this.questionId = questionId;
    }

    @Override
    protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
        // Void can hold only null, so the response is never read.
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
        return DeleteNoteApi.class.getSimpleName();
    }
}
