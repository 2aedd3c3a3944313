package io.flutter.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.ui.PlayerView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import com.adobe.marketing.mobile.MobileCore;
import com.dordano.sibbocmp2.server.ConsentConsoleCommands;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformViewsController;

/**
 * Part of the Flutter stand-in: a console that plays the Dart side. It starts the application and
 * its launcher activity (a Flutter activity) under Robolectric, then reads one command a line from
 * standard input (blank lines and lines starting with # are skipped) and prints every reply,
 * "not implemented", error and event:
 * <pre>
 *   call &lt;channel&gt; &lt;method&gt; [json]   call a method on a method channel
 *   listen &lt;channel&gt; [json]          listen to an event channel; its events print as they come
 *   view &lt;type&gt; &lt;json&gt;               create a platform view (shown in the activity)
 *   dispose [id]                     dispose a platform view (the last created by default)
 *   pause | resume | stop | destroy  move the activity through its lifecycle
 *   wait &lt;ms&gt;                        let time pass in small steps so queued work runs
 *   adobe                            show what the Adobe Mobile Core stand-in was told
 *   consent &lt;json&gt; | consent visits  set what the consent server stand-in serves / show its visits
 *   page &lt;method&gt; [json]             the open consent page calls its bridge (JSInterface)
 *   cast [start|end|idle]            pick a Cast device (start a session), end it, or move the receiver to
 *                                    idle; then show what the receiver holds
 *   ad click                         click the ad overlay of the player view (the ads loader tells CLICKED)
 *   quit
 * </pre>
 * To add a command, add a case to {@link #command}. Not a test: the main method runs it through
 * JUnit so that Robolectric sets up the Android environment. Start it with
 * {@code mvn -q -B test-compile && java @target/console.args} (the build writes the argument file;
 * give a command file to java, {@code java @target/console.args < commands.txt}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DartConsole {

    private static final long STEP_MS = 10;

    private ActivityController<? extends Activity> controller;
    private String state;
    private DartExecutor dart;
    private int nextViewId;
    private int lastViewId = -1;
    private ConsentConsoleCommands consent;

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(DartConsole.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(activityClass, launch).setup();
        state = "resumed";
        dart = ((FlutterActivity) controller.get()).getFlutterEngine().getDartExecutor();
        consent = new ConsentConsoleCommands(controller.get(), this::print);
        idle();
        print("ready: " + RuntimeEnvironment.getApplication().getClass().getName() + ", " + activityClass.getName());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
            } catch (Exception e) {
                print("failed: " + e);
            }
            idle();
        }
    }

    /** Runs one command: its first word and the rest of the line. */
    private void command(String name, String rest) throws Exception {
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", 3);
        switch (name) {
            case "call":
                call(words[0], words[1], words.length > 2 ? words[2] : null);
                break;
            case "listen":
                listen(words[0], words.length > 1 ? rest.split("\\s+", 2)[1] : null);
                break;
            case "view": {
                String[] parts = rest.split("\\s+", 2);
                Map<String, Object> args = new HashMap<>();
                args.put("id", nextViewId);
                args.put("viewType", parts[0]);
                args.put("params", parts.length > 1 ? parts[1] : null);
                lastViewId = nextViewId++;
                send(PlatformViewsController.CHANNEL, new MethodCall("create", args));
                break;
            }
            case "dispose": {
                Map<String, Object> args = new HashMap<>();
                args.put("id", words.length > 0 ? Integer.parseInt(words[0]) : lastViewId);
                send(PlatformViewsController.CHANNEL, new MethodCall("dispose", args));
                break;
            }
            case "pause":
            case "resume":
            case "stop":
            case "destroy":
                lifecycle(name);
                break;
            case "wait":
                passTime(Long.parseLong(words[0]));
                break;
            case "adobe":
                print("adobe: application=" + (MobileCore.getApplication() == null ? null : MobileCore.getApplication().getClass().getName())
                        + " logLevel=" + MobileCore.getLogLevel() + " wrapperType=" + MobileCore.getWrapperType()
                        + " appId=" + MobileCore.getAppId() + " extensions=" + MobileCore.getExtensions()
                        + " lifecycle=" + (MobileCore.isLifecycleStarted() ? "started" : "not started"));
                break;
            case "cast":
                cast(words.length > 0 ? words[0] : "");
                break;
            case "ad":
                print(adClick(controller.get().getWindow().getDecorView()) ? "ad clicked" : "no ad overlay listening for clicks");
                break;
            default:
                if (!consent.command(name, rest)) print("unknown command: " + name);
        }
    }

    /** cast start | end | idle: a Cast device is picked, the session ends, the receiver goes idle. */
    private void cast(String what) {
        SessionManager sessions = CastContext.getSharedInstance(controller.get()).getSessionManager();
        if (what.equals("start")) sessions.startSession();
        else if (what.equals("end")) sessions.endCurrentSession(true);
        else if (what.equals("idle") && sessions.getCurrentCastSession() != null) sessions.getCurrentCastSession().getRemoteMediaClient().moveToIdle();
        else if (!what.isEmpty()) print("usage: cast [start|end|idle]");
        RemoteMediaClient receiver = sessions.getCurrentCastSession() == null ? null : sessions.getCurrentCastSession().getRemoteMediaClient();
        print("cast: " + (receiver == null ? "no session" : receiver.getMediaInfo() == null ? "session, nothing loaded"
                : "receiver " + (receiver.isPlaying() ? "playing " : "not playing ") + receiver.getMediaInfo().getContentUrl()
                + " \"" + receiver.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE)
                + "\" at " + receiver.getApproximateStreamPosition() + " ms, custom data " + receiver.getMediaInfo().getCustomData()));
    }

    /** ad click: a click on the ad overlay of the player view shown in the activity. */
    private boolean adClick(View view) {
        if (view instanceof PlayerView) return ((PlayerView) view).getAdViewGroup().performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (adClick(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private void call(String channel, String method, String json) {
        send(channel, new MethodCall(method, StandardMessageCodec.INSTANCE.decodeMessage(json)));
    }

    private void listen(String channel, String json) {
        dart.setDartMessageHandler(channel, (message, reply) ->
                print("event " + channel + ": " + ((List<?>) message).get(0)));
        send(channel, new MethodCall("listen", StandardMessageCodec.INSTANCE.decodeMessage(json)));
    }

    /** Sends a method call from Dart and prints its answer whenever it comes. */
    private void send(String channel, MethodCall call) {
        dart.handleMessageFromDart(channel, call, reply -> {
            String head = channel + " " + call.method + " -> ";
            if (reply == null) {
                print(head + "not implemented");
                return;
            }
            List<?> envelope = (List<?>) reply;
            if (envelope.size() == 1) {
                print(head + envelope.get(0));
            } else {
                print(head + "error " + envelope.get(0) + ": " + envelope.get(1)
                        + ("null".equals(envelope.get(2)) ? "" : " " + envelope.get(2)));
            }
        });
    }

    private void lifecycle(String to) {
        if (to.equals("resume")) {
            if (state.equals("stopped")) controller.restart().start();
            if (!state.equals("resumed")) controller.resume();
            state = "resumed";
        } else {
            if (state.equals("resumed")) {
                controller.pause();
                state = "paused";
            }
            if (!to.equals("pause") && state.equals("paused")) {
                controller.stop();
                state = "stopped";
            }
            if (to.equals("destroy") && state.equals("stopped")) {
                controller.destroy();
                state = "destroyed";
            }
        }
        print("activity " + state);
    }

    private void passTime(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, ms - passed)));
            // Background loopers (the player's) run on their own threads: give them a moment.
            Thread.sleep(1);
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Activities started for a result (the consent page's) are launched as Android would.
        if (consent != null && consent.step()) idle();
    }

    private void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
