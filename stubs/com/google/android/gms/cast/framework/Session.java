// Stand-in for the Google Cast SDK's Session (the Cast SDK needs Google Play services and a Cast
// device, which this machine lacks); the Cast session extends it.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
