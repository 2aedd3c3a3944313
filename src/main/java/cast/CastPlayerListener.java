package cast;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Keeps the Cast state of one player for the picture-in-picture guard: casting from the session
 * starting until it is stopped, connected while a Cast device is selected.
 */
public class CastPlayerListener implements kj.CastStatus {
    private final ExoPlayer player;
    private boolean connected = false;
    private boolean casting = false;

    public CastPlayerListener(ExoPlayer player) {
        this.player = player;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isCasting() {
        return casting;
    }
}
