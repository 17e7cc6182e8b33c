/*
 * Static holder for the process context: SetUpContext stores the context and binds ApkToolKit to
 * it. GetAppContext returns null until SetUpContext has been called.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;

import com.example.lib_bridging_gift.utils.toolkit.ApkToolKit;

public class Environment {

    private static Context mContext;
    public static String APP_API = "";
    public static String HIG_SERVER = "";

    public static void SetUpContext(Context ctx){
        mContext = ctx;
        ApkToolKit.Bind(ctx);
    }

    public static Context GetAppContext(){
        return mContext;
    }
}
