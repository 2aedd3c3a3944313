package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter embedding's ActivityPluginBinding. */
public class ActivityPluginBinding {

    private final Activity activity;

    /**
     * Flutter's ActivityPluginBinding is an interface with no constructor.
     */
    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
