package com.vallenix.android.common.network.http;

import com.vallenix.android.common.network.api.AbstractApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The requests an activity has running, so they can be cancelled together or by class.
 */
public class RequestManager {

    private final Set<AbstractApi<?, ?>> apis = new LinkedHashSet<AbstractApi<?, ?>>();

    public synchronized void register(AbstractApi<?, ?> api) {
        apis.add(api);
    }

    public synchronized void unregister(AbstractApi<?, ?> api) {
        apis.remove(api);
    }

    /**
     * Cancels the running requests that are instances of the class and returns them.
     */
    public synchronized <T> List<T> cancel(Class<T> apiClass) {
        List<T> cancelled = new ArrayList<T>();
        Iterator<AbstractApi<?, ?>> it = apis.iterator();
        while (it.hasNext()) {
            AbstractApi<?, ?> api = it.next();
            if (apiClass.isInstance(api)) {
                it.remove();
                api.cancel();
                cancelled.add(apiClass.cast(api));
            }
        }
        return cancelled;
    }

    public synchronized void cancelAll() {
        for (AbstractApi<?, ?> api : apis) {
            api.cancel();
        }
        apis.clear();
    }
}
