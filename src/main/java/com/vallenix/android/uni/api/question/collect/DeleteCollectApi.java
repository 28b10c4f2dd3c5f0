package com.vallenix.android.uni.api.question.collect;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsDeleteApi;
import com.vallenix.android.uni.constant.CourseUrl;

import org.apache.http.HttpResponse;

/**
 * Uncollects one question on the server: DELETE with an empty form. The reply body is never read.
 */
public class DeleteCollectApi extends AbsDeleteApi<FbEmptyConst.EMPTY_FORM, Void> {

    public DeleteCollectApi(int courseId, int questionId) {
        super(CourseUrl.collectUrl(courseId, questionId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
        return null;
    }

    @Override
    protected String apiName() {
        return DeleteCollectApi.class.getSimpleName();
    }
}
