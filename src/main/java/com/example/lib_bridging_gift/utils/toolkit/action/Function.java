/*
 * Maps one Input value to a Result through func.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

/**
 * Function
 */
public interface Function<Input,Result> {
    Result func(Input input);
}
