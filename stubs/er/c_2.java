package er;

/**
 * Stand-in for the Flutter embedding's event channel under the short name the player plug-in
 * uses; {@code b_2} is its event sink, {@code a(event)} sends one event to Dart.
 * {@link io.flutter.plugin.common.EventChannel} implements this and its EventSink extends b_2.
 */
public interface c_2 {

    interface b_2 {
        void a(Object event);
    }
}
