/*
 * Predicate over one value of type T, answering true or false.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface ActionFilter<T> {
    boolean filter(T t);
}
