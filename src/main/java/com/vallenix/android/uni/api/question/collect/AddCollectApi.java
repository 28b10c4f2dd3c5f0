package com.vallenix.android.uni.api.question.collect;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.uni.constant.CourseUrl;

import org.apache.http.HttpResponse;

/**
 * Collects one question on the server: POST with an empty form. The reply body is never read.
 */
public class AddCollectApi extends AbsPostApi<FbEmptyConst.EMPTY_FORM, Void> {

    public AddCollectApi(int courseId, int questionId) {
        super(CourseUrl.collectUrl(courseId, questionId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
        return null;
    }

    @Override
    protected String apiName() {
        return AddCollectApi.class.getSimpleName();
    }
}
