package cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.oblemex.oblemex_player.ChromeCast.CustomExpandedControllerActivity;
import com.oblemex.xabarin.MainActivity;
import com.oblemex.xabarin.R;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vc.s_2;

/** Job 17: Cast through the player plug-in as Flutter drives it; the Cast stand-in plays the device. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final List<String> events = new ArrayList<>();
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DartExecutor dart = activity.getFlutterEngine().j();
    private final s_2 sessions = vc.b_2.e(activity).c();
    private final String media = "file://" + new File("src/test/resources/media/two-languages.mp4").getAbsolutePath();
    private Object reply;

    private void createView() {
        dart.setDartMessageHandler("oblemex_player_event_channel", (m, r) -> events.add((String) ((List<?>) m).get(0)));
        dart.handleMessageFromDart("flutter/platform_views", new MethodCall("create", Map.of("id", 0, "viewType", "oblemex_player",
                "params", "{\"contentURL\":\"" + media + "\",\"startAt\":2,\"contentTitle\":\"T\",\"contentSubtitle\":\"S\","
                        + "\"contentImage\":\"file:///p.png\",\"licenseURL\":\"https://lic/?a=1\",\"drmToken\":\"tok\","
                        + "\"hasDVR\":false,\"isOffline\":false,\"isLive\":false,\"isTV\":false}")), r -> { });
        call("listen", "oblemex_player_event_channel");
    }

    private void call(String method, String channel) {
        dart.handleMessageFromDart(channel, new MethodCall(method, null), r -> reply = ((List<?>) r).get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String method) {
        call(method, "oblemex_player_method_channel");
    }

    private boolean sent(String event) {
        return events.stream().anyMatch(e -> e.contains(event));
    }

    /** Lets time pass until the event was sent; the player loads on its own thread. */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !sent(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(events.toString(), sent(event));
    }

    private static MediaRouteButton routeButton(View view) {
        if (view instanceof MediaRouteButton) return (MediaRouteButton) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MediaRouteButton found = routeButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void sessionStartLoadsTheMediaOnTheReceiverAndRemoteIdleStopsIt() {
        createView();
        call("castMedia");
        call("castMedia");
        MediaRouteButton button = routeButton(activity.getWindow().getDecorView());
        assertTrue(button.getDialogFactory() instanceof CastDialogFactory);
        assertTrue(button.getRouteSelector().hasControlCategory("com.google.android.gms.cast.CATEGORY_CAST/YOUR_CAST_RECEIVER_APP_ID"));

        sessions.startSession();
        RemoteMediaClient receiver = sessions.d().r();
        MediaInfo loaded = receiver.getMediaInfo();
        assertEquals(media, loaded.getContentUrl());
        assertEquals(1, loaded.getStreamType());
        assertEquals("T", loaded.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
        assertEquals("S", loaded.getMetadata().getString("com.google.android.gms.cast.metadata.SUBTITLE"));
        assertEquals("file:///p.png", loaded.getMetadata().getImages().get(0).getUrl().toString());
        assertEquals("https://lic/?a=1&drm_token=tok", loaded.getCustomData().optString("licenseUrl"));
        assertEquals(2000, receiver.g(), 100);
        assertEquals(1, events.stream().filter(e -> e.contains("startCast")).count());
        // While casting, picture-in-picture does not start.
        call("startPIP");
        assertFalse(sent("pipStarted"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CustomExpandedControllerActivity controls = Robolectric.buildActivity(CustomExpandedControllerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("T", ((TextView) controls.findViewById(R.id.cast_title)).getText().toString());
        TextView playPause = controls.findViewById(R.id.cast_play_pause);
        assertEquals("Pause", playPause.getText().toString());
        playPause.performClick();
        assertEquals("Play", playPause.getText().toString());
        assertFalse(receiver.isPlaying());

        receiver.moveToIdle();
        assertEquals(null, sessions.d());
        assertTrue(events.toString(), sent("stopCast") && sent("\"activeCastSession\":false") && sent("endVideo"));
        call("getPosition");
        assertEquals(receiver.g() * 1000.0, Double.parseDouble((String) reply), 1000);
    }

    @Test
    public void aCurrentSessionIsReportedAndItsEndSendsStopCast() throws Exception {
        sessions.startSession();
        createView();
        waitFor("\"activeCastSession\":true");

        call("castMedia");
        sessions.c(true);
        assertTrue(sent("stopCast"));

        call("showCastControls");
        assertEquals(CustomExpandedControllerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
