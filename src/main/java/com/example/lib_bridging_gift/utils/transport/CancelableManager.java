/*
 * Keeps the one running task per key for requests that must be unique: recording a new task
 * under a key cancels the one recorded before it.
 */
package com.example.lib_bridging_gift.utils.transport;

import com.example.lib_bridging_gift.utils.toolkit.action.Cancelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CancelableManager {
    private static final CancelableManager INSTANCE = new CancelableManager();
    private final Map<String, Cancelable> mCancelables = new ConcurrentHashMap<>();

    public static CancelableManager getInstance() {
        return INSTANCE;
    }

    public void recordUniqueCancelable(String key, Cancelable cancelable) {
        Cancelable previous = mCancelables.put(key, cancelable);
        if (previous != null && previous != cancelable) {
            previous.cancel();
        }
    }

    public void removeUniqueCancelable(String key) {
        mCancelables.remove(key);
    }
}
