/*
 * JSON conversion helpers built on the shared Gson from GsonParser, with fastjson as a fallback
 * parser and org.json for JSONObject output.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonTurnToolKit {

    /**
     * If Gson throws, the same text is parsed with fastjson; null comes back only when both fail.
     */
    public static <T> T turn(String json, Class<T> classz) {
        try {
            return GsonParser.getGson().fromJson(json, classz);
        } catch (Exception e) {
            e.printStackTrace();
            return turnJson(json, classz);
        }
    }

    public static <T> T turnJson(String json, Class<T> classz) {
        try {
            return JSON.parseObject(json,classz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String turnToString(Object data) {
        String result = "";
        try {
            result = GsonParser.getGson().toJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts from an empty JSONObject, so a serialization failure, whose string is "", still
     * yields an empty object instead of null.
     */
    public static JSONObject turnToJsonObject(Object data) {
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(turnToString(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
