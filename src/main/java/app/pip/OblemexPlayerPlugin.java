/*
 * Connects the player to a Flutter host. It stores the engine binding when attached to the engine,
 * then uses it when an activity attaches to register the "oblemex_player" view factory and a
 * PipLifecycleHandler for that activity. So onAttachedToEngine must run before
 * onAttachedToActivity. Both kinds of activity detach unregister the handler from the application.
 */
package app.pip;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class OblemexPlayerPlugin implements FlutterPlugin, ActivityAware {
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private PipLifecycleHandler lifecycleCallbacks;
    private PlayerViewFactory viewFactory;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only stored here, because the messenger and view registry are first needed when an
        // activity attaches.
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        lifecycleCallbacks = new PipLifecycleHandler(activity);
        // Registered on the Application, so the handler receives lifecycle events for every
        // activity of the app, not only this one.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // The factory is given the same handler, so the views it creates share it with this
        // plugin.
        viewFactory = new PlayerViewFactory(this.flutterPluginBinding.getBinaryMessenger(), lifecycleCallbacks, activity);
        this.flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory("oblemex_player", viewFactory);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The null check covers a detach that arrives before any activity was attached.
        if (activity != null)
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // The factory stays registered and its views keep this handler, so both move to the new
        // activity and the handler is registered again.
        activity = binding.getActivity();
        lifecycleCallbacks.setActivity(activity);
        viewFactory.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onDetachedFromActivity() {
        if (activity != null)
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
