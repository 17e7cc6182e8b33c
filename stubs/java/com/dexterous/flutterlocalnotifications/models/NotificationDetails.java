/*
 * Replacement for flutter_local_notifications' NotificationDetails (a Flutter plugin, not served
 * here): the notification as the plugin's map describes it, with the keys that the app puts: id,
 * title, body, payload and, under platformSpecifics, the channel, icon, colour and behaviour.
 */
package com.dexterous.flutterlocalnotifications.models;

import android.graphics.Color;

import java.util.Map;

public class NotificationDetails {
    public Integer id;
    public String title;
    public String body;
    public String payload;
    public String icon;
    public Integer color;
    public String channelId;
    public String channelName;
    public String channelDescription;
    public Integer importance;
    public Integer priority;
    public Boolean autoCancel;
    public Boolean showWhen;

    /**
     * Only the keys below are read. The plugin's own NotificationDetails.from also reads keys such
     * as sound, vibration and style, which this stub ignores.
     */
    @SuppressWarnings("unchecked")
    public static NotificationDetails from(Map<String, Object> arguments) {
        NotificationDetails details = new NotificationDetails();
        details.id = (Integer) arguments.get("id");
        details.title = (String) arguments.get("title");
        details.body = (String) arguments.get("body");
        details.payload = (String) arguments.get("payload");
        Map<String, Object> platformSpecifics = (Map<String, Object>) arguments.get("platformSpecifics");
        if (platformSpecifics != null) {
            details.icon = (String) platformSpecifics.get("icon");
            Integer alpha = (Integer) platformSpecifics.get("colorAlpha");
            if (alpha != null) {
                details.color = Color.argb(alpha, (Integer) platformSpecifics.get("colorRed"),
                        (Integer) platformSpecifics.get("colorGreen"), (Integer) platformSpecifics.get("colorBlue"));
            }
            details.channelId = (String) platformSpecifics.get("channelId");
            details.channelName = (String) platformSpecifics.get("channelName");
            details.channelDescription = (String) platformSpecifics.get("channelDescription");
            details.importance = (Integer) platformSpecifics.get("importance");
            details.priority = (Integer) platformSpecifics.get("priority");
            details.autoCancel = (Boolean) platformSpecifics.get("autoCancel");
            details.showWhen = (Boolean) platformSpecifics.get("showWhen");
        }
        return details;
    }
}
