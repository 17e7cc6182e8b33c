/*
 * Looks up a resource id by name in the app's own package, trying the drawable type and then
 * mipmap, with 0 meaning not found or failed; the one-argument helpers take their Context from
 * Environment.GetAppContext.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import android.content.Context;
import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.Environment;
import com.example.lib_bridging_gift.utils.log.PLog;

public class ApkResourceManager {

    public static final String TAG = "ApkResourceManager";

    private static int GetApkMipMapResource(String name) {
        return GetApkMipMapResource(Environment.GetAppContext(), name);
    }

    private static int GetApkDrawableResource(String name) {
        return GetApkDrawableResource(Environment.GetAppContext(), name);
    }

    private static int GetApkDrawableResource(Context c, String name) {
        try {
            if (TextUtils.isEmpty(name))
                return 0;
            return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike the drawable lookup, failures are logged with the name rather than printed as a stack
     * trace.
     */
    private static int GetApkMipMapResource(Context c, String name) {
        try {
            if (TextUtils.isEmpty(name))
                return 0;
            return c.getResources().getIdentifier(name, "mipmap", c.getPackageName());
        } catch (Exception e) {
            PLog.e(TAG, "Resource get failed: " + name);
            return 0;
        }
    }

    /**
     * getIdentifier yields 0 for an unknown name, which triggers the mipmap lookup; when both
     * types define the name, the drawable id wins.
     */
    public static int GetApkResourceFromMipMapAndDrawable(String name) {
        int resId = GetApkDrawableResource(name);

        return resId == 0 ? GetApkMipMapResource(name) : resId;
    }
}
