package com.vallenix.android.uni.broadcast.intent;

import com.vallenix.android.common.broadcast.BroadcastIntent;

/**
 * Tells the question pages that answers changed from outside (the server), so the option panels
 * show the answers again.
 */
public class UpdateOptionPanel extends BroadcastIntent {

    public UpdateOptionPanel() {
        super("update.option.panel");
    }
}
