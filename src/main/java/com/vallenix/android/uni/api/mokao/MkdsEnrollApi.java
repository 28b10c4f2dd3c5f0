/*
 * Sends an empty-form POST to an enroll URL built from a course set string and a contest id. The
 * body is ignored and the result is always null.
 */
package com.vallenix.android.uni.api.mokao;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.uni.constant.CourseUrl;

import org.apache.http.HttpResponse;

/**
 * 模考大赛：报名考试
 */
public class MkdsEnrollApi extends AbsPostApi<FbEmptyConst.EMPTY_FORM, Void> {

    public MkdsEnrollApi(String courseSet, int mkdsId) {
        super(CourseUrl.mkdsEnrollUrl(courseSet, mkdsId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
        // The result type is Void, so nothing is decoded from the response.
        return null;
    }

    @Override
    protected String apiName() {
        return MkdsEnrollApi.class.getName();
    }

}
