package kj;

/**
 * What picture-in-picture asks of the Cast side: whether the player is casting, and whether a
 * Cast device is connected.
 */
public interface CastStatus {
    boolean isConnected();

    boolean isCasting();
}
