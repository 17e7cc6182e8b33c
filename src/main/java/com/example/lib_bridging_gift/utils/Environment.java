/*
 * Static holder for the process context: SetUpContext stores the context, binds ApkToolKit to it
 * and reads from it whether the user's language is simplified Chinese. GetAppContext returns null
 * until SetUpContext has been called.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;

import com.example.lib_bridging_gift.utils.toolkit.ApkToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

public class Environment {

    private static Context mContext;
    public static String APP_API = "";
    public static String HIG_SERVER = "";

    public static void SetUpContext(Context ctx){
        mContext = ctx;
        ApkToolKit.Bind(ctx);
        ToolKit.setIsSimplified(ctx);
    }

    public static Context GetAppContext(){
        return mContext;
    }
}
