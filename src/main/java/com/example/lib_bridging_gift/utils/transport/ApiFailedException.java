/*
 * IOException that also carries an integer error code, which is -1 when only a message is given.
 */
package com.example.lib_bridging_gift.utils.transport;

import java.io.IOException;

public class ApiFailedException extends IOException {

    private int code;

    public ApiFailedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiFailedException(String msg) {
        this(-1, msg);
    }

    public int getCode() {
        return code;
    }

}
