// Stand-in for the Google Cast SDK's SessionManager (the Cast SDK needs Google Play services and a
// Cast device, which this machine lacks). a adds and f removes a listener, d() is the current
// Cast session, c(stopCasting) ends it. startSession stands in for a person picking a Cast device
// (the console's "cast start"); c(true) is also the console's "cast end".
package vc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class s_2 {
    private final List<t_2<r>> listeners = new ArrayList<>();
    private e_2 currentSession;

    public void a(t_2<r> listener) {
        listeners.add(listener);
    }

    public void f(t_2<r> listener) {
        listeners.remove(listener);
    }

    public e_2 d() {
        return currentSession;
    }

    /** A Cast device was picked: a new session becomes current, starting then started. */
    public void startSession() {
        e_2 session = new e_2();
        String sessionId = UUID.randomUUID().toString();
        currentSession = session;
        for (t_2<r> listener : new ArrayList<>(listeners)) {
            listener.b(session);
        }
        for (t_2<r> listener : new ArrayList<>(listeners)) {
            listener.d(session, sessionId);
        }
    }

    /**
     * Ends the current session, if any: ending, then ended. The session is no longer current when
     * "ended" is told, so a listener ending it again there does nothing.
     */
    public void c(boolean stopCasting) {
        e_2 session = currentSession;
        if (session == null) {
            return;
        }
        for (t_2<r> listener : new ArrayList<>(listeners)) {
            listener.m(session);
        }
        currentSession = null;
        for (t_2<r> listener : new ArrayList<>(listeners)) {
            listener.h(session, 0);
        }
    }
}
