/*
 * Stand-in for the RongCloud push SDK's PushUtils (not served here): reads a pushed message's JSON
 * (conversationType, senderName, pushContent, targetId).
 */
package io.rong.push.core;

import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    public static PushNotificationMessage transformToPushMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        return new PushNotificationMessage(
                new PushNotificationMessage.ConversationType(message.getInt("conversationType")),
                message.optString("senderName"), message.optString("pushContent"), message.getString("targetId"));
    }
}
