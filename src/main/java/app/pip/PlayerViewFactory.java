/*
 * Turns creation parameters from Dart into a PlayerPlatformView and routes method-channel calls to
 * that view's player, replying with its state. The event channel is bound once in the constructor.
 * Its sink goes to the current view when Dart starts listening, so a view must already exist by
 * then. Each create rebuilds the method channel, reads the parameter map, sets or clears the
 * secure flag on the activity window and replaces view. Positions arrive in seconds and leave as
 * the player's milliseconds times 1000.
 */
package app.pip;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * One factory serves every "oblemex_player" view and also handles the method and event
 * channels. Only the most recently created view is kept in view, so all calls reach the latest
 * one.
 */
public class PlayerViewFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    BinaryMessenger messenger;
    PlayerPlatformView view;
    /**
     * Package-visible so the plugin can point the factory at a new activity after a configuration
     * change.
     */
    Activity activity;
    private MethodChannel methodChannel;
    private final EventChannel eventChannel;
    Map<String, Object> params;
    PipLifecycleHandler lifecycleCallbacks;

    public PlayerViewFactory(BinaryMessenger messenger, PipLifecycleHandler lifecycleHandler, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
        eventChannel = new EventChannel(messenger, "oblemex_player_event_channel");
        eventChannel.setStreamHandler(this);

        params = null;
        lifecycleCallbacks = lifecycleHandler;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink reaches only the view that is current when listening starts; views created
        // later are not handed this sink.
        view.setEventSink(events);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The method channel is created again on every create, and the handler is set on that
        // channel name each time.
        methodChannel = new MethodChannel(messenger, "oblemex_player_method_channel");
        methodChannel.setMethodCallHandler(this);
        // If args is not a Map, the map from the previous create is read again.
        if (args instanceof Map) {
            params = (Map<String, Object>) args;
        }

        String contentURL = (String) params.get("contentURL");
        String adsTagURL = (String) params.get("adsTagURL");
        String drmLicenseURL = (String) params.get("licenseURL");
        String defaultLanguageCode = (String) params.get("defaultLanguageCode");
        Boolean isOnlyAudio = (Boolean) params.get("isOnlyAudio");
        int startAt = 0;
        // When startAt is present, it must arrive as an Integer for this cast.
        if (params.get("startAt") != null) startAt = (int) params.get("startAt");
        String contentTitle = (String) params.get("contentTitle");
        String contentSubtitle = (String) params.get("contentSubtitle");
        String contentImage = (String) params.get("contentImage");
        String drmToken = (String) params.get("drmToken");
        // These four flags are cast to primitive boolean, so each key must be present with a
        // Boolean value, or this line or the next ones throw.
        boolean hasDVR = (boolean) params.get("hasDVR");
        boolean isOffline = (boolean) params.get("isOffline");
        boolean isLive = (boolean) params.get("isLive");
        boolean isTV = (boolean) params.get("isTV");

        // Screen capture is blocked only when both a DRM license URL and a DRM token are given
        if (drmLicenseURL != null && drmToken != null) {
            // Reason: the window belongs to the activity that all views share, so without the
            // clear branch a flag set for an earlier DRM view would still block capture for a
            // later plain one.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // A missing isOnlyAudio value is treated as false.
        view = new PlayerPlatformView(context, contentURL, adsTagURL, isOffline, lifecycleCallbacks, drmLicenseURL, defaultLanguageCode, isOnlyAudio == null ? false : isOnlyAudio, startAt, contentTitle, contentSubtitle, contentImage, hasDVR, activity, drmToken, isLive, isTV);
        return view;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.d("METHOD", "onMethodCall: " + call.method);
        switch (call.method) {
            case "castMedia":
                view.setupCastButton();
                break;
            case "isPlaying":
                result.success(view.getPlayer().isPlaying());
                break;
            case "setSpeed":
                // The speedMultiplier argument is unboxed to a double, so it must be present and
                // arrive as a Double.
                double speedMultiplier = call.argument("speedMultiplier");
                view.getPlayer().setPlaybackParameters(view.getPlayer().getPlaybackParameters().withSpeed((float) speedMultiplier));
                result.success(true);
                break;
            case "pause":
                view.getPlayer().pause();
                // The replies for pause and play give the new playing state, false after pause and
                // true after play, as playPause does below.
                result.success(false);
                break;
            case "play":
                view.getPlayer().play();
                result.success(true);

                break;
            case "getAudioTracks":
                result.success(view.getAudioTracks());
                break;
            case "getSubtitlesTracks":
                result.success(view.getSubtitleTracks());
                break;
            case "getCurrentAudioTrack":
                result.success(view.getSelectedAudioTrack());
                break;
            case "getCurrentSubtitlesTrack":
                result.success(view.getSelectedSubtitle());
                break;
            case "getCurrentPlayerRate":
                result.success(view.getPlayer().getPlaybackParameters().speed);
                break;
            case "setSubtitlesLang":
                result.success(view.selectSubtitle(call.argument("languageCode")));
                break;
            case "setAudioTrack":
                result.success(view.selectAudioLanguage(call.argument("languageCode")));
                break;
            case "getPosition":
                // The player reports milliseconds, so 1500 ms is sent as 1,500,000.0.
                result.success(view.getPlayer().getCurrentPosition() * 1000d);
                break;
            case "seekTo":
                // Scaled before the cast, so 2.7 becomes 2700.
                long seekPosition = (long) ((double) call.argument("position") * 1000);
                view.getPlayer().seekTo(seekPosition);
                // The reply is the reading taken after the seek, times 1000, capped at the
                // duration. For example, 2000 gives 2,000,000.
                result.success(Math.min(view.getPlayer().getCurrentPosition() * 1000d, view.getDuration()));
                break;
            case "getDuration":
                result.success(view.getDuration());
                break;
            case "startPIP":
                lifecycleCallbacks.enterPip();
                break;
            case "stopPlayer":
                result.success(true);
                break;
            case "stopPIP":
                break;
            case "playPause":
                if (view.getPlayer() == null) return;
                // Toggles on the current state and replies with the state after the toggle.
                if (view.getPlayer().isPlaying()) {
                    view.getPlayer().pause();
                    result.success(false);
                } else {
                    view.getPlayer().play();


                    result.success(true);
                }
                break;
            case "isOverlayShowing":
                view.setPipDisabled(call.argument("isOverlayShowing"));
                break;
            case "isBannerShowing":
                view.setPipBlocked(call.argument("isBannerShowing"));
                break;
            case "showCastControls":
                view.openExpandedController();
                break;
            default:
                // Any unlisted method name gets notImplemented, which a Flutter caller sees as a
                // missing plugin implementation.
                result.notImplemented();
        }
    }

    @Override
    public void onCancel(Object arguments) {
    }
}
