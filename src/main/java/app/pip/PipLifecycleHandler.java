/*
 * Moves video playback of one tracked activity into picture-in-picture when that activity pauses
 * while its ExoPlayer is playing, and restores state when it resumes. Setters inject the context,
 * player, event sink, pipListener and flags before lifecycle callbacks arrive; enterPip needs
 * pipListener, context and player already set. onActivityPaused may call enterPip, which builds a
 * MediaSession, enters PiP and sets inPipMode. onActivityResumed releases that session, clears
 * inPipMode and reports pipStopped. The flags keepPlaying, pauseOnBackground, autoEnter,
 * pipDisabled and pipBlocked decide whether each callback plays, pauses or enters PiP.
 */
package app.pip;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;

import io.flutter.plugin.common.EventChannel;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import androidx.media3.session.MediaSession;

public class PipLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private Activity activity;
    /**
     * Computed once from the constructor's activity; setActivity does not update it, and a true
     * value stops automatic PiP entry on pause.
     */
    private final boolean isTelevision;
    MediaSession mediaSession;
    boolean inPipMode = false;
    private Context context;
    private ExoPlayer player;
    private EventChannel.EventSink eventSink;
    private boolean keepPlaying = false;
    private boolean autoEnter = false;
    private boolean pauseOnBackground = false;
    private boolean pipDisabled = false;
    /**
     * Unlike pipDisabled, this is checked only by onActivityPaused and onActivityResumed; a direct
     * enterPip call ignores it.
     */
    private boolean pipBlocked = false;
    private kj.CastStatus pipListener;

    public PipLifecycleHandler(Activity activity) {
        this.activity = activity;
        UiModeManager manager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        this.isTelevision = Configuration.UI_MODE_TYPE_TELEVISION == manager.getCurrentModeType();
    }

    public void enterPip() {
        // Net effect: returns exactly when pipListener.isCasting() is true. pipListener must be set
        // first or this throws NullPointerException.
        if ((pipListener.isCasting() || pipListener.isConnected()) && !(!pipListener.isCasting() && pipListener.isConnected())) return;
        // PictureInPictureParams needs API 26 (O); below that, or with pipDisabled set, nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !pipDisabled) {
            try {

                // A fresh random id per entry keeps the new session's id distinct from any earlier
                // one.
                String sessionId = UUID.randomUUID().toString();

                mediaSession = new MediaSession.Builder(context, player)
                        .setId(sessionId)
                        .build();

                // The window ratio is fixed at 16:9 whatever the video's size.
                Rational aspectRatio = new Rational(16, 9);
                android.app.PictureInPictureParams.Builder builder = new android.app.PictureInPictureParams.Builder();
                builder.setAspectRatio(aspectRatio);

                activity.enterPictureInPictureMode(builder.build());
                if (this.eventSink != null) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("eventType", "pipStarted");
                    this.eventSink.success(event);
                }
                // Set last, so when enterPictureInPictureMode throws, inPipMode stays false and
                // pipStarted is not sent.
                inPipMode = true;
            } catch (IllegalStateException exception) {
                Log.e("AppLifecycleHandler", "Failed to enter PIP mode", exception);
                // The media session built for this entry is released again.
                if (mediaSession != null) mediaSession.release();
                mediaSession = null;
            }
        }
    }

    /** A config change hands the handler the recreated activity. */
    public void setActivity(Activity activity) {
        // Lifecycle callbacks compare against this reference, so without the update, events from
        // the new activity are ignored.
        this.activity = activity;
    }

    public void setPipListener(kj.CastStatus pipListener) {
        this.pipListener = pipListener;
    }

    public void setAutoEnter(boolean autoEnter) {
        this.autoEnter = autoEnter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEventSink(EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public void setPipBlocked(boolean pipBlocked) {
        this.pipBlocked = pipBlocked;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (player == null) return;
        // Example: pipDisabled false, autoEnter true and pipBlocked false skips play; with
        // autoEnter false it plays.
        if (!pipDisabled && (!autoEnter || pipBlocked)) {
            player.play();
        }
        // The media session is released and inPipMode resets on every return; pipStopped is sent
        // only when an event sink is set.
        if (inPipMode) {
            if (mediaSession != null) {
                mediaSession.release();
            }
            mediaSession = null;
            if (this.eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put("eventType", "pipStopped");
                this.eventSink.success(event);
            }
            inPipMode = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the tracked activity counts, and only while playback is running on a non-TV device.
        if (activity == this.activity && !keepPlaying && player != null && player.isPlaying() && !isTelevision && !pipDisabled && !pipBlocked) {
            enterPip();
        }
        // Runs after the possible enterPip, so a successful entry sets inPipMode and keeps
        // playback going.
        if (pauseOnBackground && player != null && !inPipMode && !this.keepPlaying) {
            player.pause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pauses even in PiP mode and regardless of pauseOnBackground; only keepPlaying prevents
        // it.
        if (
                !keepPlaying &&
                        player != null &&
                        activity == this.activity
        ) {
            player.pause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }

    public void setPipDisabled(boolean pipDisabled) {
        this.pipDisabled = pipDisabled;
    }

    public void setPauseOnBackground(boolean pauseOnBackground) {
        this.pauseOnBackground = pauseOnBackground;
    }
}
