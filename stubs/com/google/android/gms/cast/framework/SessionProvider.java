// Stand-in for the Google Cast SDK's SessionProvider (com.google.android.gms.cast.framework): a
// provider of extra session kinds; the app adds none, so it has no members here.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
