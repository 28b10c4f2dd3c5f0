/*
 * Sends the user's new nickname to the settings endpoint as a POST form with a single nickname
 * parameter. The response body is not read; the call always yields 1 once a response arrives.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.truman.constant.TrumanUrl;

import org.apache.http.HttpResponse;

public class UserInfoSetting extends AbsPostApi<UserInfoSetting.UserInfoSettingForm, Integer> {

    public UserInfoSetting(String nickname) {
        super(TrumanUrl.userInfoSetting(), new UserInfoSettingForm(nickname));
    }

    @Override
    protected Integer decodeResponse(HttpResponse response) throws DecodeResponseException {
        // Returns 1 without inspecting the response, so the result carries no server data.
        return 1;
    }

    @Override
    protected String apiName() {
        return null;
    }

    public static class UserInfoSettingForm extends BaseForm {
        private static final String PARAM_NICK_NAME = "nickname";

        public UserInfoSettingForm(String nickname) {
            // Each form instance carries exactly one parameter, the nickname passed in.
            addParam(PARAM_NICK_NAME, nickname);
        }
    }
}
