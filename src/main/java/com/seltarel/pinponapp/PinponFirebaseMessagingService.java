/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications shown through the
 * flutter_local_notifications plugin, and passes refreshed FCM tokens on to the io.rong push
 * manager. onMessageReceived builds one shared platformSpecifics map, then fills a notification
 * map along one of two paths. If the data has a "message" entry, it is parsed as an io.rong push
 * message, which supplies the title, body, a chat route payload and an id cut from the target id.
 * Otherwise the FCM notification block gives the title and body, with a fixed id of 1. Any
 * exception along either path is printed and the message is dropped without a notification.
 */
package com.seltarel.pinponapp;

import androidx.annotation.NonNull;

import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin;
import com.dexterous.flutterlocalnotifications.models.NotificationDetails;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.core.PushUtils;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinponFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            try {
                // getData gives a string-to-string map, so every value, including "message", is
                // read back as a string.
                JSONObject dataObject = new JSONObject(remoteMessage.getData());
                boolean hasMessageInfo = dataObject.has("message");

                // These keys feed NotificationDetails.from, and the same map is used on both
                // paths.
                Map<String, Object> platformSpecifics = new HashMap<String, Object>();
                // Alpha, red, green and blue set the notification accent color as ARGB components.
                platformSpecifics.put("icon", "ic_stat_name");
                platformSpecifics.put("colorAlpha", 255);
                platformSpecifics.put("colorRed", 155);
                platformSpecifics.put("colorGreen", 116);
                platformSpecifics.put("colorBlue", 255);
                platformSpecifics.put("channelId", "Zervo");
                platformSpecifics.put("channelName", "System Notification");
                platformSpecifics.put("channelDescription", "");
                platformSpecifics.put("importance", 5);
                platformSpecifics.put("priority", 1);
                platformSpecifics.put("playSound", true);
                platformSpecifics.put("enableVibration", true);
                platformSpecifics.put("groupAlertBehavior", 0);
                platformSpecifics.put("autoCancel", true);
                platformSpecifics.put("showWhen", true);
                platformSpecifics.put("usesChronometer", false);
                platformSpecifics.put("channelShowBadge", true);
                platformSpecifics.put("showProgress", false);
                platformSpecifics.put("maxProgress", 0);
                platformSpecifics.put("progress", 0);
                platformSpecifics.put("indeterminate", false);
                platformSpecifics.put("channelAction", 0);
                platformSpecifics.put("enableLights", false);
                platformSpecifics.put("fullScreenIntent", false);
                platformSpecifics.put("style", 0);

                Map<String, Object> styleInformation = new HashMap<String, Object>();
                styleInformation.put("htmlFormatContent", true);
                styleInformation.put("htmlFormatTitle", true);
                platformSpecifics.put("styleInformation", styleInformation);
                NotificationDetails notificationDetails;
                if (hasMessageInfo) {
                    // The same string is parsed twice: PushUtils gives the typed push fields, and
                    // the raw JSONObject is still needed for channelName, which the typed message
                    // does not expose here.
                    PushNotificationMessage pushNotificationMessage = PushUtils.transformToPushMessage(dataObject.getString("message"));
                    JSONObject messageObject = new JSONObject(dataObject.getString("message"));

                    Map<String, Object> notificationMap = new HashMap<String, Object>();
                    // For conversation types other than 1 and 3 no title is set, and the
                    // notification shows without one.
                    if (pushNotificationMessage.getConversationType().getValue() == 1) {//Peer chat
                        notificationMap.put("title", pushNotificationMessage.getSenderName());
                    } else if (pushNotificationMessage.getConversationType().getValue() == 3) {//Group chat
                        notificationMap.put("title", messageObject.optString("channelName"));
                    }
                    notificationMap.put("body", pushNotificationMessage.getPushContent());
                    JSONObject payLoadJsonObject = new JSONObject();

                    JSONObject routeParamsJsonObject = new JSONObject();
                    String targetId = pushNotificationMessage.getTargetId();
                    // The check ignores case, so "system" and "System" also match, and the return
                    // leaves the method before showNotification is called.
                    if (targetId.toUpperCase().equals("SYSTEM")) {//System notification, no push needed
                        return;
                    }
                    routeParamsJsonObject.put("targetId", targetId);
                    // Targets with the "c_" prefix always get conversationType 8 in the route,
                    // whatever type the push message carries.
                    if (targetId.startsWith("c_")) {
                        routeParamsJsonObject.put("conversationType", 8);
                    } else {
                        routeParamsJsonObject.put("conversationType", pushNotificationMessage.getConversationType().getValue());
                    }
                    payLoadJsonObject.put("routeName", "scene_chat/scene_chat");
                    payLoadJsonObject.put("routeParams", routeParamsJsonObject);
                    notificationMap.put("payload", payLoadJsonObject.toString());
                    // Notification id is taken from a fixed slice of the target id
                    if (!targetId.startsWith("c_")) {
                        // Seven characters always fit in an int, and messages for the same target
                        // get the same id. For example, a targetId of "12345678901" becomes id
                        // 1234567. A shorter or non-numeric target id throws, and the catch drops
                        // the notification.
                        notificationMap.put("id", Integer.parseInt(targetId.substring(0, 7)));
                    } else {
                        // For "c_" ids the seven characters at indexes 22 through 28 are used, so
                        // the target id must be at least 29 characters long and numeric there.
                        notificationMap.put("id", Integer.parseInt(targetId.substring(22, 29)));
                    }
                    notificationMap.put("scheduledDateTime", "");
                    notificationMap.put("timeZoneName", "");
                    notificationMap.put("platformSpecifics", platformSpecifics);
                    notificationDetails = NotificationDetails.from(notificationMap);

                } else {
                    // If the data has no "message" key and the FCM message has no notification
                    // block, this is null, and the next line throws into the catch.
                    RemoteMessage.Notification notification = remoteMessage.getNotification();

                    Map<String, Object> notificationMap = new HashMap<String, Object>();
                    notificationMap.put("title", notification.getTitle());
                    notificationMap.put("body", notification.getBody());
                    // The whole data map, serialized as JSON, becomes the tap payload.
                    notificationMap.put("payload", dataObject.toString());
                    // Every notification on this path shares id 1.
                    notificationMap.put("id", 1);
                    notificationMap.put("scheduledDateTime", "");
                    notificationMap.put("timeZoneName", "");
                    notificationMap.put("platformSpecifics", platformSpecifics);
                    notificationDetails = NotificationDetails.from(notificationMap);
                }
                FlutterLocalNotificationsPlugin.showNotification(this, notificationDetails);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is tagged as GOOGLE_FCM so the io.rong push layer records it as the FCM token
        // for this device.
        PushManager.getInstance().onReceiveToken(this, PushType.GOOGLE_FCM, token);
    }
}
