package com.vallenix.android.uni.broadcast.intent;

import com.vallenix.android.common.broadcast.BroadcastIntent;

/**
 * Asks the question screen to collect (true) or uncollect (false) the current question.
 */
public class DoCollectIntent extends BroadcastIntent {

    public DoCollectIntent(boolean collected) {
        super("do_collection");
        wrappedIntent.putExtra("collected", collected);
    }
}
