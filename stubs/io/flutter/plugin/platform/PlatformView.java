package io.flutter.plugin.platform;

import android.view.View;

/** Stand-in for the Flutter embedding's PlatformView: the view shown, {@code a()} = dispose. */
public interface PlatformView {

    View getView();

    void a();
}
