/*
 * Supplies the base address that parent-mode request paths are appended to.
 */
package com.example.lib_bridging_gift.utils.transport;

public class URLManager {
    public static String GetRequestURL(String intent) {
        // 目前所有请求类型都使用同一个基础地址
        return Constant.getHttpUrl();
    }
}
