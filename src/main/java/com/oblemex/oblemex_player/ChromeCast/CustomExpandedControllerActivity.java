package com.oblemex.oblemex_player.ChromeCast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.oblemex.xabarin.R;

import vc.e_2;

/**
 * The expanded Cast controller: the title of what the receiver plays and a button that pauses or
 * plays the receiver. Opened without a current session, or with one whose receiver has nothing
 * loaded, it shows no title and the button does nothing.
 */
public class CustomExpandedControllerActivity extends Activity {
    private static final String TITLE_KEY = "com.google.android.gms.cast.metadata.TITLE";
    private RemoteMediaClient remoteMediaClient;
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_controller);
        TextView titleView = findViewById(R.id.cast_title);
        playPauseButton = findViewById(R.id.cast_play_pause);

        e_2 castSession = vc.b_2.e(this).c().d();
        if (castSession != null && castSession.r().getMediaInfo() != null) {
            remoteMediaClient = castSession.r();
            titleView.setText(remoteMediaClient.getMediaInfo().getMetadata().getString(TITLE_KEY));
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
