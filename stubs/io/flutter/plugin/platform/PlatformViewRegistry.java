package io.flutter.plugin.platform;

/** Stand-in for the Flutter embedding's PlatformViewRegistry: platform view factories by type. */
public interface PlatformViewRegistry {

    /** False when a factory is already registered for the type. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
