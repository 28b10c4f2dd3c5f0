package com.vallenix.android.common.broadcast;

import android.content.Intent;
import android.os.Bundle;

import com.vallenix.android.common.constant.FbArgumentConst;

/**
 * Wraps the Intent of a local broadcast: built from an action to be sent, or around a received
 * Intent to be read. Arguments travel as one Bundle under "args".
 */
public class BroadcastIntent {
    protected Intent wrappedIntent;

    public BroadcastIntent(String action) {
        wrappedIntent = new Intent(action);
    }

    public BroadcastIntent(Intent intent) {
        wrappedIntent = intent;
    }

    public Intent getWrappedIntent() {
        return wrappedIntent;
    }

    public void putArguments(Bundle arguments) {
        wrappedIntent.putExtra(FbArgumentConst.ARGS, arguments);
    }

    public Bundle getArguments() {
        return wrappedIntent.getBundleExtra(FbArgumentConst.ARGS);
    }
}
