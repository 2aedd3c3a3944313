// Part of the console (io.flutter.console.DartConsole), for the consent flow: it starts the consent
// provider's stand-in (ConsentProviderServer), sets what it serves, launches the activities that
// the app starts for a result (the CMP activities, the consent page) as Android would and hands
// their results back, and plays the consent page, whose JavaScript does not run under Robolectric,
// by calling its bridge (JSInterface) as the page does.
package com.dordano.sibbocmp2.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.activity.ComponentActivity;
import com.dordano.sibbocmp2.lib.JSInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.TreeSet;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public final class ConsentConsoleCommands {

    /** An activity launched for a result: the intent that started it and the one it answers. */
    private static final class Launched {
        final Activity activity;
        final Intent intent;
        final Activity starter;

        Launched(Activity activity, Intent intent, Activity starter) {
            this.activity = activity;
            this.intent = intent;
            this.starter = starter;
        }
    }

    private final Activity main;
    private final Consumer<String> print;
    private final Deque<Launched> launched = new ArrayDeque<>();
    private ConsentProviderServer server;

    /** Starts the stand-in serving an empty apps list, no vendor list and no settings. */
    public ConsentConsoleCommands(Activity main, Consumer<String> print) {
        this.main = main;
        this.print = print;
        try {
            server = ConsentProviderServer.start();
        } catch (Exception e) {
            print.accept("consent server not started: " + e);
        }
    }

    /**
     * consent {"apps":[package…],"vendorListVersion":n,"backgroundColor":"#rrggbb"}: sets what the
     * stand-in serves (keys left out stay, null stops serving one); consent visits: the visits it
     * received. page &lt;bridge method&gt; [json]: the consent page calls its bridge. False for another
     * command.
     */
    public boolean command(String name, String rest) throws Exception {
        if (name.equals("consent") && rest.equals("visits")) {
            print.accept("consent visits: " + server.visits());
        } else if (name.equals("consent")) {
            JsonObject set = JsonParser.parseString(rest).getAsJsonObject();
            if (set.has("apps")) {
                String[] apps = new String[set.getAsJsonArray("apps").size()];
                for (int i = 0; i < apps.length; i++) apps[i] = set.getAsJsonArray("apps").get(i).getAsString();
                server.setApps(apps);
            }
            if (set.has("vendorListVersion")) {
                server.setVendorListVersion(set.get("vendorListVersion").isJsonNull() ? null : set.get("vendorListVersion").getAsInt());
            }
            if (set.has("backgroundColor")) {
                server.setBackgroundColor(set.get("backgroundColor").isJsonNull() ? null : set.get("backgroundColor").getAsString());
            }
            print.accept("consent server: " + set);
        } else if (name.equals("page")) {
            WebView page = page();
            if (page == null) {
                print.accept("page: no consent page is open");
                return true;
            }
            String[] parts = rest.split("\\s+", 2);
            JSInterface bridge = (JSInterface) shadowOf(page).getJavascriptInterface("Android");
            if (parts.length > 1) {
                JSInterface.class.getMethod(parts[0], String.class).invoke(bridge, parts[1]);
            } else {
                JSInterface.class.getMethod(parts[0]).invoke(bridge);
            }
            print.accept("page " + parts[0] + " called");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Launches the next activity started for a result, or hands a finished activity's result to
     * the activity that started it. True when something changed, so queued work may be waiting.
     */
    public boolean step() {
        ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            shadowOf(main).getNextStartedActivityForResult();
            Activity activity;
            try {
                activity = Robolectric.buildActivity(
                        Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class),
                        next.intent).setup().get();
            } catch (ClassNotFoundException e) {
                print.accept("activity not found: " + next.intent.getComponent().getClassName());
                return false;
            }
            Activity starter = starterOf(next.requestCode);
            launched.push(new Launched(activity, next.intent, starter));
            print.accept("activity started: " + activity.getClass().getName() + extras(next.intent));
            WebView page = page();
            if (page != null) {
                // A real WebView calls this once the page has loaded.
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                print.accept("page loaded: " + shadowOf(page).getLastLoadedUrl());
                print.accept("page: " + shadowOf(page).getLastEvaluatedJavascript());
            }
            return true;
        }
        for (Launched done : launched) {
            if (!done.activity.isFinishing()) continue;
            launched.remove(done);
            int resultCode = shadowOf(done.activity).getResultCode();
            Intent result = shadowOf(done.activity).getResultIntent();
            print.accept("activity finished: " + done.activity.getClass().getName() + " result " + resultCode
                    + (result == null ? "" : extras(result)));
            shadowOf(done.starter).receiveResult(done.intent, resultCode, result);
            return true;
        }
        return false;
    }

    /**
     * Robolectric records every start in one list: the starter is the launched activity whose
     * result launchers hold the request code (ConsentHelper's), else the main activity.
     */
    private Activity starterOf(int requestCode) {
        for (Launched candidate : launched) {
            if (!(candidate.activity instanceof ComponentActivity)) continue;
            Bundle registered = new Bundle();
            ((ComponentActivity) candidate.activity).getActivityResultRegistry().onSaveInstanceState(registered);
            ArrayList<Integer> codes = registered.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS");
            if (codes != null && codes.contains(requestCode)) return candidate.activity;
        }
        return main;
    }

    /** The consent page's WebView, when one is showing. */
    private WebView page() {
        for (Launched candidate : launched) {
            ViewGroup content = candidate.activity.findViewById(android.R.id.content);
            if (!candidate.activity.isFinishing() && content != null && content.getChildCount() > 0
                    && content.getChildAt(0) instanceof WebView) {
                return (WebView) content.getChildAt(0);
            }
        }
        return null;
    }

    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return "";
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(extras.keySet())) text.append(' ').append(key).append('=').append(extras.get(key));
        return text.toString();
    }
}
