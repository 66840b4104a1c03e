/*
 * Bridges an ExoPlayer instance to the Conviva analytics SDK. It initializes the SDK, opens a
 * video analytics session, and forwards playback events, metrics, failures and metadata to that
 * session. Metadata lives in sessionInfo, an immutable value that is replaced by copies whenever
 * device info, custom info, viewer id, asset name or custom tag change; updateContentInfo then
 * pushes the map rebuilt by buildMetadata. The player and the session can show up in either order:
 * the holder callback attaches the player at once if a session exists, and otherwise sets
 * playerPending so that startSession attaches it. Playback reports do nothing while videoAnalytics
 * is null, but app-level events go straight to ConvivaAnalytics.
 */
package app.conviva;

import android.content.Context;

import com.conviva.sdk.ConvivaAnalytics;
import com.conviva.sdk.ConvivaExperienceAnalytics;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;

import app.conviva2.ConvivaCustomInfo;
import app.conviva2.ConvivaDeviceInfo;
import app.conviva2.ConvivaEventTagsKt;
import app.conviva2.ConvivaPlaybackEvent;
import app.conviva2.ConvivaSessionInfo;
import app.conviva2.ConvivaSettingsInfo;
import app.conviva2.ConvivaStreamType;
import app.parsing.AnalyticsParams;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import player.PlayerHolder;

import device.DeviceUtils;

public final class ConvivaTracker implements ConvivaReporter {
    public final Context context;
    public final PlayerHolder playerHolder;
    public final String playerName;
    /**
     * Null until startSession builds it. After that it is only replaced by copies, so the metadata
     * setters leave it null if they run before a session starts.
     */
    public ConvivaSessionInfo sessionInfo;
    /**
     * Non-null only after startSession has finished every step without throwing, and set back to
     * null by release; every playback report checks it before sending anything.
     */
    public ConvivaVideoAnalytics videoAnalytics;
    /**
     * Player that currently carries the shared listener; setPlayer compares it with the holder's
     * player to detect a change.
     */
    public ExoPlayer player;
    /**
     * Set once SDK init succeeds and never reset, so ConvivaAnalytics.init runs at most once per
     * tracker, even across release and a new startSession.
     */
    public boolean sessionStarted;
    /**
     * True when the holder reported a player before any analytics session existed; startSession
     * consumes it.
     */
    public boolean playerPending;
    /**
     * Supplies extra parameters that buildMetadata merges into every non-empty metadata map.
     */
    public final AnalyticsParams stateStore;

    /**
     * Created on first use and then reused, so the instance added to a player is the same one
     * later passed to removeListener.
     */
    public final Lazy<PlayerStateListener> playerListener;

    /**
     * Given to the player holder as its start callback in startSession.
     */
    public final Function0<Unit> playerChangeListener;

    public ConvivaTracker(Context context, PlayerHolder playerHolder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(playerHolder, "playerHolder");
        this.context = context;
        this.playerHolder = playerHolder;
        this.stateStore = new AnalyticsParams();
        final class PlayerStateSupplier extends Lambda<PlayerStateListener> implements Function0<PlayerStateListener> {
            @Override
            public final PlayerStateListener invoke() {
                return new PlayerStateListener(ConvivaTracker.this);
            }
            PlayerStateSupplier() {
                super(0);
            }
        }
        
        this.playerListener = LazyKt.lazy(new PlayerStateSupplier());

        final class PlayerChangeListener extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                onPlayerChanged();
                return Unit.INSTANCE;
            }
            
            /**
             * Attaches the holder's player right away when an analytics session is already open.
             */
            public final void onPlayerChanged() {
                boolean isPlayerNull = videoAnalytics == null;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onPlayerChangedListener called: is videoAnalytics empty: ").append(isPlayerNull);
                ConvivaVideoAnalytics it = videoAnalytics;
                Unit unit = null;
                if (it != null) {
                    // Clearing the flag keeps an earlier deferral from being consumed again by a
                    // later startSession.
                    playerPending = false;
                    setPlayer(it);
                    unit = Unit.INSTANCE;
                }
                // No analytics session yet: attach the player once the session starts
                if (unit == null) {
                    playerPending = true;
                }
            }

            PlayerChangeListener() {
                super(0);
            }
        }
        
        this.playerChangeListener = new PlayerChangeListener();
        // Computed last because getDeviceType reads context, which must already be assigned. On a
        // TV device this gives "ExoPlayer Android TV (Perseus)"; on other devices it gives
        // "ExoPlayer Android (Perseus)".
        this.playerName = getPlayerName() + " " + getDeviceType() + " (Perseus)";
    }
    
    /**
     * Constant false, so logMetadata returns at once and builds nothing.
     */
    public final boolean isLoggingEnabled() {
        return false;
    }

    /**
     * When logging is on, writes a dashed header and then each entry on its own line.
     */
    public final void logMetadata(Map<String, ?> metadata) {
        if (!isLoggingEnabled()) return;
        StringBuilder builder = new StringBuilder();
        builder.append("------------");
        
        for (Map.Entry<String, ?> element : metadata.entrySet()) {
            builder.append("\n");
            builder.append(element);
        }
        
    }

    /**
     * Tells the SDK which player framework is in use, naming it with getPlayerName and a fixed
     * version string.
     */
    public final void setFrameworkInfo(ConvivaVideoAnalytics $this$setFrameworkInfo) {
        $this$setFrameworkInfo.setPlayerInfo(MapsKt.<String, Object>hashMapOf(TuplesKt.to("Conviva.framework", getPlayerName()), TuplesKt.to("Conviva.frameworkVersion", "1.2.0")));
    }

    /**
     * Syncs the session with playerHolder's player and does nothing when both are the same,
     * including both null. Example: if the holder swaps player A for B, A loses the listener, B is
     * stored, handed to the SDK and given the listener. If the holder now holds null, the field
     * simply becomes null.
     */
    public final void setPlayer(ConvivaVideoAnalytics $this$setPlayer) {
        boolean isPlayerChanged = !Intrinsics.areEqual(player, playerHolder.getPlayer());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setPlayerToConviva() called ").append("is player changed: ")
                .append(isPlayerChanged).append(' ').append(player)
                .append(' ').append(playerHolder.getPlayer());
        if (!Intrinsics.areEqual(player, playerHolder.getPlayer())) {
            ExoPlayer convivaPlayer = playerHolder.getPlayer();
            // Detach before the field is overwritten, or the old player would keep calling back
            // into this tracker.
            if (player != null) {
                player.removeListener(getPlayerListener());
            }
            player = convivaPlayer;
            if (convivaPlayer != null) {
                ExoPlayer it = convivaPlayer;
                
                StringBuilder stringBuilderLog = new StringBuilder();
                stringBuilderLog.append("setPlayerToConviva: ").append("player ====> ").append(it)
                    .append(' ').append(it.getPlaybackState());
                
                $this$setPlayer.setPlayer(it, new Map[]{null});
                it.addListener(getPlayerListener());
            }
        }
    }

    /**
     * Re-sends the full metadata for the current sessionInfo to an open session and does nothing
     * without one. Any Throwable is caught, converted with ResultKt.createFailure and passed to
     * cu.k_2.d. Every wrapped method below follows the same try pattern.
     */
    public final void updateContentInfo() {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaVideoAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                analytics.setContentInfo(buildMetadata(sessionInfo));
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Sends the event name with tags built from the event and playerName. A null event is not
     * skipped; it is reported with a null name and null tags.
     */
    @Override
    public void reportEvent(ConvivaPlaybackEvent conviva) {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaExperienceAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                analytics.reportPlaybackEvent(conviva != null ? conviva.getPlaybackEvent() : null, conviva != null ? (Map) ConvivaEventTagsKt.toTags(conviva, playerName) : null);
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    @Override
    public void onAppBackgrounded() {
        ConvivaAnalytics.reportAppBackgrounded();
    }

    /**
     * Reports a custom "Widevine fallback" event whose attributes carry the cause, current DRM
     * security level, numeric error code and player name. It is dropped when no session is open.
     */
    @Override
    public void reportWidevineFallback(int errorCode, String errorMessage, String drmSecurityLevel) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        Intrinsics.checkNotNullParameter(drmSecurityLevel, "currentDrmLevel");
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaExperienceAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                analytics.reportPlaybackEvent("Widevine fallback", MapsKt.<String, Object>mapOf(TuplesKt.to("cause", errorMessage), TuplesKt.to("currentWidevineDrmSecurityLevel", drmSecurityLevel), TuplesKt.to("errorCode", Integer.valueOf(errorCode)), TuplesKt.to("appName", playerName)));
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Null or empty names are ignored. Otherwise the name goes into a copy of the custom info. If
     * the session has no custom info, the session copy below sets its custom info to null, and
     * with no session sessionInfo stays null. updateContentInfo then resends the metadata.
     */
    @Override
    public void setAssetName(String assetName) {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            if (!(assetName == null || assetName.length() == 0)) {
                ConvivaSessionInfo session = sessionInfo;
                ConvivaCustomInfo updatedCustomInfo = null;
                ConvivaSessionInfo updatedSession = null;
                if (session != null) {
                    ConvivaCustomInfo customInfo = session.getCustomInfo();
                    if (customInfo != null) {
                        // Set mask bits keep the current field values; only the last field is replaced
                        updatedCustomInfo = ConvivaCustomInfo.copy$default(customInfo, 0,
                                null, null, null, null, null, null,
                                null, null, null, null, null, null,
                                null, null, null, null, null, null,
                                assetName, 524287, null);
                    }
                    // Mask 6 keeps the device and settings parts, so only the custom info is
                    // swapped for updatedCustomInfo.
                    updatedSession = ConvivaSessionInfo.copy$default(session, updatedCustomInfo, null, null, 6, null);
                }
                sessionInfo = updatedSession;
                updateContentInfo();
            }

            result = cu.k_2.b(Unit.INSTANCE);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Marks the start of a wait the user can see, as a standard SDK event. Its ended counterpart
     * is reportUserWaitEnded, and both are dropped without a session.
     */
    @Override
    public void reportUserWaitStarted() {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaExperienceAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                analytics.reportPlaybackEvent(ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString());
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    @Override
    public void reportUserWaitEnded() {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaExperienceAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                analytics.reportPlaybackEvent(ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString());
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Replaces only the device part, because mask 5 keeps the custom and settings parts. Before
     * startSession, sessionInfo is null and stays null. There is no try block here, so exceptions
     * from updateContentInfo's own wrapper are all that is caught.
     */
    @Override
    public void updateDeviceInfo(ConvivaDeviceInfo convivaDeviceInfo) {
        Intrinsics.checkNotNullParameter(convivaDeviceInfo, "convivaDeviceInfo");
        sessionInfo = sessionInfo != null ? ConvivaSessionInfo.copy$default(sessionInfo, null, convivaDeviceInfo, null, 5, null) : null;
        updateContentInfo();
    }

    @Override
    public void startSession(ConvivaDeviceInfo convivaDeviceInfo, ConvivaSettingsInfo convivaSettingsInfo) {
        Intrinsics.checkNotNullParameter(convivaDeviceInfo, "convivaDeviceInfo");
        Intrinsics.checkNotNullParameter(convivaSettingsInfo, "convivaSettingsInfo");
        boolean isVideoAnalyticsNull = this.videoAnalytics != null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("startSession() called - ").append(isVideoAnalyticsNull);
        // Registered before the early return, so a repeated call registers the callback again even
        // when a session already exists.
        playerHolder.setStartCallback(playerChangeListener);
        // An open session is never replaced; release must run first before a new one can start.
        if (this.videoAnalytics != null) return;
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            
            if (!sessionStarted) {
                ConvivaAnalytics.init(context, convivaSettingsInfo.getConvivaKey(), buildInitParams(convivaSettingsInfo));
                sessionStarted = true;
            }

            ConvivaVideoAnalytics analytics = ConvivaAnalytics.buildVideoAnalytics(context);

            // Mask 1 leaves custom info at its default; it arrives later through updateCustomInfo.
            this.sessionInfo = new ConvivaSessionInfo((ConvivaCustomInfo)null, convivaDeviceInfo, convivaSettingsInfo, 1, (DefaultConstructorMarker)null);

            Map<String, Object> metadata = buildMetadata(sessionInfo);
            logMetadata(metadata);

            Intrinsics.checkNotNull(analytics);
            this.setFrameworkInfo(analytics);
            // The session opens with the full metadata map, before any player is attached.
            analytics.reportPlaybackRequested(metadata);
            // Consumes a player change that arrived before this session existed.
            if (playerPending) {
                playerPending = false;
                this.setPlayer(analytics);
            }

            // Stored last: if any step above throws, videoAnalytics stays null and the next
            // startSession tries again. Init is skipped on that retry once sessionStarted is true.
            videoAnalytics = analytics;
            result = cu.k_2.b(Unit.INSTANCE);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Ends playback in the SDK but keeps the session object; only release clears it.
     */
    @Override
    public void endPlayback() {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaVideoAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                analytics.reportPlaybackEnded();
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * Replaces only the custom part (mask 6) and resends the metadata; it has no effect on a null
     * sessionInfo.
     */
    @Override
    public void updateCustomInfo(ConvivaCustomInfo convivaCustomInfo) {
        Intrinsics.checkNotNullParameter(convivaCustomInfo, "convivaCustomInfo");
        sessionInfo = sessionInfo != null ? ConvivaSessionInfo.copy$default(sessionInfo, convivaCustomInfo, null, null, 6, null) : null;
        updateContentInfo();
    }

    @Override
    public void onAppForegrounded() {
        ConvivaAnalytics.reportAppForegrounded();
    }

    /**
     * Ignores null, empty and the literal text "null". The mask 16381 sets each of the low 14 bits
     * except the bit with value 2, so only the second argument, the viewer id, is applied. A
     * session without device info ends up with null device info.
     */
    @Override
    public void setViewerId(String viewerId) {
        if (!(viewerId == null || viewerId.length() == 0) && !Intrinsics.areEqual(viewerId, "null")) {
            ConvivaSessionInfo session = sessionInfo;
            ConvivaSessionInfo updatedSession = null;
            if (session != null) {
                ConvivaDeviceInfo deviceInfo = session.getDeviceInfo();
                ConvivaDeviceInfo updatedDeviceInfo;
                if (deviceInfo != null) {
                    updatedDeviceInfo = ConvivaDeviceInfo.copy$default(deviceInfo, null, viewerId, null, null, null, null, null, null, null, false, null, null, null, null, 16381, null);
                } else {
                    updatedDeviceInfo = null;
                }
                updatedSession = ConvivaSessionInfo.copy$default(session, null, updatedDeviceInfo, null, 5, null);
            }
            sessionInfo = updatedSession;
            this.updateContentInfo();
        }
    }

    /**
     * Builds the metadata even when no session is open, then attaches it to the failure report.
     * There is no try block, so an exception from buildMetadata or the SDK reaches the caller.
     */
    @Override
    public void reportFailure(String errorMessage) {
        Map extra = buildMetadata(sessionInfo);
        ConvivaVideoAnalytics videoAnalytics = this.videoAnalytics;
        if (videoAnalytics != null) {
            videoAnalytics.reportPlaybackFailed(errorMessage, extra);
        }
    }

    /**
     * Releases and forgets the session, drops any deferred player and detaches the listener from
     * the stored player. sessionInfo, sessionStarted and the holder callback are left unchanged,
     * so a later startSession rebuilds sessionInfo and skips SDK init.
     */
    @Override
    public void release() {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaExperienceAnalytics analytics = videoAnalytics;
            if (analytics != null) {
                analytics.release();
            }
            videoAnalytics = null;

            playerPending = false;
            ExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.removeListener(this.getPlayerListener());
            }

            player = null;
            result = cu.k_2.b(Unit.INSTANCE);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * App-level event with no attributes, sent even when no session is open.
     */
    @Override
    public void reportAppEvent(String eventName) {
        ConvivaAnalytics.reportAppEvent(eventName, MapsKt.emptyMap());
    }

    /**
     * Same flow as setAssetName, but the tag replaces the third custom info field.
     */
    @Override
    public void setCustomTag(String customTag) {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            if (!(customTag == null || customTag.length() == 0)) {
                ConvivaSessionInfo session = sessionInfo;
                ConvivaCustomInfo updatedCustomInfo = null;
                ConvivaSessionInfo updatedSession = null;
                if (session != null) {
                    ConvivaCustomInfo customInfo = session.getCustomInfo();
                    if (customInfo != null) {
                        // Set mask bits keep the current field values; only the third field is replaced
                        updatedCustomInfo = ConvivaCustomInfo.copy$default(
                                customInfo,
                                0, null, customTag,
                                null, null, null, null, null, null,
                                null, null, null, null, null, null,
                                null, null, null, null, null,
                                1048571, null);
                    }
                    updatedSession = ConvivaSessionInfo.copy$default(session, updatedCustomInfo, null, null, 6, null);
                }
                sessionInfo = updatedSession;
                this.updateContentInfo();
            }

            result = cu.k_2.b(Unit.INSTANCE);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }


    /**
     * Reports the rendered fps as the session's playback frame rate metric. A value of 0 is sent
     * like any other, and nothing is sent without a session.
     */
    @Override
    public void reportFrameRate(int fps) {
        cu.k_2.a_2 companion;
        Object result = null;
        try {
            companion = cu.k_2.q;
            ConvivaVideoAnalytics analytics = videoAnalytics;
            Unit unit = null;
            if (analytics != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("trackRenderedFrameRate() called with: fps = ").append(fps);

                analytics.reportPlaybackMetric("Conviva.playback_frame_rate", fps);
                unit = Unit.INSTANCE;
            }

            result = cu.k_2.b(unit);
        } catch (Throwable e) {
            companion = cu.k_2.q;
            result = cu.k_2.b(ResultKt.createFailure(e));
        }

        cu.k_2.d(result);
    }

    /**
     * The first call creates the listener through the lazy supplier.
     */
    public final PlayerStateListener getPlayerListener() {
        return (PlayerStateListener)this.playerListener.getValue();
    }

    public final String getDeviceType() {
        return DeviceUtils.isAndroidTv(context) ? "Android TV" : "Android";
    }

    /**
     * Returns an empty map for a null session. Otherwise it fills seven keys: asset name, stream
     * URL, viewer id and stream type come from device info, and duration and backoffice location
     * from custom info; a missing part gives null values. isLive is true only when the stream type
     * equals the LIVE value, so missing device info gives false. stateStore's parameters are
     * merged last and replace any fixed key they share.
     */
    public final Map<String, Object> buildMetadata(ConvivaSessionInfo session) {
        Map map;
        if (session != null) {
            Pair[] pairs = new Pair[7];
            ConvivaDeviceInfo deviceInfo = session.getDeviceInfo();
            pairs[0] = TuplesKt.to("Conviva.assetName", deviceInfo != null ? deviceInfo.getAssetName() : null);
            ConvivaDeviceInfo streamDeviceInfo = session.getDeviceInfo();
            pairs[1] = TuplesKt.to("Conviva.streamUrl", streamDeviceInfo != null ? streamDeviceInfo.getStreamUrl() : null);
            ConvivaDeviceInfo viewerDeviceInfo = session.getDeviceInfo();
            pairs[2] = TuplesKt.to("Conviva.viewerId", viewerDeviceInfo != null ? viewerDeviceInfo.getViewerId() : null);
            ConvivaCustomInfo customInfo = session.getCustomInfo();
            pairs[3] = TuplesKt.to("Conviva.duration", customInfo != null ? Integer.valueOf(customInfo.getDuration()) : null);
            pairs[4] = TuplesKt.to("Conviva.playerName", playerName);
            ConvivaCustomInfo locationCustomInfo = session.getCustomInfo();
            pairs[5] = TuplesKt.to("backofficeLocation", locationCustomInfo != null ? locationCustomInfo.getBackofficeLocation() : null);
            ConvivaDeviceInfo typeDeviceInfo = session.getDeviceInfo();
            pairs[6] = TuplesKt.to("Conviva.isLive", Intrinsics.areEqual(typeDeviceInfo != null ? typeDeviceInfo.getStreamType() : null, ConvivaStreamType.LIVE.getValue()));
            HashMap metadata = MapsKt.hashMapOf(pairs);
            map = metadata;
            metadata.putAll(stateStore.buildAnalyticsParams(context, session));
        } else {
            map = MapsKt.emptyMap();
        }

        return map;
    }

    public final String getPlayerName() {
        return "ExoPlayer";
    }

    /**
     * Only the gateway URL from the settings is passed to ConvivaAnalytics.init; the customer key
     * goes as a separate argument.
     */
    public final Map<String, Object> buildInitParams(ConvivaSettingsInfo convivaSettingsInfo) {
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("gatewayUrl", convivaSettingsInfo.getConvivaUrl());
        return initParams;
    }
}
