/*
 * Starts MainActivity under Robolectric for each test and sends method calls on two channel names
 * through the engine's Dart executor, as the Dart side would. call() decodes each reply envelope
 * into a plain answer, so the tests can compare strings. The tests cover plugin registration,
 * unknown methods, Adobe setup and its lifecycle, Chromecast setup and the stored consent string.
 */
package com.oblemex.xabarin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.adobe.marketing.mobile.MobileCore;

import app.pip.OblemexPlayerPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Plays the Dart side of the app's two channels, as the app starts under the Flutter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String ANDROID = "channelAndroid", CMP = "nativoAndroid.flutter.io/cmp";

    ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // setup() runs create, start and resume, so every test begins with a resumed activity; the
        // Adobe test depends on that.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Dart's answer: the result, "not implemented" or "error". */
    Object call(String channel, String method, String json) {
        // A one-element array lets the lambda write the answer; if the reply callback has not run
        // when the call returns, the answer stays "unanswered".
        Object[] answer = {"unanswered"};
        controller.get().getFlutterEngine().getDartExecutor().handleMessageFromDart(channel,
                new MethodCall(method, StandardMessageCodec.INSTANCE.decodeMessage(json)), reply -> {
                    List<?> envelope = (List<?>) reply;
                    // A null envelope means no handler answered, more than one element means an
                    // error reply, and a single element is decoded as the result.
                    answer[0] = envelope == null ? "not implemented" : envelope.size() > 1 ? "error"
                            : StandardMessageCodec.INSTANCE.decodeMessage((String) envelope.get(0));
                });
        return answer[0];
    }

    @Test
    public void startRegistersThePlayerPluginAndAnswersUnknownMethods() {
        assertTrue(controller.get().getApplication() instanceof MyApplication);
        assertTrue(controller.get().getFlutterEngine().getPlugins().has(OblemexPlayerPlugin.class));
        // Both channel names must answer a method they do not know with a null envelope.
        assertEquals("not implemented", call(ANDROID, "unknown", null));
        assertEquals("not implemented", call(CMP, "unknown", null));
    }

    @Test
    public void adobeInitializesOnceAndFollowsTheActivity() {
        // Arguments without an apiKey give an error reply.
        assertEquals("error", call(ANDROID, "initializeAdobeAnalytics", "{}"));
        assertEquals("Initialized", call(ANDROID, "initializeAdobeAnalytics", "{\"apiKey\":\"k1\"}"));
        // The activity that calls is already resumed: its session starts at once.
        assertTrue(MobileCore.isLifecycleStarted());
        // A second call with another key is refused, and the first key ("k1") stays.
        assertEquals("Already initialized", call(ANDROID, "initializeAdobeAnalytics", "{\"apiKey\":\"k2\"}"));
        assertEquals("k1", MobileCore.getAppId());
        // Pausing stops the session and resuming starts it again; a pause alone leaves it stopped.
        controller.pause().resume();
        assertTrue(MobileCore.isLifecycleStarted());
        controller.pause();
        assertFalse(MobileCore.isLifecycleStarted());
    }

    @Test
    public void chromecastAnswersOkOrError() {
        assertEquals("ok", call(ANDROID, "initializeChromecast", "{\"bool\":true}"));
        // A false flag is answered with an error.
        assertEquals("error", call(ANDROID, "initializeChromecast", "{\"bool\":false}"));
    }

    @Test
    public void consentAnswersTheStoredTcString() {
        // With no TC string stored, the result is null.
        assertNull(call(CMP, "CONSENT_CMP", null));
        // commit() writes synchronously, so the next call already sees the stored value.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("IABTCF_TCString", "CPtc").commit();
        assertEquals("CPtc", call(CMP, "CONSENT_CMP", null));
    }
}
