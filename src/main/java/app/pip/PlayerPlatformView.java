/*
 * Hosts a Media3 ExoPlayer inside a Flutter platform view and reports its state to Dart as maps
 * sent through an EventChannel sink, each carrying an eventType key. initializePlayer builds the
 * player, adding an IMA ads loader when an ad tag is given and a Widevine DRM session manager when
 * a license URL is given, then attaches a listener whose READY handling refreshes the track lists,
 * starts the once-a-second progressUpdater and reports the duration. Casting runs from
 * setupCastButton, which registers a session listener, through startCasting, which pauses local
 * playback and loads the same content URL on the receiver, to stopCastSession, which seeks the
 * local player to the remote position. The PipLifecycleHandler shares the player and event sink
 * with this view; dispose clears both links and releases the player, ads loader, notification and
 * connectivity receiver.
 */
package app.pip;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;

import cast.CastDialogFactory;
import cast.CastPlayerListener;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.oblemex.oblemex_player.ChromeCast.CustomExpandedControllerActivity;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import io.flutter.plugin.common.EventChannel;

import androidx.media3.exoplayer.ExoPlayer;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import androidx.media3.ui.PlayerNotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.exoplayer.ima.ImaAdsLoader;

import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.ads.AdsLoader;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;

public class PlayerPlatformView implements PlatformView {
    /**
     * Live windows longer than this (60,000 ms) count as a DVR window in onTimelineChanged; a
     * window of this length or shorter is reported as malformedDVR.
     */
    private final long dvrThresholdMs = 60_000L;
    private final Context context;
    private final Activity activity;
    // create a variable that save the player
    private ExoPlayer player;
    private PlayerView playerView;
    /**
     * Rebuilt by updateTracks on each READY state and on each ad resume. Each entry is a
     * describeTrack map; because only tracks with a language are kept, each entry has a
     * displayName. The getters return these same list objects, which updateTracks clears and
     * refills.
     */
    List<Map<String, String>> audioTracks = new ArrayList<>();
    /**
     * Set by updateTracks to the map of the track the player reports as selected, or by
     * selectAudioLanguage on a match; otherwise it keeps its previous map.
     */
    Map<String, String> selectedAudioTrack = new HashMap<>();
    List<Map<String, String>> subtitleTracks = new ArrayList<>();
    /**
     * Unlike the audio field, selectSubtitle sets this to null when no listed map contains the
     * requested value.
     */
    Map<String, String> selectedSubtitleTrack = new HashMap<>();

    /**
     * Shared with the PiP side: it receives the player, the event sink and the cast and PiP flags.
     * The STATE_ENDED branch reads and resets its inPipMode and mediaSession fields directly.
     */
    final PipLifecycleHandler playbackController;
    /**
     * Compared exactly against each audio Format.language in updateTracks; a matching track the
     * player has not selected is switched to, but only once a sink is set.
     */
    private final String preferredAudioLanguage;
    /**
     * Null until setEventSink receives a non-null sink; sendEvent and sendEventWithData drop every
     * event while it is null.
     */
    EventChannel.EventSink eventSink;
    Player.Listener playerListener;
    /**
     * Decides whether setupNotification builds the media notification and sets the controller's
     * keep-playing flag; when false, setEventSink reports pipIsAvailable.
     */
    private final boolean showNotification;
    /**
     * Player duration times 1000, set by updateDuration. It caps the reported progress position
     * and sets the live-edge threshold.
     */
    private double durationUs;
    /**
     * Changed only by the progressUpdater increments; it starts at 0.
     */
    double livePositionUs = 0;
    /**
     * Set by onTimelineChanged for live streams: true only when the last timeline window lasts
     * longer than dvrThresholdMs.
     */
    private boolean hasDvrWindow = false;
    /**
     * Used both by the PlayerNotificationManager builder and by the cancel in dispose, so both
     * refer to the same notification.
     */
    private final int notificationId = 151;
    NotificationManager notificationManager;
    private final String title;
    private final String subtitle;
    private final String posterUrl;
    /**
     * Appended as a drm_token query parameter to licenseUrl, both for the local Widevine callback
     * and for the cast custom data. The & separator means licenseUrl is expected to carry a query
     * string already.
     */
    private final String drmToken;
    /**
     * Null or empty selects the plain media source factory, with no DRM.
     */
    private final String licenseUrl;
    private final String contentUrl;
    /**
     * Null or empty means no ads loader is created, so adsLoader stays null.
     */
    private final String adTagUrl;
    /**
     * Gates the DVR handling in onTimelineChanged and the isInLiveEdge progress events.
     */
    private final boolean liveStream;
    /**
     * Created in initializePlayer around the ExoPlayer and handed to the controller as its PiP
     * listener and to the cast dialog factory. The session callbacks set its casting and connected
     * flags.
     */
    private CastPlayerListener castPlayer;
    /**
     * The no-argument Handler is bound to the constructing thread's looper. It runs
     * progressUpdater and the delayed finishLoading, and dispose clears it completely.
     */
    final Handler handler = new Handler();
    /**
     * When true, the endLoading event and the duration report on READY are deferred by 300 ms.
     */
    boolean loadDelayed;

    /**
     * Reposts itself every 1000 ms for the life of the view, even while the player is null; only
     * dispose() removes it.
     */
    final Runnable progressUpdater = new Runnable() {
        public void run() {
            // Nothing is sent while the player is paused, buffering or missing, but the task still
            // reposts itself below.
            if (player != null && player.isPlaying()) {
                // With trackProgress on and no DVR window, the position is a local counter
                // that grows by 1,000,000 per tick (3 ticks give 3,000,000), not a value read from
                // the player.
                if (trackProgress && !hasDvrWindow && !player.isPlayingAd()) {
                    sendEventWithData("progress", "position", livePositionUs += 1000L * 1000);
                } else {
                    // Capped at durationUs so the reported position never passes the reported
                    // duration.
                    sendEventWithData("progress", "position", Math.min(player.getCurrentPosition() * 1000L, durationUs));
                }
                // At the live edge when within 1% of durationUs: for 3,600,000 that means at least
                // 3,564,000.
                if (liveStream && hasDvrWindow) {
                    sendEventWithData("isInLiveEdge", "liveEdge", player.getCurrentPosition() * 1000 >= durationUs - (durationUs * 0.01));
                }
            }
            handler.postDelayed(this, 1000L);
        }
    };
    BroadcastReceiver connectivityReceiver;
    /**
     * Null until setupCastButton first runs. stopCastSession and dispose drop it together with
     * sessionListener, so the next setupCastButton call registers a fresh listener.
     */
    private SessionManager castSessionManager;
    SessionManagerListener<Session> sessionListener;
    /**
     * Created only when showNotification is on and the API level is at least O.
     */
    PlayerNotificationManager notificationController;
    /**
     * Switches progress reporting to the local livePositionUs counter whenever no DVR window
     * exists.
     */
    boolean trackProgress;
    /**
     * Stays null when hideCastButton is true, because addCastButton is skipped. setupCastButton
     * uses it, so that method must only be called when the cast button is shown.
     */
    MediaRouteButton mediaRouteButton;
    /**
     * Non-null only when an ad tag was given. Both AdsLoader providers return this field, so
     * without ads they hand back null.
     */
    private ImaAdsLoader adsLoader;
    /**
     * Also skips the check for an active cast session on READY.
     */
    private final boolean hideCastButton;

    /**
     * Stores the configuration, then builds and starts the player before anything else, because
     * the start seek, the cast button and the receiver need player or playerView to exist.
     * startPosition is in seconds: 90 becomes a seek to 90,000 ms.
     */
    PlayerPlatformView(Context context, String contentUrl, String adTagUrl, Boolean loadDelayed, PipLifecycleHandler playbackController, String licenseUrl, String preferredAudioLanguage, boolean showNotification, int startPosition, String title, String subtitle, String posterUrl, boolean isLiveStream, Activity activity, String drmToken, boolean trackProgress, boolean hideCastButton) {

        this.contentUrl = contentUrl;
        this.adTagUrl = adTagUrl;
        this.loadDelayed = loadDelayed;
        this.licenseUrl = licenseUrl;

        this.playbackController = playbackController;
        this.preferredAudioLanguage = preferredAudioLanguage;
        this.showNotification = showNotification;

        this.title = title;
        this.subtitle = subtitle;
        this.posterUrl = posterUrl;

        this.liveStream = isLiveStream;
        this.activity = activity;

        this.context = context;
        this.drmToken = drmToken;
        this.trackProgress = trackProgress;
        this.hideCastButton = hideCastButton;
        // The controller gets its context before initializePlayer hands it the player and the PiP
        // listener.
        playbackController.setContext(context);
        initializePlayer();
        // seek to the start position when one is given
        if (startPosition > 0) {
            player.seekTo(startPosition * 1000L);
        }

        if (!hideCastButton) {
            addCastButton();
        }

        registerConnectivityReceiver();
    }
    /**
     * Builds a media source factory whose Widevine session manager requests licenses over HTTP
     * from licenseUrl plus the token, using a single session. playerView is passed as the ad view
     * provider, so this must run after initializePlayer has created it.
     */
    private DefaultMediaSourceFactory createMediaSourceFactory(Context context){
        // License requests use their own HTTP data source factory, separate from the one that
        // loads media.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl + "&drm_token=" + drmToken, new DefaultHttpDataSource.Factory());
        DrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, PlayerPlatformView::createMediaDrm)
                .setMultiSession(false)
                .build(drmCallback);

        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
// Wrap the DRM manager with the provider
        DrmSessionManagerProvider drmProvider = mediaItem -> wrapDrmManager(drmSessionManager, mediaItem);

// Create the media source factory with DRM and Ads support
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context)
                .setDataSourceFactory(dataSourceFactory);  // Set the data source factory
        mediaSourceFactory.setLocalAdInsertionComponents(new AdsLoader.Provider() {
                    @Override
                    public AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
                        return adsLoader; // Provide the loaded ads
                    }
                }, playerView);  // Set the ad view provider
        // setDrmSessionManagerProvider returns the same factory, so the returned object carries
        // the data source, ads and DRM settings together.
        return mediaSourceFactory.setDrmSessionManagerProvider(drmProvider);
    }

    private static DrmSessionManager wrapDrmManager(DrmSessionManager drmManager, MediaItem mediaItem) {
        // The same DRM manager is used for every media item
        return drmManager;
    }

    /**
     * displayName comes from the stream label when there is one; otherwise from the language's
     * name in that same language (language de gives Deutsch); with neither, the key is absent.
     * languageCode is always put, even when it is null.
     */
    private static Map<String, String> describeTrack(Format format) {
        Map<String, String> trackInfo = new HashMap<>();

        if (format.label != null) {
            trackInfo.put("displayName", format.label);
        } else if (format.language != null) {
            Locale locale = new Locale(format.language);
            trackInfo.put("displayName", locale.getDisplayName(locale));
        }

        trackInfo.put("languageCode", format.language);

        return trackInfo; // Return a map containing the track info
    }

    /**
     * Returns the list object that updateTracks clears and refills, so callers see later changes.
     */
    public List<Map<String, String>> getAudioTracks() {
        return this.audioTracks;
    }
    public Map<String, String> getSelectedAudioTrack() {
        return this.selectedAudioTrack;
    }
    public Map<String, String> getSelectedSubtitle() {
        return this.selectedSubtitleTrack;
    }

    public List<Map<String, String>> getSubtitleTracks() {
        return this.subtitleTracks;
    }

    /**
     * Pass "none" to turn text tracks off; any other value is handed to setPreferredTextLanguage as is.
     */
    public Map<String, String> selectSubtitle(String track) {
        // Turning text off leaves the overrides and the preferred text language as they were.
        // Picking a language clears every track override, audio ones included.
        if (track.compareTo("none") == 0) {
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build());
        } else {
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .clearOverrides()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setPreferredTextLanguage(track)
                    .build());
        }
        // Matches against any value, so the request can equal either displayName or languageCode.
        // For example, en finds {displayName: English, languageCode: en}. With no match the stored
        // selection becomes null.
        Map<String, String> selectedTrack = null;
        for (Map<String, String> t : subtitleTracks) {
            if (t.containsValue(track)) {
                selectedTrack = t;
                break;
            }
        }
        selectedSubtitleTrack = selectedTrack;
        return selectedTrack;
    }

    /**
     * Asks the track selector to prefer the language and clears all overrides, then looks up a
     * listed map holding that value. selectedAudioTrack changes only on a match, and null is
     * returned otherwise. The player's actual choice shows up when the tracks are next reported.
     */
    public Map<String, String> selectAudioLanguage(String language) {
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .clearOverrides()
                .setPreferredAudioLanguage(language)
                .build());
        Map<String, String> selectedTrack = null;
        for (Map<String, String> t : audioTracks) {
            if (t.containsValue(language)) {
                selectedTrack = t;
                break;
            }
        }
        if (selectedTrack != null) {
            selectedAudioTrack = selectedTrack;
        }
        return selectedTrack;

    }

    public double getDuration() {
        return durationUs;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void registerConnectivityReceiver() {
        // Repeats the prepare()/play() pair used at start-up on every connectivity broadcast. Registered
        // once by the constructor; dispose() unregisters it.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (player != null) {
                    player.prepare();
                    player.play();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Rebuilds both lists from player.getCurrentTracks(). Audio tracks with no language or
     * language und are skipped, and text tracks with no language are skipped. The selected maps
     * follow the player's selected flags. If the preferred audio language is found on a track the
     * player has not selected, the last such track is switched to. Both lists are then sent.
     */
    public void updateTracks() {
        // Stays empty unless an unselected preferred-language track is found; empty means no
        // switch below.
        Map<String, String> selectedLanguage = new HashMap<>();
        audioTracks.clear();
        subtitleTracks.clear();
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            switch (group.getMediaTrackGroup().type) {
                case C.TRACK_TYPE_AUDIO: {
                    for (int i = 0; i < group.length; i++) {
                        Format format = group.getTrackFormat(i);
                        if (format.language != null && format.language.compareTo("und") != 0) {
                            Map<String, String> trackInfo = describeTrack(format);
                            audioTracks.add(trackInfo);

                            if (group.isTrackSelected(i)) {
                                selectedAudioTrack = trackInfo;
                            }

                            // A preferred-language track that is already selected needs no switch,
                            // so it is not recorded.
                            if (preferredAudioLanguage != null && preferredAudioLanguage.compareTo(format.language) == 0 && !group.isTrackSelected(i)) {
                                selectedLanguage = trackInfo;
                            }
                        }
                    }
                    break;
                }
                case C.TRACK_TYPE_TEXT: {
                    for (int i = 0; i < group.length; i++) {
                        Format format = group.getTrackFormat(i);
                        if(format.language != null){
                            Map<String, String> trackInfo = describeTrack(format);
                            subtitleTracks.add(trackInfo);

                            if (group.isTrackSelected(i)) {
                                selectedSubtitleTrack = trackInfo;
                            }

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Without a sink, neither the language switch nor the list events happen, although the
        // lists are still rebuilt.
        if (eventSink != null) {

            // check if preferred track not empty or null
            if (!selectedLanguage.isEmpty()) {
                selectAudioLanguage(selectedLanguage.get("languageCode"));
                // selectAudioLanguage stores the first map holding the code, and this line
                // replaces it with the map found above. With two es tracks where the first is
                // selected, the second is kept.
                selectedAudioTrack = selectedLanguage;
            }
            sendEventWithData("updateAudioTracks", "audioTracks", audioTracks);
            sendEventWithData("updateSubtitles", "subtitles", subtitleTracks);
        }
    }

    /**
     * Builds the session listener that setupCastButton registers. A started session begins casting
     * and, outside PiP, opens the expanded controller and watches the remote status. A failed
     * start stops casting, and a suspension marks castPlayer as disconnected.
     */
    public SessionManagerListener<Session> createCastListener() {
        return new SessionManagerListener<Session>() {
            @Override
            public void onSessionStarting(Session session) {
                // Activar el PIP y configurar el cast en el PlaybackController
                playbackController.setAutoEnter(true);
                castPlayer.setCasting(true);
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {
                // En caso de error, detener la sesión de cast

                stopCastSession();
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                // Iniciar la reproducción de cast y manejar la interfaz de usuario
                startCasting();

                // In PiP mode the expanded controller is not opened and no remote status callback
                // is registered, so a remote idle state does not end casting on this path.
                if (!playbackController.inPipMode) {
                    Intent miIntent = new Intent(context, CustomExpandedControllerActivity.class);
                    miIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(miIntent);
                    listenCastSession();
                }
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                // En caso de fallo al resumir, no se detiene la sesión
            }

            // Ending the session calls endCurrentSession(true) and reports stopCast to Flutter.
            @Override
            public void onSessionEnded(Session session, int error) {
                playbackController.setAutoEnter(false);
                castSessionManager.endCurrentSession(true);
                sendEvent("stopCast");
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
            }

            @Override
            public void onSessionEnding(Session session) {
                // No se toma ninguna acción en esta fase de sesión de cast
            }

            @Override
            public void onSessionSuspended(Session session, int error) {
                // En caso de error al terminar la sesión, se desactiva el cast
                castPlayer.setConnected(false);
            }

            @Override
            public void onSessionResuming(Session session, String sessionId) {
                // No se toma ninguna acción en esta fase de sesión de cast
            }
        };
    }




    /**
     * The button starts hidden and is added to playerView; setupCastButton clicks it
     * programmatically to open the cast dialog, and dispose removes it with the view's other
     * children.
     */
    public void addCastButton() {
        mediaRouteButton = new MediaRouteButton(context);
        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton);
        mediaRouteButton.setVisibility(View.GONE);
        playerView.addView(mediaRouteButton);
    }

    /**
     * endVideo is sent before pausing; the pause may then also produce a contentPause event
     * through the player listener.
     */
    public void stopPlayback() {
        sendEvent("endVideo");
        this.player.pause();
    }

    /**
     * Pauses local playback, then loads contentUrl on the current cast session with title,
     * subtitle, poster and the license URL as custom data, starting at the local position in
     * milliseconds. It is called from onSessionStarted, after setupCastButton has set
     * castSessionManager.
     */
    public void startCasting() {
        if (player != null) {
            player.pause();
        }
        sendEvent("contentResume");
        CastSession castSession = castSessionManager.getCurrentCastSession();

        JSONObject licenseRequest = buildLicenseRequest();
        MediaMetadata castMetadata = buildCastMetadata();
        MediaInfo mediaInfo = new MediaInfo.Builder(contentUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(castMetadata)
                .setCustomData(licenseRequest)
                .build();

        // Loading starts from the local player's getCurrentPosition() value, or 0 when there is no player.
        long playbackPosition = player != null ? player.getCurrentPosition() : 0;

        MediaLoadRequestData mediaLoadRequest = new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setCurrentTime(playbackPosition)
                .build();

        castSession.getRemoteMediaClient().load(mediaLoadRequest);
        sendEvent("startCast");
    }

    /**
     * Wraps the same license URL and token used locally in a JSON object under the licenseUrl key;
     * a JSONException is logged, and the object is returned without that entry.
     */
    private JSONObject buildLicenseRequest() {
        JSONObject licenseRequest = new JSONObject();
        try {
            licenseRequest.put("licenseUrl", licenseUrl + "&drm_token=" + drmToken);
        } catch (JSONException e) {
            Log.d("ERROR", "onSessionStarted: " + e.getMessage());
        }
        return licenseRequest;
    }

    /**
     * Describes the content as a movie with a title, a subtitle and one poster image for the cast
     * receiver's UI.
     */
    private MediaMetadata buildCastMetadata() {
        WebImage poster = new WebImage(Uri.parse(posterUrl));
        MediaMetadata castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        castMetadata.putString(MediaMetadata.KEY_TITLE, title);
        castMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        castMetadata.addImage(poster);
        return castMetadata;
    }


    /**
     * Creates the view and the player, chooses the media item and the source factory, and links
     * the player to the controller, the listener and the notification. It then prepares the player
     * and starts playback, looping the single item. The castPlayer wrapper is created last, after
     * playback has started.
     */
    public void initializePlayer(){
        playerView = new PlayerView(context);
        player = new ExoPlayer.Builder(context).build();

        playerView.setPlayer(player);
        playerView.setUseController(false);

        // check if adTagUrl is not null
        MediaItem mediaItem;
        // Ads are set up only for a non-empty ad tag; the IMA loader is bound to the player before
        // the source factory that asks for it is created.
        if (adTagUrl != null && adTagUrl.compareTo("") != 0) {
            MediaItem.AdsConfiguration adsConfig = new MediaItem.AdsConfiguration.Builder(Uri.parse(adTagUrl)).build();
            mediaItem = new MediaItem.Builder().setUri(Uri.parse(contentUrl)).setAdsConfiguration(adsConfig).build();

            // Create the ImaAdsLoader and set it to the player
            adsLoader = new ImaAdsLoader.Builder(context).setAdEventListener(getAdEventListener()).d(true).build();
            adsLoader.setPlayer(player);

            adsLoader.h();
        } else {
            mediaItem = new MediaItem.Builder().setUri(Uri.parse(contentUrl)).build();
        }


        DefaultMediaSourceFactory mediaSourceFactory;
        // A non-empty license URL selects the DRM factory. Otherwise a plain factory still gets ad
        // insertion through getAdsLoader, which returns null when there is no ad tag.
        if (licenseUrl != null && licenseUrl.compareTo("") != 0) {
            mediaSourceFactory = createMediaSourceFactory(context);
        } else {
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
            mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                    .setLocalAdInsertionComponents(this::getAdsLoader, playerView);
        }

        player.setMediaSource(mediaSourceFactory.createMediaSource(mediaItem));


        // The controller's keep-playing flag mirrors showNotification. The controller receives the
        // player here and again on each READY state.
        this.playbackController.setKeepPlaying(showNotification);
        this.playbackController.setPlayer(this.player);
        // The listener is attached before prepare(), so the first buffering and READY transitions
        // are reported.
        this.attachPlayerListener();

        setupNotification(context);

        this.player.prepare();
        // repeat mode 1: repeat the current item
        this.player.setRepeatMode(Player.REPEAT_MODE_ONE);
        this.player.play();
        this.player.setVolume(1.0f);
        // castPlayer is null until this point, so the cast callbacks and setupCastButton depend on
        // the constructor having run initializePlayer.
        castPlayer = new CastPlayerListener(player);
        this.playbackController.setPipListener(castPlayer);
    }

    /**
     * Turns player callbacks into sink events. Timeline changes decide the DVR handling; state
     * changes drive buffering, loading, tracks and end of content; play-state changes become
     * contentResume or contentPause.
     */
    private void attachPlayerListener(){
        playerListener = new Player.Listener() {

           @Override
           public void onTimelineChanged(Timeline timeline, int reason) {
                // Only live streams are checked, using the last window. For example, a 7,200,000
                // ms window exceeds the 60,000 ms threshold and is reported as a duration of
                // 7,200,000,000.
                if (timeline.getWindowCount() > 0 && liveStream) {
                    Timeline.Window window = timeline.getWindow(timeline.getWindowCount() - 1, new Timeline.Window());
                    long duration = window.getDurationMs();
                    hasDvrWindow = true;
                    if (duration > dvrThresholdMs) {
                        sendEventWithData("contentDuration", "duration", duration * 1000L);
                    } else {
                        // A window of 60,000 ms or less counts as having no DVR window: the view
                        // is reported at the live edge, and progress uses the counter or the
                        // capped player position.
                        hasDvrWindow = false;
                        sendEventWithData("isInLiveEdge", "liveEdge", true);
                        sendEvent("malformedDVR");
                    }
                }
            }

            // Delayed form of the endLoading and duration report, used when loadDelayed is set.
            private void finishLoading(){
                sendEvent("endLoading");
                updateDuration();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                switch (state) {
                    case Player.STATE_BUFFERING:
                        sendEventWithData("buffering", "isBuffering", true);
                        break;
                    // READY can arrive many times, for example after each seek or rebuffer, so
                    // each step here must tolerate repeats. The updater is posted only when it is
                    // not already queued, and the controller simply gets the same player and sink
                    // again.
                    case Player.STATE_READY:
                        sendEventWithData("buffering", "isBuffering", false);
                        updateTracks();
                        // hasCallbacks needs API 29, so on lower levels this branch does not start
                        // the progress updater.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (!handler.hasCallbacks(progressUpdater)) {
                                handler.post(progressUpdater);
                            }
                        }
                        playbackController.setPlayer(player);
                        playbackController.setEventSink(eventSink);

                        // Both paths send endLoading and then contentDuration; the delayed path
                        // waits 300 ms first.
                        if(loadDelayed){
                            handler.postDelayed(this::finishLoading, 300L);
                        } else {
                            sendEvent("endLoading");
                            updateDuration();
                        }

                        // CastContext is touched only when the cast button is shown; an already
                        // active session is reported on each READY state.
                        if (!hideCastButton && CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession() != null) {
                            sendEventWithData("activeCastSession", "activeCastSession", true);
                        }
                        break;

                    case Player.STATE_ENDED:
                        // if the player is in pip mode
                        if (playbackController.inPipMode) {
                            // close the pip mode
                            if(playbackController.mediaSession != null) playbackController.mediaSession.release();
                            playbackController.mediaSession = null;
                            playbackController.inPipMode = false;
                            // move the task to back
                            activity.moveTaskToBack(true);
                        }
                        // notify the end and pause the player
                        stopPlayback();
                        break;
                }
            }

            // Cuando cambia el estado de "pausado o reproduciendo"
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                sendPlayStateChanged(playWhenReady);
            }

            // if the player has errors
            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // Together with onPlayWhenReadyChanged, this can send the same contentResume or
                // contentPause twice for one change. isPlaying also turns false while the player
                // is buffering.
                sendPlayStateChanged(isPlaying);
            }
        };

        player.addListener(playerListener);
    }

    public void sendPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            sendEvent("contentResume");
        } else {
            sendEvent("contentPause");
        }
    }

    /**
     * Sends a one-key map such as {eventType: endLoading}; with no sink set, the event is silently
     * dropped.
     */
    public void sendEvent(String eventName) {
        if (eventSink != null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("eventType", eventName);
            eventSink.success(eventMap);
        }
    }

    /**
     * Same shape with one extra entry, for example {eventType: progress, position: 3000000.0}.
     */
    public void sendEventWithData(String eventName, String key, Object value) {
        if (eventSink != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("eventType", eventName);
            eventMap.put(key, value);
            eventSink.success(eventMap);
        }
    }

    /**
     * A null sink is ignored, so this cannot clear the sink; dispose clears the controller's sink
     * instead. The PiP availability report is sent only when notifications are off.
     */
    public void setEventSink(EventChannel.EventSink eventSink){
        if(eventSink == null) {
            return;
        }
        this.eventSink = eventSink;
        this.playbackController.setEventSink(this.eventSink);
        if(!this.showNotification){
            sendEventWithData("pipIsAvailable", "pipIsAvailable", isPipSupported());
        }
    }

    public void setPipBlocked(boolean blocked){
        this.playbackController.setPipBlocked(blocked);
    }

    public void setPipDisabled(boolean disabled){
        this.playbackController.setPipDisabled(disabled);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
     */
    public void openExpandedController(){
        Intent miIntent = new Intent(context, CustomExpandedControllerActivity.class);
        miIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(miIntent);
    }

    /**
     * Requires API 26 or later and the picture-in-picture app op allowed for this app's uid and
     * package, so PiP switched off for the app in settings gives false.
     */
    public boolean isPipSupported(){
        boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        return isSupported && ((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }


    @Override
    public View getView() {
        // Null after dispose.
        return playerView;
    }

    // Simula una pulsación sobre la vista
    private void clickView(View view){
        // Posting defers the click to the view's message queue, so it runs after the current work
        // finishes.
        view.post(view::performClick);
    }


    @Override
    public void dispose() {
        if (castSessionManager != null) {
            castSessionManager.removeSessionManagerListener(sessionListener);
            sessionListener = null;
            castSessionManager = null;
        }
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // dispose() must run once per view.
        context.unregisterReceiver(connectivityReceiver);
        playbackController.setPlayer(null);
        playbackController.setEventSink(null);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        handler.removeCallbacks(progressUpdater);
        // Passing null also drops any pending delayed finishLoading posts, not only
        // progressUpdater.
        handler.removeCallbacksAndMessages(null);

        // The loader is detached from the player while the player still exists, before either is
        // released.
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
            adsLoader.release();
            adsLoader = null;
        }

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }

        // Removes the cast button and any other children before detaching the player from the
        // view.
        playerView.removeAllViews();
        playerView.setPlayer(null);
        playerView = null;

        if (player != null) {
            // The notification controller lets go of the player before stop() and release() run.
            if (notificationController != null) {
                notificationController.setPlayer(null);
                notificationController = null;
            }

            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }

    }

    /**
     * Works only on API 26 or later with showNotification on. It creates a low-importance channel
     * and a PlayerNotificationManager bound to the player under notificationId, with the next and
     * previous buttons hidden. Creating a channel that already exists with the same values does
     * nothing, so later views reuse it.
     */
    public void setupNotification(Context context) {
        if (showNotification) {
            // Check if the build version is greater than O
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "CHANNEL_ID";
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(channel);

                // Create the notification controller
                notificationController = new PlayerNotificationManager.Builder(context, notificationId, channelId)
                        .setMediaDescriptionAdapter(new NotificationDescriptionAdapter(title, subtitle, context, posterUrl))
                        .build();
                notificationController.setPlayer(player);

                notificationController.setUseNextAction(false);
                notificationController.setUsePreviousAction(false);
            }
        }
    }

    /**
     * If FrameworkMediaDrm.newInstance throws UnsupportedDrmException, a DummyExoMediaDrm instance is returned so session setup still gets a value.
     */
    private static ExoMediaDrm createMediaDrm(UUID uuid) {
        try{
            FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);

            // Configuración opcional de seguridad.
            mediaDrm.setPropertyString("securityLevel", "L3");

            return mediaDrm;
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    }


    /**
     * Returns playback to the local player. When a remote client exists, it seeks to the
     * receiver's approximate position, then resumes. It then ends the cast session, reports
     * stopCast and an inactive session, and drops the manager and the listener. A
     * NullPointerException, for example when there is no current cast session, is logged, and the
     * rest still runs.
     */
    public void stopCastSession() {
        try {
        // Casting state
            playbackController.setAutoEnter(false);
            // Get the remote client from the current cast session
            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient();

            if (player != null) {
                player.seekTo(remoteMediaClient != null ? remoteMediaClient.getApproximateStreamPosition() : player.getCurrentPosition());
                player.play();
            }
            castPlayer.setConnected(false);
        } catch (NullPointerException e) {
            Log.d("[CAST][ERROR]", "stopCast: " + e.getMessage());
        }

        // stop the cast session; a second remote idle finds the manager already dropped
        if (castSessionManager != null) castSessionManager.endCurrentSession(true);
        sendEvent("stopCast");
        sendEventWithData("activeCastSession", "activeCastSession", false);
        playbackController.setAutoEnter(false);
        if (castSessionManager != null) {
            castSessionManager.removeSessionManagerListener(sessionListener);
            sessionListener = null;
            castSessionManager = null;
        }
        castPlayer.setCasting(false);
    }

    /**
     * Registers a status callback on the current remote client, if any. When the receiver reports
     * an idle player, casting ends and local playback is stopped with endVideo. Each call adds
     * another callback.
     */
    public void listenCastSession() {

        CastSession castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                    @Override
                    public void onStatusUpdated() {

                        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                        // IDLE covers a finished, cancelled, interrupted or failed remote item, so
                        // any of these ends casting.
                        if (mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                            stopCastSession();
                            // Runs after stopCastSession has resumed the local player, so the
                            // final state is paused at the remote position.
                            stopPlayback();
                        }
                    }
                });
            }
        }
    }

    private AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration) {
        // Return the ads loader to provide ads to the player
        return adsLoader;
    }

    /**
     * Method reference handed to the IMA builder before the loader exists.
     */
    public AdEvent.AdEventListener getAdEventListener() {
        return this::onAdEvent;
    }

    /**
     * CONTENT_PAUSE_REQUESTED marks the start of an ad break: pause-on-background is turned on,
     * and adStarted and endLoading are sent. CONTENT_RESUME_REQUESTED refreshes the duration and
     * tracks for the content and posts AdCompletedTask 500 ms later. STARTED and CLICKED are
     * handled here; any other type is only logged.
     */
    private void onAdEvent(AdEvent event) {
        AdEvent.AdEventType eventType = event.getType();
        switch (eventType) {
            case STARTED:
                break;

            case CONTENT_PAUSE_REQUESTED:
                playbackController.setPauseOnBackground(true);
                sendEvent("adStarted");
                sendEvent("endLoading");
                break;
            case CONTENT_RESUME_REQUESTED:
                updateDuration();
                updateTracks();
                // notify the end of the ad after a short delay
                new Handler().postDelayed(new AdCompletedTask(this), 500);
                break;
            case CLICKED:
                player.pause();
                break;
            default:
                Log.d("EVENTS", "ADS:" + eventType);
        }
    }
    /**
     * Gives the route button a dialog factory bound to castPlayer, then clicks it to show the
     * dialog. The session listener is registered only when no manager is held (on the first call,
     * or after stopCastSession or dispose cleared it), so callbacks are not registered twice.
     */
    public void setupCastButton(){
        mediaRouteButton.setDialogFactory(new CastDialogFactory(castPlayer));
        CastContext castContext = CastContext.getSharedInstance(context);
        castContext.getSessionManager().getCurrentCastSession();
        clickView(mediaRouteButton);

        if (castSessionManager == null) {
            castSessionManager = castContext.getSessionManager();
            sessionListener = createCastListener();
            castSessionManager.addSessionManagerListener(sessionListener);
        }
    }

    /**
     * Scaled by 1000 to match the player.getCurrentPosition() * 1000 positions: 90,000 becomes 90,000,000.
     */
    public void updateDuration() {
        durationUs = player.getDuration() * 1000.0;
        sendEventWithData("contentDuration", "duration", durationUs);
    }

}
