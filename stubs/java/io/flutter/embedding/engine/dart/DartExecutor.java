/*
 * Stand-in for the Flutter embedding's DartExecutor. No Dart VM runs here: the executor routes
 * messages in-process between the platform side (getBinaryMessenger, what plugins use) and whoever
 * plays the Dart side (getDartMessenger). A message to a channel with no handler on the other side
 * is answered with null, as the engine does. Handlers run on the sender's thread.
 */
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger dartMessenger = new BinaryMessenger() {
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            deliver(platformHandlers, channel, message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            install(dartHandlers, channel, handler);
        }
    };

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /**
     * The messenger of the Dart side: its sends reach the platform's handlers, its handlers receive
     * what the platform sends.
     */
    public BinaryMessenger getDartMessenger() {
        return dartMessenger;
    }

    public boolean hasPlatformHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        deliver(dartHandlers, channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        install(platformHandlers, channel, handler);
    }

    private static void deliver(Map<String, BinaryMessageHandler> handlers, String channel, Object message,
                                BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        BinaryReply reply = callback == null ? r -> { } : callback;
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    private static void install(Map<String, BinaryMessageHandler> handlers, String channel,
                                BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
