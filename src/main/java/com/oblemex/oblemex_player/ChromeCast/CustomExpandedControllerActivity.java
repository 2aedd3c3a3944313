package com.oblemex.oblemex_player.ChromeCast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.oblemex.xabarin.R;

/**
 * The expanded Cast controller: the title of what the receiver plays and a button that pauses or
 * plays the receiver. Opened without a current session, or with one whose receiver has nothing
 * loaded, it shows no title and the button does nothing.
 */
public class CustomExpandedControllerActivity extends Activity {
    private RemoteMediaClient remoteMediaClient;
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_controller);
        TextView titleView = findViewById(R.id.cast_title);
        playPauseButton = findViewById(R.id.cast_play_pause);

        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (castSession != null && castSession.getRemoteMediaClient().getMediaInfo() != null) {
            remoteMediaClient = castSession.getRemoteMediaClient();
            titleView.setText(remoteMediaClient.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        playPauseButton.setOnClickListener(view -> togglePlayback());
        showPlayPauseWord();
    }

    private void togglePlayback() {
        if (remoteMediaClient == null) return;
        if (remoteMediaClient.isPlaying()) {
            remoteMediaClient.pause();
        } else {
            remoteMediaClient.play();
        }
        showPlayPauseWord();
    }

    // The button names what a press does: pause while the receiver plays, play otherwise.
    private void showPlayPauseWord() {
        boolean playing = remoteMediaClient != null && remoteMediaClient.isPlaying();
        playPauseButton.setText(playing ? R.string.cast_controller_pause : R.string.cast_controller_play);
    }
}
