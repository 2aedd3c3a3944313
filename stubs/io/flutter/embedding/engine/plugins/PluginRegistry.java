package io.flutter.embedding.engine.plugins;

/** Stand-in for the Flutter engine's PluginRegistry: the plug-ins added to an engine. */
public interface PluginRegistry {

    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);
}
