/*
 * Enum singleton holding state shared across the library. It keeps a token, returned as an empty
 * string when unset, and a flag that starts true and can only be cleared, through
 * markGiftReportMark.
 */
package com.example.lib_bridging_gift.utils;

/**
 * 全局存储数据
 */
public enum GlobalUserState {

    INSTANCE;

    private static final String TAG = "UserBehavior";

    /**
     * 用户token
     */
    private String token;

    /**
     * 是否需要回调通知 rn 接收礼物
     */
    private boolean needReportGiftToRN = true;

    public static GlobalUserState getGlobalState(){
        return INSTANCE;
    }

    public String getToken() {

        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void markGiftReportMark() {
        needReportGiftToRN = false;
    }

    public boolean getGiftReportMark() {
        return needReportGiftToRN;
    }
}
