// Stand-in for the Google Cast SDK's RemoteMediaClient (com.google.android.gms.cast.framework.media).
// With no Cast device here, it plays the receiver's part: it keeps what was loaded, its position and
// its player state, and tells its callbacks each time the state changes.
// moveToIdle stands in for the receiver going idle (the console's "cast idle").
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private long positionMs;
    private long positionTakenAtMs;

    /** The receiver starts playing the request's media from its position. */
    public void load(MediaLoadRequestData request) {
        mediaInfo = request.getMediaInfo();
        changeState(MediaStatus.PLAYER_STATE_PLAYING, request.getCurrentTime());
    }

    /** The receiver's position in milliseconds, moving on with the clock while it plays. */
    public long getApproximateStreamPosition() {
        if (isPlaying()) {
            return positionMs + SystemClock.uptimeMillis() - positionTakenAtMs;
        }
        return positionMs;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public void play() {
        changeState(MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
    }

    public void pause() {
        changeState(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
    }

    public void moveToIdle() {
        changeState(MediaStatus.PLAYER_STATE_IDLE, getApproximateStreamPosition());
    }

    private void changeState(int playerState, long position) {
        positionMs = position;
        positionTakenAtMs = SystemClock.uptimeMillis();
        mediaStatus = new MediaStatus(playerState);
        // A copy, since a callback may register another one.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    public abstract static class Callback {
        /** The media status changed. */
        public void onStatusUpdated() {
        }
    }
}
