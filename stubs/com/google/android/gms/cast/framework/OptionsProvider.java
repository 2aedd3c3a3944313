// Stand-in for the Google Cast SDK's OptionsProvider (com.google.android.gms.cast.framework): the
// app class named in the manifest meta-data that gives the CastContext its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
