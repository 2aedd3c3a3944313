/*
 * Drives the player plug-in's Cast handling through PlayerTestBase and checks what reaches the
 * receiver and which events come back. The first test asks for casting, then starts a session and
 * checks the loaded media, the controller activity and what an idle receiver reports. The second
 * starts the session before the view exists and checks that it is reported and that its end sends
 * stopCast.
 */
package app.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import cast.CastDialogFactory;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.oblemex.oblemex_player.ChromeCast.CustomExpandedControllerActivity;
import com.oblemex.xabarin.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cast through the player plug-in as Flutter drives it; the Cast stand-in plays the device. */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends PlayerTestBase {

    private void createView() {
        create("startAt", 2, "contentTitle", "T", "contentSubtitle", "S", "contentImage", "file:///p.png",
                "licenseURL", "https://lic/?a=1", "drmToken", "tok");
        listen();
    }

    /** Calls the player's method and runs what it posts. */
    private Object run(String method) {
        // Idling the main looper after the call runs whatever the call posted, so the checks that
        // follow see its effects.
        Object answer = call(method);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private SessionManager sessions() {
        return CastContext.getSharedInstance(activity).getSessionManager();
    }

    private boolean activeCastSession(boolean active) {
        // Matches on the event's value too, so a report of true and a later report of false are
        // told apart.
        return events.stream().anyMatch(e -> "activeCastSession".equals(e.get("eventType")) && e.get("activeCastSession").equals(active));
    }

    private static MediaRouteButton routeButton(View view) {
        if (view instanceof MediaRouteButton) return (MediaRouteButton) view;
        // The loop condition rechecks instanceof, so a leaf view skips the loop and falls through
        // to null; the search is depth-first and returns the first button found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MediaRouteButton found = routeButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void sessionStartLoadsTheMediaOnTheReceiverAndRemoteIdleStopsIt() {
        createView();
        run("castMedia");
        // Asking twice before any session exists still leads to a single startCast once the
        // session starts, as checked below.
        run("castMedia");
        MediaRouteButton button = routeButton(activity.getWindow().getDecorView());
        assertTrue(button.getDialogFactory() instanceof CastDialogFactory);
        assertTrue(button.getRouteSelector().hasControlCategory("com.google.android.gms.cast.CATEGORY_CAST/YOUR_CAST_RECEIVER_APP_ID"));

        SessionManager sessions = sessions();
        sessions.startSession();
        RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();
        MediaInfo loaded = receiver.getMediaInfo();
        assertEquals(MEDIA, loaded.getContentUrl());
        assertEquals(1, loaded.getStreamType());
        assertEquals("T", loaded.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
        assertEquals("S", loaded.getMetadata().getString("com.google.android.gms.cast.metadata.SUBTITLE"));
        assertEquals("file:///p.png", loaded.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals("https://lic/?a=1&drm_token=tok", loaded.getCustomData().optString("licenseUrl"));
        // startAt 2 from createView puts the receiver near 2000 ms; anything within 100 ms either
        // way passes.
        assertEquals(2000, receiver.getApproximateStreamPosition(), 100);
        assertEquals(1, Collections.frequency(types(), "startCast"));
        // While casting, picture-in-picture does not start.
        run("startPIP");
        assertFalse(types().contains("pipStarted"));

        // After 500 ms of main looper time the next started activity is the controller, which is
        // then built from that intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CustomExpandedControllerActivity controls = Robolectric.buildActivity(CustomExpandedControllerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("T", ((TextView) controls.findViewById(R.id.cast_title)).getText().toString());
        TextView playPause = controls.findViewById(R.id.cast_play_pause);
        // The receiver is playing, so the button offers Pause; a click pauses the receiver and the
        // label turns to Play.
        assertEquals("Pause", playPause.getText().toString());
        playPause.performClick();
        assertEquals("Play", playPause.getText().toString());
        assertFalse(receiver.isPlaying());

        // An idle receiver ends the session here, which the plug-in reports as stopCast, a false
        // activeCastSession and endVideo.
        receiver.moveToIdle();
        assertEquals(null, sessions.getCurrentCastSession());
        assertTrue(events.toString(), types().contains("stopCast") && activeCastSession(false) && types().contains("endVideo"));
        // A second idle from the receiver finds casting already stopped.
        receiver.moveToIdle();
        // After the second idle, getPosition still follows the receiver's position times 1000, to
        // within 1000.
        assertEquals(receiver.getApproximateStreamPosition() * 1000.0, (Double) call("getPosition"), 1000);
    }

    @Test
    public void aCurrentSessionIsReportedAndItsEndSendsStopCast() {
        SessionManager sessions = sessions();
        sessions.startSession();
        createView();
        // The session began before the view existed; until waits for the view to report it as
        // active.
        until(() -> activeCastSession(true));
        assertTrue(events.toString(), activeCastSession(true));

        // The receiver has nothing loaded: the controller shows no title.
        run("showCastControls");
        CustomExpandedControllerActivity controls = Robolectric.buildActivity(CustomExpandedControllerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("", ((TextView) controls.findViewById(R.id.cast_title)).getText().toString());

        run("castMedia");
        sessions.endCurrentSession(true);
        assertTrue(types().contains("stopCast"));

        run("showCastControls");
        // With the session ended, showCastControls still starts the controller activity.
        assertEquals(CustomExpandedControllerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
