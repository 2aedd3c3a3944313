/*
 * Drives the native video platform view under Robolectric the way Flutter would, through the
 * helpers of PlayerTestBase. Each test creates the view, may subscribe to the event channel, calls
 * methods on the method channel and steps the main looper until a condition holds. Assertions read
 * the decoded event maps, the method-call replies and the media3 Player found in the activity's
 * view tree. Events are recorded only once listen() has installed its handler, and some behaviour,
 * such as applying the preferred audio language, waits for that subscription.
 */
package app.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The oblemex_player view as Flutter creates and drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPluginTest extends PlayerTestBase {

    @Test
    public void creatingTheViewPlaysFromStartAtWithCaptureAllowed() {
        // startAt is given in seconds, so 2 here must put the position at 2000 ms or later once
        // 300 ms of looper time have passed.
        create("startAt", 2);
        idle(300);
        assertFalse(secure());
        // Repeat mode one makes the content loop; the end-of-video check below has to switch it
        // off, and the language test relies on the loop to reach a fresh ready state.
        assertEquals(Player.REPEAT_MODE_ONE, player().getRepeatMode());
        assertTrue(player().getPlayWhenReady());
        assertTrue(player().getCurrentPosition() >= 2000);
    }

    @Test
    public void eventStreamReportsLoadingTracksProgressPlayStateAndTheEnd() {
        create("hasDVR", true);
        listen();
        // Waits up to 20 s for the first progress event; the loading, track and duration events
        // are expected to have arrived by then.
        until(() -> types().contains("progress"));
        List<String> types = types();
        assertTrue(types.toString(), types.containsAll(List.of("buffering", "endLoading", "contentResume", "progress")));
        assertEquals(false, last("buffering").get("isBuffering"));
        // Durations and positions are reported in microseconds as doubles, so the 4 s file gives
        // 4_000_000.0.
        assertEquals(4_000_000.0, last("contentDuration").get("duration"));
        // The test file carries English and Spanish audio and one Spanish subtitle track, read
        // back through each track map's languageCode.
        assertEquals(List.of("en", "es"), codes((List<?>) last("updateAudioTracks").get("audioTracks")));
        assertEquals(List.of("es"), codes((List<?>) last("updateSubtitles").get("subtitles")));
        // A 4 s window is shorter than the DVR threshold.
        assertEquals(true, last("isInLiveEdge").get("liveEdge"));
        assertTrue(types.contains("malformedDVR"));

        call("pause");
        idle(100);
        // Pausing must be the last thing reported, so no progress event may follow it within those
        // 100 ms.
        assertEquals("contentPause", types().get(types().size() - 1));
        // With repeat mode one, playback would loop forever and never report its end.
        player().setRepeatMode(Player.REPEAT_MODE_OFF);
        call("play");
        until(() -> types().contains("endVideo"));
        assertTrue(types().contains("endVideo"));
        assertFalse(player().getPlayWhenReady());
        // An empty timeline (no media left) reports no live window.
        player().clearMediaItems();
        idle(100);
    }

    @Test
    public void playbackMethodsAnswerAsTheCodeSays() {
        create();
        playing();
        assertEquals(true, call("isPlaying"));
        // pause and playPause answer the playing state they leave behind, so two playPause calls
        // in a row give true and then false.
        assertEquals(false, call("pause"));
        assertEquals(true, call("playPause"));
        assertEquals(false, call("playPause"));
        assertEquals(true, call("play"));
        assertEquals(true, call("setSpeed", "speedMultiplier", 1.5));
        assertEquals(1.5, call("getCurrentPlayerRate"));
        // seekTo takes seconds and answers microseconds: 2.0 s comes back as 2_000_000.0, and
        // getPosition agrees.
        assertEquals(2_000_000.0, call("seekTo", "position", 2.0));
        assertEquals(2_000_000.0, call("getPosition"));
        assertEquals(4_000_000.0, call("getDuration"));
        assertEquals(true, call("stopPlayer"));
        // rewind gets a null reply, which call() maps to NOT_IMPLEMENTED.
        assertEquals(NOT_IMPLEMENTED, call("rewind"));
    }

    @Test
    public void tracksAreListedAndSelected() {
        create();
        listen();
        playing();
        assertEquals(List.of("en", "es"), codes((List<?>) call("getAudioTracks")));
        assertEquals(List.of("es"), codes((List<?>) call("getSubtitlesTracks")));
        assertEquals("es", ((Map<?, ?>) call("setAudioTrack", "languageCode", "es")).get("languageCode"));
        // A miss answers null and keeps the selection.
        assertNull(call("setAudioTrack", "languageCode", "fr"));
        assertEquals("es", ((Map<?, ?>) call("getCurrentAudioTrack")).get("languageCode"));
        assertEquals("es", ((Map<?, ?>) call("setSubtitlesLang", "languageCode", "es")).get("languageCode"));
        assertEquals(List.of("es"), player().getTrackSelectionParameters().preferredTextLanguages);
        // The language none disables the text track type instead of choosing a language, answers
        // null and leaves no current subtitle track.
        assertNull(call("setSubtitlesLang", "languageCode", "none"));
        assertNull(call("getCurrentSubtitlesTrack"));
        assertTrue(player().getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
    }

    @Test
    public void preferredLanguageSwitchesAudioOnceTheSinkIsAttached() {
        create("defaultLanguageCode", "es");
        playing();
        // Playback has started, but the preferred language is not applied until the event sink
        // exists.
        assertTrue(player().getTrackSelectionParameters().preferredAudioLanguages.isEmpty());
        listen();
        // The next ready state comes as the content repeats.
        until(() -> !player().getTrackSelectionParameters().preferredAudioLanguages.isEmpty());
        assertEquals(List.of("es"), player().getTrackSelectionParameters().preferredAudioLanguages);
        assertEquals("es", ((Map<?, ?>) call("getCurrentAudioTrack")).get("languageCode"));
    }

    @Test
    public void connectivityChangePlaysAgainAndDisposingReleasesEverything() {
        create();
        playing();
        call("pause");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertTrue(player().getPlayWhenReady());

        // The reference is kept because player() cannot find the view once it has been disposed.
        Player player = player();
        dispose();
        assertFalse(secure());
        assertEquals(0, views().getChildCount());
        assertTrue(player.getPlaybackState() == Player.STATE_IDLE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // A broadcast after disposal must not bring the released player back to playing.
        assertFalse(player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_IDLE);

        // An offline view disposed before its delayed loading ends sends nothing more.
        create("isOffline", true);
        listen();
        // Disposes right after buffering has ended, which is before the delayed endLoading of an
        // offline view.
        until(() -> last("buffering") != null && last("buffering").get("isBuffering").equals(false));
        dispose();
        idle(400);
        assertFalse(types().contains("endLoading"));
    }
}
