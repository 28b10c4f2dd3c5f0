package com.vallenix.android.common.broadcast;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local broadcast actions a component listens to, each with the callback it goes to. The
 * component's context delegate registers them while the component lives.
 */
public class BroadcastConfig {
    private final Map<String, BroadcastCallback> configs = new LinkedHashMap<String, BroadcastCallback>();

    /**
     * A later callback for the same action replaces the earlier one.
     */
    public BroadcastConfig addConfig(String action, BroadcastCallback callback) {
        configs.put(action, callback);
        return this;
    }

    public Map<String, BroadcastCallback> getConfigs() {
        return configs;
    }

    public interface BroadcastCallback {
        void onBroadcast(Intent intent);
    }
}
