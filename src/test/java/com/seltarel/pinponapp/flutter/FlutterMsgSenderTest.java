/*
 * Checks that native events posted on the EventBus reach the Dart side's EVENTS channel only
 * between a listen and a cancel, and again after a second listen. Each post is followed by idling
 * Robolectric's main looper, so work queued there has run before the assertions read dart.events.
 */
package com.seltarel.pinponapp.flutter;

import static com.seltarel.pinponapp.DartSide.EVENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.lib_bridging_gift.unifiedbridge.union.FlutterNativeEvent;
import com.seltarel.pinponapp.DartSide;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterMsgSenderTest {

    @Test
    public void nativeEventsReachFlutterOnlyWhileItListensAgainAfterACancel() {
        DartSide dart = DartSide.startApp();
        // The later assertions read dart.events, so it must be attached to the EVENTS channel
        // before the first post.
        dart.receive(EVENTS, dart.events);

        EventBus.getDefault().post(new FlutterNativeEvent.SendEvent("early", "{\"a\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.events.isEmpty());

        dart.call(EVENTS, "listen", null);
        EventBus.getDefault().post(new FlutterNativeEvent.SendEvent("ROOM", "{\"a\":1}"));
        // An empty type is expected to arrive as NormalBridge, and each JSON payload string as a
        // map, so {"b":2} becomes a map of b to 2.
        EventBus.getDefault().post(new FlutterNativeEvent.SendEvent("", "{\"b\":2}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("type", "ROOM", "payload", Map.of("a", 1)), dart.events.get(0));
        assertEquals(Map.of("type", "NormalBridge", "payload", Map.of("b", 2)), dart.events.get(1));

        dart.call(EVENTS, "cancel", null);
        EventBus.getDefault().post(new FlutterNativeEvent.SendEvent("late", "{\"a\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 2 because the event posted after cancel is dropped rather than held
        // back. The next listen then puts "again" at index 2.
        assertEquals(2, dart.events.size());

        dart.call(EVENTS, "listen", null);
        EventBus.getDefault().post(new FlutterNativeEvent.SendEvent("again", "{\"a\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("type", "again", "payload", Map.of("a", 1)), dart.events.get(2));
    }
}
