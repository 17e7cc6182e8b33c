/*
 * Single-method contract for objects whose ongoing work can be cancelled.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

/**
 * 可取消原则
 */
public interface Cancelable {
    void cancel();
}
