package com.vallenix.android.uni.broadcast.intent;

import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbArgumentConst;

/**
 * Tells that a wrong-question exercise of a keypoint was submitted, so the wrong questions of that
 * keypoint changed.
 */
public class WrongQuestionIntent extends BroadcastIntent {

    public WrongQuestionIntent(int keypointId) {
        super("wrong.question");
        wrappedIntent.putExtra(FbArgumentConst.KEYPOINT_ID, keypointId);
    }
}
