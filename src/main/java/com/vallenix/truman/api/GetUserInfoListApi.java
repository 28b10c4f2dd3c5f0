/*
 * Fetches user info for several users in one request. The id array is collapsed into a single
 * userIds parameter by MiscUtils.idsToString, and each JSON object in the returned array is mapped
 * to a UserInfo.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.MiscUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.UserInfo;

import org.json.JSONObject;

public class GetUserInfoListApi extends AbsGetJsonArrayApi<GetUserInfoListApi.UserInfoListForm, UserInfo> {

    public GetUserInfoListApi(int[] userIds) {
        super(TrumanUrl.userInfoListUrl(), new UserInfoListForm(userIds));
    }

    @Override
    protected UserInfo decodeJson(JSONObject obj) throws DecodeResponseException {
        // Each array element becomes one UserInfo through JsonMapper.
        return JsonMapper.parseJsonObject(obj, UserInfo.class);
    }

    @Override
    protected String apiName() {
        return GetUserInfoListApi.class.getSimpleName();
    }

    protected static class UserInfoListForm extends BaseForm {
        private static final String PARAM_USER_IDS = "userIds";
        public UserInfoListForm(int[] userIds) {
            // All ids travel as one parameter value whose format is decided by idsToString, so the
            // server must accept that joined form.
            addParam(PARAM_USER_IDS, MiscUtils.idsToString(userIds));
        }
    }

}
