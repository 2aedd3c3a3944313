// Stand-in for the Google Cast SDK's CastContext (com.google.android.gms.cast.framework), which
// needs Google Play services and a Cast device, neither of which this machine has: one shared
// context with the options and the session manager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final Context applicationContext;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context applicationContext, CastOptions castOptions) {
        this.applicationContext = applicationContext;
        this.castOptions = castOptions;
    }

    /**
     * One context per application: the first call reads the options provider class named in the
     * manifest meta-data and asks it for the options.
     */
    public static CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext) {
            sharedInstance = new CastContext(applicationContext, readCastOptions(applicationContext));
        }
        return sharedInstance;
    }

    private static CastOptions readCastOptions(Context context) {
        try {
            String providerName = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(OPTIONS_PROVIDER_KEY);
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
