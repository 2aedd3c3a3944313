// Stand-in for the Google Cast SDK's CastSession (the Cast SDK needs Google Play services and a
// Cast device, which this machine lacks): r() is getRemoteMediaClient, the session's receiver.
package vc;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class e_2 extends r {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public RemoteMediaClient r() {
        return remoteMediaClient;
    }
}
