/*
 * Robolectric tests for the messaging service. Each test builds a RemoteMessage from a Bundle,
 * passes it to onMessageReceived and inspects what the notification manager's shadow recorded.
 * Data messages carry a JSON string under "message". The tests read each notification's title,
 * text and channel id, plus the route JSON stored in its content intent under the local
 * notifications plugin's payload key. A last test checks that a new token is handed to the push
 * library.
 */
package com.seltarel.pinponapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import io.rong.push.PushManager;
import io.rong.push.PushType;

@RunWith(RobolectricTestRunner.class)
public class PinponFirebaseMessagingServiceTest {
    private PinponFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void create() {
        // The service is built and created through Robolectric, so it has a context from which to
        // get the notification manager.
        service = Robolectric.buildService(PinponFirebaseMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Wraps the JSON as the "message" data entry of a message.
     */
    private void receive(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * The route is the payload extra of the intent held by the notification's content
     * PendingIntent, parsed as JSON with routeName and routeParams.
     */
    private static JSONObject route(Notification notification) throws Exception {
        Bundle extras = shadowOf(notification.contentIntent).getSavedIntent().getExtras();
        return new JSONObject(extras.getString(FlutterLocalNotificationsPlugin.PAYLOAD));
    }

    @Test
    public void chatMessagesBecomeNotificationsThatOpenTheirChat() throws Exception {
        receive("{\"conversationType\":1,\"senderName\":\"Bob\",\"pushContent\":\"Hi\",\"targetId\":\"12345678901\"}");
        receive("{\"conversationType\":3,\"senderName\":\"Bob\",\"pushContent\":\"Hello all\",\"targetId\":\"76543210000\",\"channelName\":\"Friends\"}");
        receive("{\"conversationType\":3,\"pushContent\":\"Room news\",\"targetId\":\"c_abcdefghijklmnopqrst1111111\"}");

        // The ids looked up are the first seven digits of the two numeric targets and the last
        // seven characters of the room target, so each message is found under its own id.
        Notification person = notifications.getNotification(1234567);
        assertEquals("Bob", title(person));
        assertEquals("Hi", text(person));
        assertEquals("scene_chat/scene_chat", route(person).getString("routeName"));
        assertEquals(1, route(person).getJSONObject("routeParams").getInt("conversationType"));
        assertEquals("12345678901", route(person).getJSONObject("routeParams").getString("targetId"));

        Notification group = notifications.getNotification(7654321);
        // A group message is titled by its channel name, not by its sender.
        assertEquals("Friends", title(group));
        assertEquals(3, route(group).getJSONObject("routeParams").getInt("conversationType"));

        Notification room = notifications.getNotification(1111111);
        assertEquals("Room news", text(room));
        // The third message, sent as type 3 with no sender and a room-style target, is routed as
        // type 8 and posted on the channel id checked here.
        assertEquals(8, route(room).getJSONObject("routeParams").getInt("conversationType"));
        assertEquals("Zervo", room.getChannelId());
    }

    @Test
    public void aSystemMessagePostsNothing() {
        // Conversation type 6 with target "system" posts no notification at all.
        receive("{\"conversationType\":6,\"pushContent\":\"Maintenance\",\"targetId\":\"system\"}");

        assertEquals(0, notifications.size());
    }

    @Test
    public void aNotificationMessageShowsItsTitleAndBody() {
        Bundle bundle = new Bundle();
        // Setting gcm.n.e to 1 marks the bundle as a notification message, so its title and body
        // come from gcm.n.title and gcm.n.body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Pinpon");
        bundle.putString("gcm.n.body", "You have a gift");
        bundle.putString("campaign", "c1");
        service.onMessageReceived(new RemoteMessage(bundle));

        // Such a message is posted under id 1.
        Notification notification = notifications.getNotification(1);
        assertEquals("Pinpon", title(notification));
        assertEquals("You have a gift", text(notification));
    }

    @Test
    public void aNewTokenReachesThePushService() {
        // The token given to onNewToken must then be returned by the push manager for the FCM push
        // type.
        service.onNewToken("fcm-token-1");

        assertEquals("fcm-token-1", PushManager.getInstance().getToken(PushType.GOOGLE_FCM));
    }
}
