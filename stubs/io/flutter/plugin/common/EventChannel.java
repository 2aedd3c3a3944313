package io.flutter.plugin.common;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Flutter embedding's EventChannel: when Dart sends "listen" on the channel the
 * stream handler's onListen gets an EventSink, and each event given to the sink ({@code success(event)})
 * goes to Dart on the same channel as a success envelope [event]; "cancel" reaches onCancel.
 * Replies to listen / cancel use the method channel's envelopes.
 */
public final class EventChannel {

    private static final String TAG = "EventChannel";

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<Object> codec = StandardMessageCodec.INSTANCE;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** The sink onListen gets; the player sends its events to it. */
    public interface EventSink {
        void success(Object event);
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                switch (call.method) {
                    case "listen":
                        handler.onListen(call.arguments, event ->
                                messenger.send(name, Collections.singletonList(codec.encodeMessage(event)), null));
                        break;
                    case "cancel":
                        handler.onCancel(call.arguments);
                        break;
                    default:
                        reply.reply(null);
                        return;
                }
                reply.reply(Collections.singletonList(codec.encodeMessage(null)));
            } catch (RuntimeException e) {
                Log.e(TAG + "#" + name, "Failed to " + call.method + " event stream", e);
                reply.reply(Arrays.asList("error", e.getMessage(), codec.encodeMessage(null)));
            }
        });
    }
}
