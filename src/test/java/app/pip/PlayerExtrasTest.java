/*
 * Checks picture-in-picture, the media notification for audio-only playback, ad events and the DRM
 * license URL, using PlayerTestBase's helpers and the recorded events. PiP entry is tested from a
 * pause and from startPIP, and again with a banner, an overlay, a config change and a television.
 * The other tests read the notification shadows, the order of ad events and a shadow of
 * HttpMediaDrmCallback.
 */
package app.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.res.Configuration;

import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.ui.PlayerView;

import com.oblemex.xabarin.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewsController;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Picture-in-picture, the media notification, ads and DRM. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest extends PlayerTestBase {

    /**
     * Counts every event of that type so far, which is how a second pipStarted is told from the
     * first.
     */
    int count(String type) {
        return Collections.frequency(types(), type);
    }

    @Test
    public void pausingWhilePlayingAndStartPipEnterPipAndResumingLeavesIt() {
        create();
        listen();
        playing();
        assertEquals(true, last("pipIsAvailable").get("pipIsAvailable"));
        controller.pause();
        // A pause while playing enters PiP by itself, with no startPIP call.
        assertTrue(activity.isInPictureInPictureMode());
        assertEquals(1, count("pipStarted"));
        controller.resume();
        assertEquals(1, count("pipStopped"));
        // Leaving PiP through resume keeps playWhenReady true, so playback goes on.
        assertTrue(player().getPlayWhenReady());

        call("startPIP");
        assertEquals(2, count("pipStarted"));
        controller.resume();
        // The banner keeps a pause from entering PiP, the overlay keeps startPIP from it.
        call("isBannerShowing", "isBannerShowing", true);
        controller.pause().resume();
        call("isOverlayShowing", "isOverlayShowing", true);
        call("startPIP");
        // Still 2, the count from the earlier startPIP: neither the pause under the banner nor
        // startPIP under the overlay added one.
        assertEquals(2, count("pipStarted"));

        // Stopping pauses; the end of the content in PiP leaves PiP and moves the task back.
        controller.pause().stop();
        // stop turns playWhenReady off here, unlike the audio-only case below, where it stays on.
        assertFalse(player().getPlayWhenReady());
        controller.restart().resume();
        call("isOverlayShowing", "isOverlayShowing", false);
        call("startPIP");
        // With repeat off the content can reach its end, and the test then waits for endVideo.
        player().setRepeatMode(Player.REPEAT_MODE_OFF);
        call("play");
        until(() -> types().contains("endVideo"));
        assertTrue(types().contains("endVideo"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void afterAConfigChangePausingTheNewActivityEntersPip() {
        // The plug-in as the embedding drives it through a config change: the view stays, the activity is new.
        dart = new DartExecutor();
        PlatformViewsController platformViews = new PlatformViewsController(dart);
        platformViews.attach(activity, views());
        OblemexPlayerPlugin plugin = new OblemexPlayerPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dart, platformViews));
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
        create();
        listen();
        playing();
        plugin.onDetachedFromActivityForConfigChanges();
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class).setup();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(recreated.get()));
        // Pausing the new activity enters PiP, so the plug-in acts on the activity from the
        // reattach binding.
        recreated.pause();
        assertTrue(recreated.get().isInPictureInPictureMode());
        // One pipStarted in all: the first activity did not enter PiP before the config change.
        assertEquals(1, count("pipStarted"));
    }

    @Test
    public void televisionNeverEntersPip() throws Exception {
        // The television UI mode is set before start() and create, and the later pause then gives
        // no pipStarted at all.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start();
        create();
        listen();
        playing();
        controller.pause();
        assertEquals(0, count("pipStarted"));
    }

    @Test
    public void onlyAudioShowsTheMediaNotificationAndKeepsPlaying() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String poster = "file://" + new File("src/test/resources/media/poster.png").getAbsolutePath();
        create("isOnlyAudio", true, "contentTitle", "Title", "contentSubtitle", "Subtitle", "contentImage", poster);
        playing();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The notification is read by id 151 throughout the test.
        Notification notification = shadowOf(manager).getNotification(151);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Subtitle", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The large icon is not there when the notification first appears, so until polls for it.
        until(() -> shadowOf(manager).getNotification(151).getLargeIcon() != null);
        assertTrue(shadowOf(manager).getNotification(151).getLargeIcon() != null);

        controller.pause().stop();
        // For audio-only content, pause and stop leave playWhenReady true, so playback continues.
        assertTrue(player().getPlayWhenReady());
        dispose();
        // Disposing the player takes the notification away.
        assertNull(shadowOf(manager).getNotification(151));
    }

    @Test
    public void adsTagReportsTheAdBreakAndAClickPauses() {
        create("adsTagURL", "https://ads.example/tag");
        listen();
        until(() -> types().contains("adCompleted"));
        int adStarted = types().indexOf("adStarted");
        // endLoading must come right after adStarted, checked at its index plus one; the message
        // prints the whole list if it fails.
        assertTrue(types().toString(), adStarted >= 0 && types().get(adStarted + 1).equals("endLoading"));
        assertTrue(adStarted < types().indexOf("adCompleted"));
        ((PlayerView) views().getChildAt(0)).getAdViewGroup().performClick();
        assertFalse(player().getPlayWhenReady());
    }

    @Implements(HttpMediaDrmCallback.class)
    public static class ShadowDrmCallback {
        /**
         * Static, so the test reads the value that the last constructed callback received.
         */
        static String licenseUrl;

        /**
         * Replaces the constructor, so the callback the player builds records its default license
         * URL and the real constructor body does not run.
         */
        @Implementation
        protected void __constructor__(String defaultLicenseUrl, DataSource.Factory dataSourceFactory) {
            licenseUrl = defaultLicenseUrl;
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the media3 DRM package is
     * listed for ShadowDrmCallback to take effect.
     */
    @Test
    @Config(shadows = ShadowDrmCallback.class, instrumentedPackages = "androidx.media3.exoplayer.drm")
    public void drmUsesTheLicenseUrlWithTheTokenBehindTheSecureFlag() {
        create("licenseURL", "https://license.example/wv?id=1", "drmToken", "t0k");
        until(() -> player().getPlaybackState() == Player.STATE_READY);
        assertTrue(secure());
        // The license URL already has a query, so the token is joined with an ampersand:
        // "...wv?id=1" becomes "...wv?id=1&drm_token=t0k".
        assertEquals("https://license.example/wv?id=1&drm_token=t0k", ShadowDrmCallback.licenseUrl);
        // Widevine is unsupported here: the dummy media DRM lets the content play.
        assertEquals(Player.STATE_READY, player().getPlaybackState());
    }
}
