package io.flutter.plugin.common;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Flutter embedding's MethodChannel: a handler for the method calls Dart sends on
 * one named channel. Each answer goes back as a reply envelope (as Flutter's method codec makes
 * them): a one-item list [result] for success, a three-item list [code, message, details] for an
 * error, and null for not implemented. Results and details pass through the channel's codec, so an
 * unsupported value fails the call as in Flutter.
 */
public class MethodChannel {

    private static final String TAG = "MethodChannel";

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<Object> codec = StandardMessageCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** A null handler removes the channel's handler. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(Collections.singletonList(codec.encodeMessage(result)));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(Arrays.asList(errorCode, errorMessage, codec.encodeMessage(errorDetails)));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // Flutter answers an exception thrown by the handler as an "error" reply.
                Log.e(TAG + "#" + name, "Failed to handle method call", e);
                reply.reply(Arrays.asList("error", e.getMessage(), codec.encodeMessage(null)));
            }
        });
    }
}
