// Stand-in for media3's IMA ads loader (ImaAdsLoader of media3-exoplayer-ima, which is not served;
// ads are a service that is not rebuilt). It is a media3 AdsLoader that lets the content play with
// no ads: its one ad break is empty, so when the content first gets ready it tells the IMA SDK's
// AdEvent listener the break starts (CONTENT_PAUSE_REQUESTED) and ends (CONTENT_RESUME_REQUESTED).
// A click on the ad overlay of the view (the AdViewProvider's ad view group) tells the listener
// CLICKED. The builder's d(flag) and the loader's h() keep the short names the player calls, as
// nothing there shows which of the real loader's calls they are.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.view.ViewGroup;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.io.IOException;
import java.util.Map;

public class ImaAdsLoader implements AdsLoader {
    private final AdEvent.AdEventListener adEventListener;
    private Player player;
    private Player contentPlayer;
    private ViewGroup adViewGroup;

    private final Player.Listener emptyBreak = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                stopWatchingContent();
                send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            }
        }
    };

    ImaAdsLoader(AdEvent.AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /** Called once the player is set; with no ad on screen there is nothing for it to do. */
    public void h() {
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        stopListening();
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        adViewGroup = adViewProvider.getAdViewGroup();
        adViewGroup.setOnClickListener(view -> send(AdEvent.AdEventType.CLICKED));
        // No ad groups: the content plays on its own.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        contentPlayer = player;
        contentPlayer.addListener(emptyBreak);
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        stopListening();
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }

    private void stopWatchingContent() {
        if (contentPlayer != null) {
            contentPlayer.removeListener(emptyBreak);
            contentPlayer = null;
        }
    }

    private void stopListening() {
        stopWatchingContent();
        if (adViewGroup != null) {
            adViewGroup.setOnClickListener(null);
            adViewGroup = null;
        }
    }

    private void send(AdEvent.AdEventType type) {
        adEventListener.onAdEvent(new AdEvent() {
            @Override
            public Ad getAd() {
                return null;
            }

            @Override
            public AdEventType getType() {
                return type;
            }

            @Override
            public Map<String, String> getAdData() {
                return null;
            }
        });
    }

    public static class Builder {
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        /** A flag on how the real loader shows its ads; this one shows none, so it changes nothing. */
        public Builder d(boolean flag) {
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adEventListener);
        }
    }
}
