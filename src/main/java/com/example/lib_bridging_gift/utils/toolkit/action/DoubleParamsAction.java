/*
 * Callback that takes two values of independent types and returns nothing.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

/**
 * 带2个参数的行为
 */
public interface DoubleParamsAction<Result1,Result2> {
    void func(Result1 result1, Result2 result2);
}
