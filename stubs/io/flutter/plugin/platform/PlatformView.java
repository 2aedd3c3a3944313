package io.flutter.plugin.platform;

import android.view.View;

/** Stand-in for the Flutter embedding's PlatformView: the view shown, and its disposal. */
public interface PlatformView {

    View getView();

    void dispose();
}
