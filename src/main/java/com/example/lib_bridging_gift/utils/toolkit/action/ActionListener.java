/*
 * Lifecycle callbacks for a task: start, error with a Throwable, and completion.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface ActionListener {
    void onStart();

    void onError(Throwable throwable);

    void onComplete();
}
