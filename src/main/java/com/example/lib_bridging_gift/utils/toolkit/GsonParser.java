/*
 * The one Gson the library shares: default settings, so JSON keys are the Java field names.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import com.google.gson.Gson;

public class GsonParser {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static String createJson(Object object) {
        return GSON.toJson(object);
    }
}
