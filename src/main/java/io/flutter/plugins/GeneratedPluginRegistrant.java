package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plug-in registrant in the form the Flutter tool writes it: adds each plug-in to the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new app.pip.OblemexPlayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin oblemex_player, app.pip.OblemexPlayerPlugin", e);
    }
  }
}
