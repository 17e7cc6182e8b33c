/*
 * Holds response field names, request keys, an API path, error codes and the retry limit as
 * constants, plus the mutable base URL. getHttpUrl resolves that URL lazily: a value from
 * setHttpUrl wins, otherwise a stored value read once through SP, otherwise a built-in default.
 */
package com.example.lib_bridging_gift.utils.transport;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.SP;

public class Constant {
    /**
     * 通用接口返回字段，错误码标识
     */
    public static final String CODE = "code";
    /**
     * 通用接口返回字段，错误信息标识
     */
    public static final String MESSAGE = "message";
    /**
     * 通用接口返回字段，数据信息标识
     */
    public static final String DATA = "data";
    /**
     * http请求的全局域名标识,即 HTTP_DOMAIN
     */
    public static final String REQUEST_URL_KEY = "REQUEST_URL";
    /**
     * sp 当前请求的用户名标识
     */
    public static final String REQUEST_NAME = "REQUEST_NAME";
    public static final String USER_ID_LOWER = "user_id";


    public static final String URL_TYPE_DEFAULT = "type_default";

    /**
     * 纪念礼物列表接口
     */
    public static final String GET_SOUVENIR_LIST = "/gifts/gift_card/list_v1";

    /**
     * http请求的域名标识
     */
    private static String HTTP_URL = "";
    private static String HIG_HTTP_URL = "";

    public static String getHttpUrl() {
        // The assignment inside the condition caches the SP value for key
        // "REQUEST_NAMEREQUEST_URL"; only when it is empty or null does the default replace it, so
        // later calls skip the lookup.
        if (HTTP_URL.isEmpty() && TextUtils.isEmpty(HTTP_URL = SP.get().get(REQUEST_NAME + REQUEST_URL_KEY))) {
            HTTP_URL = "https://api.example";
        }
        return HTTP_URL;
    }

    public static void setHttpUrl(String httpUrl) {
        Constant.HTTP_URL = httpUrl;
    }

    /**
     * 购买失败
     */
    public static final int ERROR_CODE_BUY_ERROR = 1001;
    /**
     * 钱不够导致购买失败
     */
    public static final int ERROR_CODE_NOT_ENOUGH_MONEY = 1008;

    /**
     * 安全锁关闭
     */
    public static final int ERROR_CODE_SAFE_CLOCK_CLOSE = 1302;
    // 当前最大重试次数
    public static final int MAX_RETRY_COUNT = 3;
}
