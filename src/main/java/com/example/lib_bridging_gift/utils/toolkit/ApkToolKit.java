/*
 * Derives and caches two app-level strings from a Context set through Bind: a digest of the first
 * signing certificate and a language tag from the current locale. Bind must run first; with no
 * context the calls below fail inside their catch blocks and return "" or the default language
 * without caching.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class ApkToolKit {
    private static final String TAG = "SystemUtils";
    private static String Language = "";
    private static String apkSign = "";
    private static Context sContext;

    private static String DEFAULT_LANGUAGE = "zh-CN";

    public static void Bind(Context context) {
        sContext = context;
    }

    public static String GetApkSignString() {
        try {
            Signature[] signatures = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            // The first signature's bytes go to ToolKit.Encryption with "SHA"; the result is
            // stored in apkSign, while a failure returns "" and leaves the cache empty so the next
            // call retries.
            String signString = ToolKit.Encryption(signatures[0].toByteArray(), "SHA");

            return apkSign = signString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetApkVerifyStringByMD5() {
        if (!TextUtils.isEmpty(apkSign)) {
            return apkSign;
        }
        return GetApkSignString();
    }

    public static boolean isCN() {
        return TextUtils.equals(GetApkLanguage(), DEFAULT_LANGUAGE);
    }

    public static String GetApkLanguage() {
        if (!TextUtils.isEmpty(Language)) {
            return Language;
        }
        String language = DEFAULT_LANGUAGE;
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = sContext.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = sContext.getResources().getConfiguration().locale;
            }
            String country = locale.getCountry();
            String script = locale.getScript();
            // The tag is language plus country, or language plus script when a script is set:
            // zh_CN gives "zh-CN", zh_Hant_TW gives "zh-Hant"; a locale with no country, such as
            // plain "en", gives its language alone.
            if (!TextUtils.isEmpty(country)) {
                if (TextUtils.isEmpty(script)) {
                    language = locale.getLanguage() + "-" + country;
                } else {
                    language = locale.getLanguage() + "-" + script;
                }
            } else {
                language = locale.getLanguage();
            }
            Language = language;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }
}
