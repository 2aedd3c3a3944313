package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Adobe Mobile Core (an analytics service). No service is reached; it keeps what it is
 * told so that a run or test can show it.
 */
public final class MobileCore {

    private static Application application;
    private static LoggingMode logLevel;
    private static WrapperType wrapperType;
    private static String appId;
    private static final List<Class<?>> extensions = new ArrayList<>();
    private static boolean lifecycleStarted;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    public static void setWrapperType(WrapperType type) {
        wrapperType = type;
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    /** Registers the extensions, then calls the callback (with no value, once they are registered). */
    public static void registerExtensions(List<Class<?>> registered, AdobeCallback<?> callback) {
        extensions.addAll(registered);
        if (callback != null) callback.call(null);
    }

    /** Starts (or resumes) the lifecycle session; the context data is not kept. */
    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleStarted = true;
    }

    public static void lifecyclePause() {
        lifecycleStarted = false;
    }

    public static Application getApplication() {
        return application;
    }

    public static LoggingMode getLogLevel() {
        return logLevel;
    }

    public static WrapperType getWrapperType() {
        return wrapperType;
    }

    public static String getAppId() {
        return appId;
    }

    public static List<Class<?>> getExtensions() {
        return extensions;
    }

    public static boolean isLifecycleStarted() {
        return lifecycleStarted;
    }
}
