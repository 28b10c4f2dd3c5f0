package com.vallenix.android.common.network.api;

import com.vallenix.android.common.activity.FbActivity;

/**
 * A request that can be started for an activity.
 */
public interface IRequest {

    void call(FbActivity activity);
}
