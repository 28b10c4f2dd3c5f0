/*
 * Fetches a list of messages through a JSON array request. The constructor builds the endpoint
 * from keypoint and packs roomId, position and messageNum into a form. The base class then hands
 * each array element to decodeJson, which turns it into a Message.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.Message;

import org.json.JSONObject;

public class GetMessageListApi extends
        AbsGetJsonArrayApi<GetMessageListApi.MessageForm, Message> {

    public GetMessageListApi(int keypoint, int roomId, long position,
            int messageNum) {
        // position is a long and goes out under the messageId key, and messageNum goes out as num,
        // so the form carries exactly three parameters.
        super(CourseUrl.messageUrl(keypoint), new MessageForm(roomId, position,
                messageNum));
    }

    @Override
    protected String apiName() {
        return GetMessageListApi.class.getSimpleName();
    }

    @Override
    protected Message decodeJson(JSONObject obj) throws DecodeResponseException {
        // JsonMapper maps the element's fields into a new Message, and a mapping failure surfaces
        // as the declared DecodeResponseException.
        return JsonMapper.parseJsonObject(obj, Message.class);
    }

    protected static class MessageForm extends BaseForm {
        private static final String PARAM_ROOM_ID = "roomId";
        private static final String PARAM_MESSAGE_ID = "messageId";
        private static final String PARAM_NUM = "num";

        public MessageForm(int roomId, long position, int messageNum) {
            super();
            addParam(PARAM_ROOM_ID, roomId);
            addParam(PARAM_MESSAGE_ID, position);
            addParam(PARAM_NUM, messageNum);
        }
    }

}
