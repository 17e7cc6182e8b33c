/*
 * Single-method contract for objects that release their own resources on destroy.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

/**
 * Destroyable
 * 自销毁原则
 */
public interface Destroyable {

    void destroy();
}
