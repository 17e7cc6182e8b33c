/*
 * Null-safe string tests for price currency and item category. Each compares its argument to one
 * fixed literal with TextUtils.equals, so null gives false and matching is case-sensitive.
 */
package com.example.lib_bridging_gift.utils;

import android.text.TextUtils;

public class ExhibitionsUtils {

    /**
     * 是否用金币购买
     */
    public static boolean priceTypeIsGold(String currency_type) {
        return TextUtils.equals(currency_type,"gold");
    }

    public static boolean priceTypeIsDiamond(String currency_type) {
        return TextUtils.equals(currency_type,"dim");
    }

    public static boolean isCard(String category) {
        return TextUtils.equals(category,"CARD");
    }

    public static boolean isSouvenir(String category) {
        return TextUtils.equals(category,"SOUVENIR");
    }
}
