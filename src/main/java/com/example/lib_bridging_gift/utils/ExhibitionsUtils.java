/*
 * Null-safe string tests for price currency and item category. Each compares its argument to one
 * fixed literal with TextUtils.equals, so null gives false and matching is case-sensitive.
 */
package com.example.lib_bridging_gift.utils;

import android.text.TextUtils;

import com.example.lib_bridging_gift.ExhibitionsConstant;

public class ExhibitionsUtils {

    /**
     * 是否用金币购买
     */
    public static boolean priceTypeIsGold(String currency_type) {
        return TextUtils.equals(currency_type, ExhibitionsConstant.PRICE_TYPE_GOLD);
    }

    public static boolean priceTypeIsDiamond(String currency_type) {
        return TextUtils.equals(currency_type, ExhibitionsConstant.PRICE_TYPE_DIAMOND);
    }

    public static boolean isCard(String category) {
        return TextUtils.equals(category, ExhibitionsConstant.EXHIBITIONS_TYPE_CARD);
    }

    public static boolean isSouvenir(String category) {
        return TextUtils.equals(category, ExhibitionsConstant.EXHIBITIONS_TYPE_SOUVENIR);
    }
}
