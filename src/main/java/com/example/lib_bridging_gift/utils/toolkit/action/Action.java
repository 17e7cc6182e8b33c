/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface Action<T> {
    void func(T t);
}
