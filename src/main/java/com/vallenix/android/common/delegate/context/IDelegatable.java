package com.vallenix.android.common.delegate.context;

import com.vallenix.android.common.broadcast.BroadcastConfig;

/**
 * A component (activity, fragment, dialog) driven by a context delegate. The delegate registers
 * the broadcasts the component lists here.
 */
public interface IDelegatable {
    BroadcastConfig onCreateBroadcastConfig();
}
