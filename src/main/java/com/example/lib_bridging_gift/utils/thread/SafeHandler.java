/*
 * Handler subclass whose postSafely and postDelaySafely quietly drop runnables after release has
 * cleared the queue and set the destroyed flag; resume reopens posting, so the same instance can
 * be reused across a release and resume cycle.
 */
package com.example.lib_bridging_gift.utils.thread;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

    private boolean isDestroy = false;

    /**
     * Defaults to the main looper, so runnables run on the UI thread.
     */
    public SafeHandler() {
        super(Looper.getMainLooper());
    }

    public SafeHandler(Callback callback) {
        super(callback);
    }

    public SafeHandler(final Looper looper) {
        super(looper);
    }

    public SafeHandler(final Looper looper, final Callback callback) {
        super(looper, callback);
    }

    public void postSafely(Runnable r) {
        if (!isDestroy) {
            post(r);
        }
    }

    public void postDelaySafely(Runnable r, long time) {
        if (!isDestroy) {
            postDelayed(r, time);
        }
    }

    public void release() {
        if (!isDestroy) {
            removeCallbacksAndMessages(null);
            isDestroy = true;
        }
    }

    public void resume() {
        if (isDestroy) {
            isDestroy = false;
        }
    }
}
