package io.flutter.embedding.android;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the Flutter embedding's activity base. On create it makes an engine, attaches it
 * to this activity and calls configureFlutterEngine; the content view is the container platform
 * views are shown in. On destroy it detaches the engine and destroys it.
 */
public class FlutterActivity extends FragmentActivity {

    private static final String TAG = "FlutterActivity";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout platformViews = new FrameLayout(this);
        setContentView(platformViews);
        flutterEngine = new FlutterEngine();
        flutterEngine.getPlatformViewsController().attach(this, platformViews);
        flutterEngine.attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Registers the app's plug-ins through its generated registrant, found by name as Flutter does. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.w(TAG, "Tried to automatically register plugins with FlutterEngine ("
                    + flutterEngine + ") but could not find or invoke the GeneratedPluginRegistrant.", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.detachFromActivity();
        flutterEngine.getPlatformViewsController().detach();
        flutterEngine.destroy();
        super.onDestroy();
    }
}
