// Stand-in for the Google Cast SDK's CastContext under the name the player code calls (the Cast SDK
// needs Google Play services and a Cast device, which this machine lacks). e(context) is
// getSharedInstance and c() getSessionManager; the shared instance is a
// com.google.android.gms.cast.framework.CastContext, which extends this class.
package vc;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

public abstract class b_2 {
    private final s_2 sessionManager = new s_2();

    public static b_2 e(Context context) {
        return CastContext.getSharedInstance(context);
    }

    public s_2 c() {
        return sessionManager;
    }
}
