// Stand-in for the Google Cast SDK's SessionManagerListener (the Cast SDK needs Google Play
// services and a Cast device, which this machine lacks), with its nine callbacks under the names
// the player code overrides.
package vc;

public interface t_2<T extends r> {
    /** starting */
    void b(T session);

    /** started */
    void d(T session, String sessionId);

    /** start failed */
    void c(T session, int error);

    /** ending */
    void m(T session);

    /** ended */
    void h(T session, int error);

    /** resuming */
    void o(T session, String sessionId);

    /** resumed */
    void j(T session, boolean wasSuspended);

    /** resume failed */
    void f(T session, int error);

    /** suspended */
    void n(T session, int reason);
}
