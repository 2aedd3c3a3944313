package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's MessageCodec. The wire form here is JSON text (standing in
 * for the bytes that travel between Dart and the platform).
 */
public interface MessageCodec<T> {

    String encodeMessage(T message);

    T decodeMessage(String message);
}
