package com.seltarel.pinponapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

/**
 * Plays the Dart side of the app against the engine stand-in: calls methods on channels, listens to
 * the event channel and creates platform views, as a Flutter app does.
 */
public class DartSide {
    public static final String BRIDGE = "com.seltarel.pinponapp.MethodChannel";
    public static final String EVENTS = "eventChannel";
    public static final Object UNANSWERED = "<unanswered>";
    public static final Object NOT_IMPLEMENTED = "<not implemented>";

    public final MainActivity activity;
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private final FlutterEngine engine;
    private final BinaryMessenger messenger;

    private DartSide(MainActivity activity) {
        this.activity = activity;
        this.engine = activity.getFlutterEngine();
        this.messenger = engine.getDartExecutor().getDartMessenger();
    }

    /**
     * Starts the app as Android starts it, and plays its Dart side.
     */
    public static DartSide startApp() {
        return new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * The header update that points the app at the server, with the headers given as JSON members.
     */
    public Object updateHeaders(String serverUrl, String headers) {
        return call(BRIDGE, "ACTION_UPDATE_REQUEST_HEADER", "{\"host\":\"" + serverUrl + "\"" + headers + "}");
    }

    public Object call(String channel, String method, Object arguments) {
        Object[] reply = {UNANSWERED};
        new MethodChannel(messenger, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        return reply[0];
    }

    /**
     * Collects what the platform invokes or sends on a channel: method calls' arguments, or events.
     */
    public void receive(String channel, List<Object> into) {
        messenger.setMessageHandler(channel, (message, reply) -> {
            if (message instanceof List) {
                into.add(((List<?>) message).get(0));
            } else if (message != null) {
                into.add(message);
            }
            reply.reply(null);
        });
    }

    public void listen() {
        receive(EVENTS, events);
        call(EVENTS, "listen", null);
    }

    /**
     * The event that the native side sent to Flutter for an action, as {type, payload}.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> event(String action) {
        for (Object event : events) {
            Map<String, Object> payload = (Map<String, Object>) ((Map<String, Object>) event).get("payload");
            if (payload != null && action.equals(payload.get("action"))) {
                return (Map<String, Object>) event;
            }
        }
        return null;
    }

    public PlatformView createView(String viewType, int id, Object params) {
        Map<String, Object> create = new HashMap<>();
        create.put("id", id);
        create.put("viewType", viewType);
        create.put("params", params);
        create.put("width", 200);
        create.put("height", 200);
        call("flutter/platform_views", "create", create);
        return engine.getPlatformViewsController().getPlatformViewById(id);
    }

    /**
     * Runs the main looper, its clock keeping pace with the real time of the worker threads, until
     * the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
