/*
 * Sees each successful raw response body first, and returning true means the caller handles that
 * body itself.
 */
package com.example.lib_bridging_gift.utils.transport;

public interface RequestTaskInterceptor {

    boolean onInterceptor(String response);
}
