/*
 * Stand-in for the Flutter embedding's BinaryMessenger (the engine is not served here). Messages are
 * passed in-process as objects instead of encoded bytes: send delivers to the other side's handler
 * for the channel, setMessageHandler installs this side's handler.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
