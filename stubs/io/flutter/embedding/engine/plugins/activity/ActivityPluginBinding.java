package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter embedding's ActivityPluginBinding ({@code J()} = the activity). */
public class ActivityPluginBinding {

    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity J() {
        return activity;
    }
}
