/*
 * Untyped variadic callback; both sides must agree on argument order and types.
 */
package com.example.lib_bridging_gift.utils;

public interface Callback {
    void invoke(Object... args);
}
