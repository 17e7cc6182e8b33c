/*
 * Screen sizes and dp/px conversions. Until initialization receives a context, the system's
 * display metrics are used, so static initialisers may convert sizes before the app starts it.
 * "Real" sizes include the system bars, plain screen sizes do not.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    private static Context mContext;

    public static void initialization(Context context) {
        mContext = context.getApplicationContext();
    }

    private static DisplayMetrics getMetrics() {
        return (mContext == null ? Resources.getSystem() : mContext.getResources()).getDisplayMetrics();
    }

    private static DisplayMetrics getRealMetrics() {
        if (mContext == null) {
            return getMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int dip2px(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int pxToDp(int px) {
        return (int) (px / getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getRealScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getRealScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    public static int getScreenWidthDip() {
        return pxToDp(getScreenWidth());
    }
}
