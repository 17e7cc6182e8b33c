/*
 * Receives a request's outcome as success text, an envelope failure code, or an exception.
 */
package com.example.lib_bridging_gift.utils.transport;

public interface RequestTaskCallBack {

    int NONE_CODE = 0;

    void onSuccess(String response);

    void onFailed(int code, String message);

    void onError(Exception exception);

}
