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
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.oblemex.oblemex_player.ChromeCast.CustomExpandedControllerActivity;

import e5.p_2;

import er.c_2;

import h5.o_2;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import m5.a0_2;
import m5.g0_2;
import m5.h0_2;
import m5.m0_2;
import m5.u_2;
import m5.w_2;
import m5.y_2;

import o7.j_2;

import org.json.JSONException;
import org.json.JSONObject;

import p5.d_2;

import vc.e_2;
import vc.r;
import vc.s_2;
import vc.t_2;

import w5.q_2;

import y4.a1_2;
import y4.f0_2;
import y4.i1_2;
import y4.q0_2;
import y4.s0_2;
import y4.z_2;

public class PlayerPlatformView implements PlatformView {
    /**
     * Live windows longer than this count as DVR; shorter ones are reported as malformedDVR and
     * pinned to the live edge.
     */
    private final long dvrThresholdMs = 60_000L;
    private final Context context;
    private final Activity activity;
    // create a variable that save the player
    private o_2 player;
    private PlayerView playerView;
    List<Map<String, String>> audioTracks = new ArrayList<>();
    Map<String, String> selectedAudioTrack = new HashMap<>();
    List<Map<String, String>> subtitleTracks = new ArrayList<>();
    Map<String, String> selectedSubtitleTrack = new HashMap<>();

    final PipLifecycleHandler playbackController;
    private final String preferredAudioLanguage;
    c_2.b_2 castListener;
    s0_2.d_2 playerListener;
    private final boolean showNotification;
    private double durationMs;
    double livePositionMs = 0;
    private boolean atLiveEdge = false;
    private final int notificationId = 151;
    NotificationManager notificationManager;
    private final String title;
    private final String subtitle;
    private final String posterUrl;
    private final String drmToken;
    private final String licenseUrl;
    private final String contentUrl;
    private final String adTagUrl;
    private final boolean liveStream;
    private CastPlayerListener castPlayer;
    final Handler handler = new Handler();
    boolean loadDelayed;

    /**
     * Reposts itself every 1000 ms for the life of the view, even while the player is null; only
     * a() removes it.
     */
    final Runnable progressUpdater = new Runnable() {
        public void run() {
            if (player != null && player.G0()) {
                // With trackProgress on and not at the live edge, the position is a local counter
                // that grows by 1,000,000 per tick (3 ticks give 3,000,000), not a value read from
                // the player.
                if (trackProgress && !atLiveEdge && !player.h()) {
                    sendEventWithData("progress", "position", livePositionMs += 1000L * 1000);
                } else {
                    // Capped at durationMs so the reported position never passes the reported
                    // duration.
                    sendEventWithData("progress", "position", Math.min(player.f() * 1000L, durationMs));
                }
                // At the live edge when within 1% of durationMs: for 3,600,000 that means at least
                // 3,564,000.
                if (liveStream && atLiveEdge) {
                    sendEventWithData("isInLiveEdge", "liveEdge", (double) (player.f() * 1000) >= durationMs - (durationMs * 0.01));
                }
            }
            handler.postDelayed(this, 1000L);
        }
    };
    BroadcastReceiver connectivityReceiver;
    private s_2 castSessionManager;
    t_2<r> sessionListener;
    j_2 notificationController;
    boolean trackProgress;
    MediaRouteButton mediaRouteButton;
    private d_2 adsLoader;
    private final boolean hideCastButton;

    /**
     * Order matters: the controller gets its context before initializePlayer hands it the player,
     * and the seek and cast button both need the player and view that initializePlayer creates.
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
        playbackController.setContext(context);
        initializePlayer();
        // seek to the start position when one is given
        if (startPosition > 0) {
            player.w(startPosition * 1000L);
        }

        if (!hideCastButton) {
            addCastButton();
        }

        registerConnectivityReceiver();
    }
    /**
     * The token is joined with "&", so licenseUrl is expected to already carry a query part.
     */
    private q_2 createMediaSourceFactory(Context context){
        h0_2 drmCallback = new h0_2(licenseUrl + "&drm_token=" + drmToken, new p_2.b_2());
        u_2 drmSessionManager = new m5.h_2.b_2()
                .e(y4.l_2.d, PlayerPlatformView::createDrmSession)
                .b(false)
                .a(drmCallback);

        p_2.b_2 httpFactory = new p_2.b_2();
// Wrap the DRM manager with the provider
        w_2 drmProvider = mediaItem -> wrapDrmManager(drmSessionManager, mediaItem);

// Create the media source factory with DRM and Ads support
        e5.o_2.a_2 dataSourceFactory = new e5.o_2.a_2(context, httpFactory);

        q_2 mediaSourceFactory = new q_2(context)
                .r(dataSourceFactory);  // Set the data source factory
        // The field is read when the provider is called, so it yields null when no ad tag was
        // given.
        mediaSourceFactory.u(new x5.a_2.b_2() {
                    @Override
                    public x5.a_2 a(f0_2.b_2 b) {
                        return adsLoader; // Provide the loaded ads
                    }
                }, playerView);  // Set the ad view provider
        return mediaSourceFactory.c(drmProvider);
    }

    private static u_2 wrapDrmManager(u_2 drmManager, f0_2 mediaItem) {
        // The same DRM manager is used for every media item
        return drmManager;
    }

    /**
     * Without a label the language code is shown in its own language; with neither, no displayName
     * key is set and languageCode may be null.
     */
    private static Map<String, String> describeTrack(z_2 format) {
        Map<String, String> trackInfo = new HashMap<>();

        if (format.b != null) {
            trackInfo.put("displayName", format.b);
        } else if (format.d != null) {
            Locale locale = new Locale(format.d);
            trackInfo.put("displayName", locale.getDisplayName(locale));
        }

        trackInfo.put("languageCode", format.d);

        return trackInfo; // Return a map containing the track info
    }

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
     * Pass "none" to turn text tracks off; any other value is handed to S() as is.
     */
    public Map<String, String> selectSubtitle(String track) {
        // 3 is the text track type
        if (track.compareTo("none") == 0) {
            player.r(player.Z().G()
                    .W(3, true)
                    .D());
        } else {
            player.r(player.Z().G()
                    .O()
                    .W(3, false)
                    .S(track)
                    .D());
        }
        Map<String, String> track_selected = null;
        // containsValue matches either the display name or the language code; with no match the
        // stored selection becomes null.
        for (Map<String, String> t : subtitleTracks) {
            if (t.containsValue(track)) {
                track_selected = t;
                break;
            }
        }
        selectedSubtitleTrack = track_selected;
        return track_selected;
    }

    public Map<String, String> selectAudioLanguage(String language) {
        player.r(player.Z().G()
                .O()
                .Q(language)
                .D());
        Map<String, String> track_selected = null;
        for (Map<String, String> t : audioTracks) {
            if (t.containsValue(language)) {
                track_selected = t;
                break;
            }
        }
        // Unlike subtitles, a miss keeps the previous audio selection, though null is still
        // returned.
        if (track_selected != null) {
            selectedAudioTrack = track_selected;
        }
        return track_selected;

    }

    public double getDuration() {
        return durationMs;
    }

    public o_2 getPlayer() {
        return player;
    }

    public void registerConnectivityReceiver() {
        // Repeats the m()/p() pair used at start-up on every connectivity broadcast. Registered
        // once by the constructor; a() unregisters it.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (player != null) {
                    player.m();
                    player.p();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Rebuilds both lists from scratch on each ready state and after each ad break.
     */
    public void updateTracks() {
        Map<String, String> selectedLanguage = new HashMap<>();
        audioTracks.clear();
        subtitleTracks.clear();
        for (i1_2.a_2 group : player.L().b()) {
            switch (group.c().c) {
                // check if trackData is audio (1) or subtitle (3)
                case 1: {
                    for (int i = 0; i < group.a; i++) {
                        z_2 format = group.d(i);
                        // Audio tracks with no language or "und" are left out; subtitles only need
                        // a language.
                        if (format.d != null && format.d.compareTo("und") != 0) {
                            Map<String, String> trackInfo = describeTrack(format);
                            audioTracks.add(trackInfo);

                            if (group.i(i)) {
                                selectedAudioTrack = trackInfo;
                            }

                            // Remembers the preferred language only when it is not already the
                            // selected track, so no switch is made when nothing would change.
                            if (preferredAudioLanguage != null && preferredAudioLanguage.compareTo(format.d) == 0 && !group.i(i)) {
                                selectedLanguage = trackInfo;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    for (int i = 0; i < group.a; i++) {
                        z_2 format = group.d(i);
                        if(format.d != null){
                            Map<String, String> trackInfo = describeTrack(format);
                            subtitleTracks.add(trackInfo);

                            if (group.i(i)) {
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
        // The preferred-language switch is only applied once a sink is attached; before that the
        // lists are rebuilt but nothing else happens.
        if (castListener != null) {

            // check if preferred track not empty or null
            if (!selectedLanguage.isEmpty()) {
                selectAudioLanguage(selectedLanguage.get("languageCode"));
                // Set explicitly because selectAudioLanguage keeps the old selection if the lookup
                // misses.
                selectedAudioTrack = selectedLanguage;
            }
            sendEventWithData("updateAudioTracks", "audioTracks", audioTracks);
            sendEventWithData("updateSubtitles", "subtitles", subtitleTracks);
        }
    }

    public t_2<r> createCastListener() {
        return new t_2<r>() {
            @Override
            public void b(r session) {
                // Activar el PIP y configurar el cast en el PlaybackController
                playbackController.setAutoEnter(true);
                castPlayer.setCasting(true);
            }

            @Override
            public void c(r session, int error) {
                // En caso de error, detener la sesión de cast

                stopCastSession();
            }

            @Override
            public void d(r session, String sessionId) {
                // Iniciar la reproducción de cast y manejar la interfaz de usuario
                startCasting();

                // The expanded controller and the remote status callback are only set up outside
                // PiP.
                if (!playbackController.inPipMode) {
                    Intent miIntent = new Intent(context, CustomExpandedControllerActivity.class);
                    miIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(miIntent);
                    listenCastSession();
                }
            }

            @Override
            public void f(r session, int error) {
                // En caso de fallo al resumir, no se detiene la sesión
            }

            // Ending the session calls c(true) and reports stopCast to Flutter.
            @Override
            public void h(r session, int error) {
                playbackController.setAutoEnter(false);
                castSessionManager.c(true);
                sendEvent("stopCast");
            }

            @Override
            public void j(r session, boolean wasSuspended) {
            }

            @Override
            public void m(r session) {
                // No se toma ninguna acción en esta fase de sesión de cast
            }

            @Override
            public void n(r session, int error) {
                // En caso de error al terminar la sesión, se desactiva el cast
                castPlayer.setConnected(false);
            }

            @Override
            public void o(r session, String sessionId) {
                // No se toma ninguna acción en esta fase de sesión de cast
            }
        };
    }




    /**
     * Kept hidden; setupCastButton opens it by posting a click.
     */
    public void addCastButton() {
        mediaRouteButton = new MediaRouteButton(context);
        vc.a_2.a(context, mediaRouteButton);
        mediaRouteButton.setVisibility(View.GONE);
        playerView.addView(mediaRouteButton);
    }

    public void stopPlayback() {
        sendEvent("endVideo");
        this.player.pause();
    }

    /**
     * Only reached through the session listener, which setupCastButton registers after setting
     * castSessionManager.
     */
    public void startCasting() {
        if (player != null) {
            player.pause();
        }
        sendEvent("contentResume");
        e_2 castSession = castSessionManager.d();

        JSONObject licenseRequest = buildLicenseRequest();
        uc.h_2 castMetadata = buildCastMetadata();
        // stream type 1: buffered
        MediaInfo mediaInfo = new MediaInfo.Builder(contentUrl)
                .setStreamType(1)
                .setMetadata(castMetadata)
                .setCustomData(licenseRequest)
                .build();

        // Loading starts from the local player's f() value, or 0 when there is no player.
        long playbackPosition = player != null ? player.f() : 0;

        MediaLoadRequestData mediaLoadRequest = new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .f(playbackPosition)
                .build();

        castSession.r().load(mediaLoadRequest);
        sendEvent("startCast");
    }

    /**
     * On a JSON failure an empty object is sent.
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

    private uc.h_2 buildCastMetadata() {
        ed.a_2 poster = new ed.a_2(Uri.parse(posterUrl));
        // media type 1: movie
        uc.h_2 castMetadata = new uc.h_2(1);
        castMetadata.x0("com.google.android.gms.cast.metadata.TITLE", title);
        castMetadata.x0("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
        castMetadata.T(poster);
        return castMetadata;
    }


    /**
     * playerView is created first because the ad view provider is bound to it when the media
     * source factory is built.
     */
    public void initializePlayer(){
        playerView = new PlayerView(context);
        player = new o_2.c_2(context).g();

        playerView.setPlayer(player);
        playerView.setUseController(false);

        // check if adTagUrl is not null
        f0_2 mediaItem;
        // The ads loader must exist before the factory is built, since the provider returns the
        // field.
        if (adTagUrl != null && adTagUrl.compareTo("") != 0) {
            f0_2.b_2 adsConfig = new f0_2.b_2.a_2(Uri.parse(adTagUrl)).c();
            mediaItem = new f0_2.c_2().l(Uri.parse(contentUrl)).b(adsConfig).a();

            // Create the ImaAdsLoader and set it to the player
            adsLoader = new d_2.b_2(context).c(getAdEventListener()).d(true).a();
            adsLoader.n(player);

            adsLoader.h();
        } else {
            mediaItem = new f0_2.c_2().l(Uri.parse(contentUrl)).a();
        }


        q_2 mediaSourceFactory;
        // A DRM factory is used only for a non-empty license URL.
        if (licenseUrl != null && licenseUrl.compareTo("") != 0) {
            mediaSourceFactory = createMediaSourceFactory(context);
        } else {
            e5.o_2.a_2 dataSourceFactory = new e5.o_2.a_2(context);
            mediaSourceFactory = new q_2(dataSourceFactory)
                    .u(this::getAdViewProvider, playerView);
        }

        player.k0(mediaSourceFactory.e(mediaItem));


        // setupNotification and the listener both rely on the player set here.
        this.playbackController.setKeepPlaying(showNotification);
        this.playbackController.setPlayer(this.player);
        this.attachPlayerListener();

        setupNotification(context);

        this.player.m();
        // repeat mode 1: repeat the current item
        this.player.Q(1);
        this.player.p();
        this.player.b(1.0f);
        // Created last; the cast session callbacks use castPlayer.
        castPlayer = new CastPlayerListener(player);
        this.playbackController.setPipListener(castPlayer);
    }

    private void attachPlayerListener(){
        playerListener = new s0_2.d_2() {

           @Override
           public void N(a1_2 timeline, int reason) {
                a1_2.d_2 window = timeline.p(timeline.r() - 1, new a1_2.d_2());
                long duration = window.e();
                if (timeline.r() > 0 && liveStream) {
                    atLiveEdge = true;
                    // A 120,000 window is over the threshold and is sent as 120,000,000.
                    if (duration > dvrThresholdMs) {
                        sendEventWithData("contentDuration", "duration", duration * 1000L);
                    } else {
                        atLiveEdge = false;
                        sendEventWithData("isInLiveEdge", "liveEdge", true);
                        sendEvent("malformedDVR");
                    }
                }
            }

            private void finishLoading(){
                sendEvent("endLoading");
                updateDuration();
            }

            @Override
            public void H(int state) {
                s0_2.d_2.super.H(state);
                switch (state) {
                    case 2: // buffering
                        sendEventWithData("buffering", "isBuffering", true);
                        break;
                    case 3: // ready
                        sendEventWithData("buffering", "isBuffering", false);
                        updateTracks();
                        // Handler.hasCallbacks needs API 29; it stops repeated ready states from
                        // starting a second loop, and on older versions no progress events are
                        // sent.
                        if (Build.VERSION.SDK_INT >= 29) {
                            if (!handler.hasCallbacks(progressUpdater)) {
                                handler.post(progressUpdater);
                            }
                        }
                        playbackController.setPlayer(player);
                        playbackController.setEventSink(castListener);

                        // With loadDelayed, endLoading and the duration are sent 300 ms later.
                        if(loadDelayed){
                            new Handler().postDelayed(this::finishLoading, 300L);
                        } else {
                            sendEvent("endLoading");
                            updateDuration();
                        }

                        if (!hideCastButton && vc.b_2.e(context).c().d() != null) {
                            sendEventWithData("activeCastSession", "activeCastSession", true);
                        }
                        break;

                    case 4: // ended
                        // if the player is in pip mode
                        if (playbackController.inPipMode) {
                            // close the pip mode
                            if(playbackController.pipController != null) playbackController.pipController.d();
                            playbackController.pipController = null;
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
            public void o0(boolean playWhenReady, int reason) {
                s0_2.d_2.super.o0(playWhenReady, reason);
                sendPlayStateChanged(playWhenReady);
            }

            // if the player has errors
            @Override
            public void L(q0_2 error) {
                s0_2.d_2.super.L(error);
            }

            @Override
            public void s0(boolean isPlaying) {
                s0_2.d_2.super.s0(isPlaying);
                sendPlayStateChanged(isPlaying);
            }
        };

        player.E0(playerListener);
    }

    public void sendPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            sendEvent("contentResume");
        } else {
            sendEvent("contentPause");
        }
    }

    /**
     * Events sent before setEventSink are dropped, not queued.
     */
    public void sendEvent(String eventName) {
        if (castListener != null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("eventType", eventName);
            castListener.a(eventMap);
        }
    }

    public void sendEventWithData(String eventName, String key, Object value) {
        if (castListener != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("eventType", eventName);
            eventMap.put(key, value);
            castListener.a(eventMap);
        }
    }

    /**
     * A null sink is ignored, so the current one stays in place.
     */
    public void setEventSink(c_2.b_2 eventSink){
        if(eventSink == null) {
            return;
        }
        this.castListener = eventSink;
        this.playbackController.setEventSink(castListener);
        // pipIsAvailable is only reported when the notification is off.
        if(!this.showNotification){
            sendEventWithData("pipIsAvailable", "pipIsAvailable", isPipSupported());
        }
    }

    public void setControlsEnabled(boolean active){
        this.playbackController.setPipBlocked(active);
    }

    public void setMediaSessionActive(boolean active){
        this.playbackController.setPipDisabled(active);
    }

    public void openExpandedController(){
        Intent miIntent = new Intent(context, CustomExpandedControllerActivity.class);
        miIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(miIntent);
    }

    /**
     * PiP needs API 26 and the app op allowed for this app; checkOpNoThrow returns a mode instead
     * of throwing.
     */
    public boolean isPipSupported(){
        boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        return isSupported && ((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }


    @Override
    public View getView() {
        return playerView;
    }

    // Simula una pulsación sobre la vista
    private void clickView(View view){
        view.post(view::performClick);
    }


    /**
     * Teardown: cast listener, receiver, handler, ads loader, notification, view, then the player
     * last. The notification controller and listener are detached before the player is released.
     */
    @Override
    public void a() {
        if (castSessionManager != null) {
            castSessionManager.f(sessionListener);
            sessionListener = null;
            castSessionManager = null;
        }
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // a() must run once per view.
        context.unregisterReceiver(connectivityReceiver);
        playbackController.setPlayer(null);
        playbackController.setEventSink(null);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        handler.removeCallbacks(progressUpdater);
        // Clears every pending task on this handler, including delayed loading and progress posts.
        handler.removeCallbacksAndMessages(null);

        if (adsLoader != null) {
            adsLoader.n(null);
            adsLoader.l();
            adsLoader = null;
        }

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }

        playerView.removeAllViews();
        playerView.setPlayer(null);
        // After this getView returns null.
        playerView = null;

        if (player != null) {
            if (notificationController != null) {
                notificationController.u(null);
                notificationController = null;
            }

            player.stop();
            player.e0(playerListener);
            player.release();
            player = null;
        }

    }

    /**
     * NotificationChannel needs API 26, so below that no notification is shown.
     */
    public void setupNotification(Context context) {
        if (showNotification) {
            // Check if the build version is greater than O
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = "CHANNEL_ID";
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Importance low keeps the media notification silent.
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", notificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(channel);

                // Create the notification controller
                j_2.c_2 builder = new j_2.c_2(context, notificationId, channelId)
                        .b(new NotificationDescriptionAdapter(title, subtitle, context, posterUrl));
                notificationController = builder.a();
                notificationController.u(player);

                notificationController.v(false);
                notificationController.w(false);
            }
        }
    }

    /**
     * If g0_2.C throws m0_2, a y_2 instance is returned so session setup still gets a value.
     */
    private static a0_2 createDrmSession(UUID uuid) {
        try{
            g0_2 widevineDrmCallback = g0_2.C(uuid);

            // Configuración opcional de seguridad.
            widevineDrmCallback.D("securityLevel", "L3");

            return widevineDrmCallback;
        } catch (m0_2 e) {
            return new y_2();
        }
    }


    /**
     * The NullPointerException catch covers a missing current session; the cleanup after it still
     * runs.
     */
    public void stopCastSession() {
        try {
        // Casting state
            playbackController.setAutoEnter(false);
            // Get the remote client from the current cast session
            RemoteMediaClient remoteMediaClient = vc.b_2.e(context).c().d().r();

            if (player != null) {
                // Local playback resumes from the remote position when a remote client exists,
                // else from the local one.
                player.w(remoteMediaClient != null ? remoteMediaClient.g() : player.f());
                player.p();
            }
            castPlayer.setConnected(false);
        } catch (NullPointerException e) {
            Log.d("[CAST][ERROR]", "stopCast: " + e.getMessage());
        }

        // stop the cast session
        castSessionManager.c(true);
        sendEvent("stopCast");
        sendEventWithData("activeCastSession", "activeCastSession", false);
        playbackController.setAutoEnter(false);
        // Drops the listener and manager, so setupCastButton must run again to receive session
        // events.
        if (castSessionManager != null) {
            castSessionManager.f(sessionListener);
            sessionListener = null;
            castSessionManager = null;
        }
        castPlayer.setCasting(false);
    }

    /**
     * The callback stops casting and local playback once the remote player reports idle.
     */
    public void listenCastSession() {

        e_2 castSession = vc.b_2.e(context).c().d();
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.r();
            if (remoteMediaClient != null) {
                remoteMediaClient.D(new RemoteMediaClient.Callback() {
                    @Override
                    public void g() {

                        MediaStatus mediaStatus = remoteMediaClient.k();
                        // player state 1: idle
                        if (mediaStatus != null && mediaStatus.C0() == 1) {
                            stopCastSession();
                            stopPlayback();
                        }
                    }
                });
            }
        }
    }

    private x5.a_2 getAdViewProvider(f0_2.b_2 b) {
        // Return the ads loader to provide ads to the player
        return adsLoader;
    }

    public AdEvent.AdEventListener getAdEventListener() {
        return this::onAdEvent;
    }

    private void onAdEvent(AdEvent event) {
        AdEvent.AdEventType eventType = event.getType();
        switch (eventType) {
            case STARTED:
                break;

            // Pause-on-background stays on until AdCompletedTask clears it after the ad break.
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
     * Needs addCastButton to have run, which only happens when hideCastButton is false.
     */
    public void setupCastButton(){
        mediaRouteButton.setDialogFactory(new CastDialogFactory(castPlayer));
        vc.b_2 castContext = vc.b_2.e(context);
        castContext.c().d();
        clickView(mediaRouteButton);

        // The listener is registered once per session manager; stopCastSession clears both so this
        // can run again.
        if (castSessionManager == null) {
            castSessionManager = castContext.c();
            sessionListener = createCastListener();
            castSessionManager.a(sessionListener);
        }
    }

    /**
     * Scaled by 1000 to match the player.f() * 1000 positions: 90,000 becomes 90,000,000.
     */
    public void updateDuration() {
        durationMs = player.getDuration() * 1000.0;
        sendEventWithData("contentDuration", "duration", durationMs);
    }

}
