/*
 * Carries a UserMessage through a broadcast as JSON text. The sending constructor writes it with
 * writeJson under USER_MESSAGE, and a receiver wraps the delivered Intent and parses that text
 * back with JsonMapper.
 */
package com.vallenix.android.uni.broadcast.intent;

import android.content.Intent;

import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbArgumentConst;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.profile.UserMessage;

/**
 * Carries a changed message (as JSON) to the message list.
 */
public class UpdateMessageIntent extends BroadcastIntent {

    public UpdateMessageIntent(Intent intent) {
        super(intent);
    }

    public UpdateMessageIntent(UserMessage userMessage) {
        super("update.message");
        wrappedIntent.putExtra(FbArgumentConst.USER_MESSAGE, userMessage.writeJson());
    }

    /**
     * Parsing can fail with JsonException, which callers must handle.
     */
    public UserMessage getUserMessage() throws JsonException {
        return JsonMapper.parseJsonObject(wrappedIntent.getStringExtra(FbArgumentConst.USER_MESSAGE), UserMessage.class);
    }
}
