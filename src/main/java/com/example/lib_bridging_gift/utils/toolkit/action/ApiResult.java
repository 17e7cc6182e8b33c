/*
 * Callback that receives a result value together with an Exception in one call.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface ApiResult<Result> {
    void onResult(Result result, Exception e);
}
