package kj;

/**
 * What picture-in-picture asks of the Cast side: b() whether the player is casting, a() whether a
 * Cast device is connected.
 */
public interface a_2 {
    boolean a();

    boolean b();
}
