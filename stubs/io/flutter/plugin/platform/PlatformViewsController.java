package io.flutter.plugin.platform;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the Flutter embedding's PlatformViewsController: keeps the registered factories and
 * answers Dart's "create" {id, viewType, params (JSON text)} and "dispose" {id} on the
 * "flutter/platform_views" channel. A created view is shown in the activity's container; the params
 * are decoded with the factory's codec.
 */
public class PlatformViewsController implements PlatformViewRegistry {

    public static final String CHANNEL = "flutter/platform_views";

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final SparseArray<PlatformView> views = new SparseArray<>();
    private Context context;
    private ViewGroup container;

    public PlatformViewsController(BinaryMessenger messenger) {
        new MethodChannel(messenger, CHANNEL).setMethodCallHandler((call, result) -> {
            int id = call.<Integer>argument("id");
            switch (call.method) {
                case "create":
                    create(id, call.argument("viewType"), call.argument("params"));
                    result.success(id);
                    break;
                case "dispose":
                    dispose(id);
                    result.success(null);
                    break;
                default:
                    // Flutter's controller also handles calls such as resize, touch and
                    // clearFocus, which get not implemented here.
                    result.notImplemented();
            }
        });
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) return false;
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The activity's context and the container the views are shown in. */
    public void attach(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void detach() {
        context = null;
        container = null;
    }

    private void create(int id, String viewType, String params) {
        if (views.get(id) != null) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + id);
        }
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(params);
        PlatformView view = factory.create(context, id, args);
        views.put(id, view);
        View shown = view.getView();
        if (shown != null && container != null) {
            // Each view fills the container here, whereas Flutter's create also reads the width,
            // height and direction that Dart sends.
            container.addView(shown, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void dispose(int id) {
        PlatformView view = views.get(id);
        if (view == null) {
            throw new IllegalStateException("Trying to dispose a platform view with unknown id: " + id);
        }
        View shown = view.getView();
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        views.remove(id);
        view.dispose();
    }

    /** Disposes every view still open (the engine is going away). */
    public void disposeAll() {
        while (views.size() > 0) dispose(views.keyAt(0));
    }
}
