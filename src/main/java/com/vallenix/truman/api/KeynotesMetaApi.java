/*
 * Fetches keynote metadata from the URL built from kid, sending no form parameters, and maps the
 * JSON object reply into a KeynoteMeta.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.KeynoteMeta;

import org.json.JSONObject;

public class KeynotesMetaApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, KeynoteMeta> {

    public KeynotesMetaApi(int kid) {
        super(CourseUrl.keynoteMetaUrl(kid), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected String apiName() {
        // The simple class name is used here, whereas MyLectureSearchApi reports its fully
        // qualified name.
        return KeynotesMetaApi.class.getSimpleName();
    }

    @Override
    protected KeynoteMeta decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, KeynoteMeta.class);
    }

}
