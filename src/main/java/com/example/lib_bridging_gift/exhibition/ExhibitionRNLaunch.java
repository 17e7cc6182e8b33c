/*
 * Holds the launch parameters passed from the React Native side into the gift screen, and reports
 * the result of a send back to React Native as an ACTION_SQUARE_SEND_GIFT_END command. user_id and
 * post_id from these fields are echoed in every reply.
 */
package com.example.lib_bridging_gift.exhibition;

import com.example.lib_bridging_gift.exhibition.event.Transportable;
import com.example.lib_bridging_gift.unifiedbridge.union.UnifiedBridge;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitionRNLaunch implements Keepable, Transportable {

    public String type;
    public String api;
    public String user_id;
    public String post_id;
    public boolean needCards;

    public String groupType;
    public int chatType;
    public String chatFrom;
    public String event_id;

    public String user_name;
    public String user_icon;
    public String user_sex;

    /**
     * Adds fields to the JSON object parsed from target, and the code key is always 1000. The type
     * argument is stored as gift_type and code is stored as type. If target fails to parse, the
     * exception is printed and nothing is sent.
     */
    public void callBackForResponce(String target, String type, String code) {
        JSONObject r = null;
        try {
            r = new JSONObject(target);
            r.put("user_id", user_id);
            r.put("gift_type", type);
            r.put("type", code);
            r.put("code", 1000);
            r.put("post_id", post_id);
            UnifiedBridge.Api().SendCommendIntoRN("ACTION_SQUARE_SEND_GIFT_END", r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new object in which resultCode becomes code. The command is sent after the try block,
     * so it goes out even if a put fails.
     */
    public void callBack(String type, String code, int resultCode) {
        JSONObject r = new JSONObject();
        try {
            r.put("user_id", user_id);
            r.put("gift_type", type);
            r.put("code", resultCode);
            r.put("type", code);
            r.put("post_id", post_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_SQUARE_SEND_GIFT_END", r);
    }
}
