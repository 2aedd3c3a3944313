// Stand-in for the Google Cast SDK's CastButtonFactory (the Cast SDK needs Google Play services and
// a Cast device, which this machine lacks): setUpMediaRouteButton gives the route button a selector
// for Cast devices running the receiver application of the options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public class CastButtonFactory {
    private static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST/";

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        String receiverApplicationId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CAST_CATEGORY + receiverApplicationId)
                .build());
    }
}
