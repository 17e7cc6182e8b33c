/*
 * Returns a simplified failure message only when Locale.getDefault() is Locale.SIMPLIFIED_CHINESE
 * by reference, and a traditional one otherwise.
 */
package com.example.lib_bridging_gift.utils.transport;

import java.util.Locale;

/**
 * 语言环境
 */
public class LanguageUtils {

    public static String getFailedMsg() {
        if (Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault())) {
            return "请求失败";
        }
        return "請求失敗";
    }
}
