package com.vallenix.android.uni.broadcast.intent;

import android.content.Intent;

import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbArgumentConst;

/**
 * Tells that the question at an array index has arrived from the server.
 */
public class GotQuestionIntent extends BroadcastIntent {

    public GotQuestionIntent(Intent intent) {
        super(intent);
    }

    public GotQuestionIntent(int arrayIndex) {
        super("got.question");
        wrappedIntent.putExtra(FbArgumentConst.ARRAY_INDEX, arrayIndex);
    }

    public int getArrayIndex() {
        return wrappedIntent.getIntExtra(FbArgumentConst.ARRAY_INDEX, -1);
    }
}
