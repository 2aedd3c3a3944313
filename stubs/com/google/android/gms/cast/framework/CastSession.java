// Stand-in for the Google Cast SDK's CastSession (the Cast SDK needs Google Play services and a
// Cast device, which this machine lacks): its remote media client is the session's receiver.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
