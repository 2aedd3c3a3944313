// Stand-in for the Google Cast SDK's CastButtonFactory (the Cast SDK needs Google Play services and
// a Cast device, which this machine lacks): a(context, button) is setUpMediaRouteButton, which gives
// the route button a selector for Cast devices running the receiver application of the options.
package vc;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastContext;

public class a_2 {
    private static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST/";

    public static void a(Context context, MediaRouteButton button) {
        String receiverApplicationId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CAST_CATEGORY + receiverApplicationId)
                .build());
    }
}
