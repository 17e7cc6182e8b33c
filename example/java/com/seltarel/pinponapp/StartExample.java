/*
 * The program's start, with Robolectric as Android's host: MainActivity starts on the Flutter
 * engine stand-in and this example plays the Dart side against the server stand-in. It sends the
 * calls a Flutter app sends and prints what comes back. Run with: mvn -q -Pstart test
 */
package com.seltarel.pinponapp;

import static com.seltarel.pinponapp.DartSide.BRIDGE;
import static com.seltarel.pinponapp.DartSide.waitFor;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

/**
 * The runner hosts the Android side, so MainActivity and its views run inside this JUnit test, and
 * every call below goes through DartSide as a Flutter app's calls would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 is passed, so each later step reads the address back from server.baseUrl() rather
        // than assuming one.
        AppServer server = AppServer.start(0);
        DartSide dart = DartSide.startApp();
        // Listening starts before the first bridge call, because the waits below read events the
        // Dart side has gathered.
        dart.listen();
        System.out.println("MainActivity started; app server stand-in at " + server.baseUrl());

        System.out.println("ACTION_UPDATE_REQUEST_HEADER -> " + dart.updateHeaders(server.baseUrl(), ""));
        System.out.println("ACTION_APP_LOGIN_DONE -> "
                + dart.call(BRIDGE, "ACTION_APP_LOGIN_DONE", "{\"access_token\":\"token-rich\"}"));
        // Polls until an ACTION_APP_SUPPORT_GIFTS event has arrived after the login; only then is
        // the gift list requested.
        waitFor("the gift manifest", () -> dart.event("ACTION_APP_SUPPORT_GIFTS") != null);
        System.out.println("ACTION_GET_APP_SUPPORT_GIFTS -> " + dart.call(BRIDGE, "ACTION_GET_APP_SUPPORT_GIFTS", null));

        System.out.println("ACTION_SEND_GIFT -> " + dart.call(BRIDGE, "ACTION_SEND_GIFT",
                "{\"type\":\"FROM_GAME\",\"api\":\"/gifts/send\",\"user_id\":\"u42\",\"user_name\":\"Alice\"}"));
        // Robolectric records the Intents the activity starts; this takes the first one, or prints
        // null if the send started none.
        System.out.println("activity started: " + shadowOf(dart.activity).getNextStartedActivity());

        System.out.println("avatar box view: " + dart.createView("plugins.flutter.io/custom_avatar_box_platform_view", 1,
                new HashMap<>(Map.of("type", "box_intro"))).getView());
        System.out.println("gift view: " + dart.createView("plugins.flutter.io/custom_gift_platform_view", 2, null).getView());
        // Each created view has its own channel, named by its type and the id given to createView,
        // here 2.
        System.out.println("append -> " + dart.call("custom_gift_platform_view_2", "append", "rose"));
        // the codec hands maps over as HashMaps
        HashMap<String, Object> medals = new HashMap<>(Map.of("titles",
                List.of(new HashMap<>(Map.of("type", "m_gold", "text", "Gold"))), "itemHeight", 24.0));
        // The medal titles and item height reach the role view as creation arguments, built from
        // HashMaps as the codec would deliver them.
        System.out.println("medals view: " + dart.createView("plugins.flutter.io/custom_role_platform_view", 3, medals).getView());
        System.out.println("getData -> " + dart.call("custom_avatar_box_platform_view_1", "getData",
                Map.of("avatar", "me", "avatar_box", "box_intro")));

        // Waits for at least two events before printing every event collected so far; fewer than
        // two keeps waitFor polling.
        waitFor("the events", () -> dart.events.size() >= 2);
        for (Object event : dart.events) {
            System.out.println("event: " + event);
        }
        // The server is stopped only after all output is printed.
        server.stop();
    }
}
