package io.flutter.plugin.common;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;

import er.c_2;

/**
 * Stand-in for the Flutter embedding's EventChannel: when Dart sends "listen" on the channel the
 * stream handler's onListen gets an EventSink, and each event given to the sink ({@code a(event)})
 * goes to Dart on the same channel as a success envelope [event]; "cancel" reaches onCancel.
 * Replies to listen / cancel use the method channel's envelopes.
 */
public final class EventChannel implements c_2 {

    private static final String TAG = "EventChannel";

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<Object> codec = StandardMessageCodec.a;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** The sink onListen gets; the player sends its events to it as {@code c_2.b_2}. */
    public interface EventSink extends c_2.b_2 {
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
