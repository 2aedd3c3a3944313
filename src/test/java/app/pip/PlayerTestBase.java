/*
 * Plays the Dart side for the platform-view tests. It launches the app's main activity under
 * Robolectric and sends the engine's DartExecutor the messages Flutter would send to create and
 * dispose the view, call its methods and listen to its events. Event payloads are decoded with the
 * standard codec and kept in events in arrival order, which types() and last() scan. Time moves
 * only when idle() or until() steps the main looper, so every check on playback has to follow one
 * of them.
 */
package app.pip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.media.MediaRouter;

import com.oblemex.xabarin.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the Dart side of the oblemex_player view: creates it, listens to its events, calls its methods. */
public abstract class PlayerTestBase {
    /**
     * The path is resolved against the working directory, so the tests expect to run from the
     * module directory.
     */
    static final String MEDIA = "file://" + new File("src/test/resources/media/two-languages.mp4").getAbsolutePath();
    /**
     * call() returns this when the reply is null, which is how a method channel answers
     * notImplemented.
     */
    static final Object NOT_IMPLEMENTED = "not implemented";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    DartExecutor dart;
    /**
     * Never cleared during a test, so last() sees the most recent event of each type.
     */
    final List<Map<?, ?>> events = new ArrayList<>();

    @Before
    public void start() throws ReflectiveOperationException {
        // androidx's media router would outlive the framework one that each test makes anew.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        // Clearing the static field before setup makes the router build its global state again for
        // this test's activity.
        global.setAccessible(true);
        global.set(null, null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /** Creates the view with the four required flags, a local file and the given params. */
    void create(Object... params) {
        // Map.of is immutable, so the defaults are copied first; params come as key-value pairs
        // that override them, e.g. create("hasDVR", true) replaces false.
        Map<String, Object> args = new HashMap<>(Map.of("contentURL", MEDIA, "hasDVR", false, "isOffline", false, "isLive", false, "isTV", false));
        for (int i = 0; i < params.length; i += 2) args.put((String) params[i], params[i + 1]);
        // The params travel encoded, as Flutter sends creation params. The fixed id 0 allows one
        // view at a time, and the reply is ignored.
        dart.handleMessageFromDart("flutter/platform_views", new MethodCall("create",
                Map.of("id", 0, "viewType", "oblemex_player", "params", StandardMessageCodec.INSTANCE.encodeMessage(args))), reply -> { });
    }

    void dispose() {
        dart.handleMessageFromDart("flutter/platform_views", new MethodCall("dispose", Map.of("id", 0)), reply -> { });
    }

    /** The container the platform views are shown in. */
    ViewGroup views() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The player of the view shown in the activity. */
    Player player() {
        // Expects the PlayerView as the container's first child, so this only works while a view
        // exists.
        return ((PlayerView) views().getChildAt(0)).getPlayer();
    }

    void listen() {
        dart.setDartMessageHandler("oblemex_player_event_channel",
                (message, reply) -> events.add((Map<?, ?>) decode(message)));
        // The handler is set before this call so that events sent in response to listen are
        // recorded.
        dart.handleMessageFromDart("oblemex_player_event_channel", new MethodCall("listen", null), reply -> { });
    }

    Object call(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        // A one-element array is used because the lambda cannot assign a local; the marker
        // "unanswered" stays if no reply comes during the call.
        Object[] answer = {"unanswered"};
        dart.handleMessageFromDart("oblemex_player_method_channel", new MethodCall(method, map),
                reply -> answer[0] = reply == null ? NOT_IMPLEMENTED : decode(reply));
        return answer[0];
    }

    static Object decode(Object envelope) {
        return StandardMessageCodec.INSTANCE.decodeMessage((String) ((List<?>) envelope).get(0));
    }

    void idle(long ms) {
        // Steps in 10 ms slices and rounds up, so idle(15) advances 20 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real 1 ms pause gives the player's own threads a chance to run while looper
                // time advances.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass until done, for at most 20 s. */
    void until(BooleanSupplier done) {
        // At most 200 rounds of 100 ms; on timeout it returns quietly and the caller's next
        // assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) idle(100);
    }

    /** Lets time pass until the content plays. */
    void playing() {
        until(() -> player().isPlaying());
    }

    List<String> types() {
        List<String> types = new ArrayList<>();
        for (Map<?, ?> event : events) types.add((String) event.get("eventType"));
        return types;
    }

    static List<Object> codes(List<?> tracks) {
        List<Object> codes = new ArrayList<>();
        for (Object track : tracks) codes.add(((Map<?, ?>) track).get("languageCode"));
        return codes;
    }

    Map<?, ?> last(String type) {
        Map<?, ?> found = null;
        // Keeps overwriting, so the latest match wins; null when none arrived.
        for (Map<?, ?> event : events) if (type.equals(event.get("eventType"))) found = event;
        return found;
    }

    boolean secure() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }
}
