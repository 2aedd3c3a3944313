package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's BinaryMessenger: sends messages to Dart on a named channel
 * and routes each channel's messages from Dart to its handler. The messages are Java objects
 * (a MethodCall, or a reply envelope), their values in the codec's wire form.
 */
public interface BinaryMessenger {

    /** Handles a message that Dart sent on a channel. */
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Takes the answer to a message; null means no handler (not implemented). */
    interface BinaryReply {
        void reply(Object reply);
    }

    void send(String channel, Object message, BinaryReply callback);

    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
