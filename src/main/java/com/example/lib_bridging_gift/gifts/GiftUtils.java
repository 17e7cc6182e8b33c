/*
 * Decides whether a gift animation between two location names should follow a curve, using only
 * whether each name contains "screen".
 */
package com.example.lib_bridging_gift.gifts;

import android.text.TextUtils;

public class GiftUtils {
    /**
     * 0 不需要曲线
     * 1 需要曲线
     * 负数：异常路线
     */
    public static int NeedCurvePathAnimator(String from, String to){
        // Returns -1 when either end is null or empty.
        if(TextUtils.isEmpty(from) || TextUtils.isEmpty(to)){
            return -1;
        }
        else{
            // Example: "screen_a" to "screen_b" gives 1, "screen_a" to "b" gives 0, and two names
            // without "screen" give 0.
            if(from.contains("screen") || to.contains("screen")){
                if(from.contains("screen") && !to.contains("screen"))
                    return 0;
                else if(!from.contains("screen") && to.contains("screen"))
                    return 0;
                else
                    return 1;
            }
            else{
                return 0;
            }
        }
    }
}
