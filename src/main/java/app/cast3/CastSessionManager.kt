/*
 * Wraps the Google Cast framework session and turns its events into the app's own callbacks.
 * SessionCallbacks receives session lifecycle events from the SessionManager. Each one updates
 * castState and deviceInfo, hands the session's remote media client to a RemoteMediaSession, and
 * attaches or detaches this object's message and Cast listeners. PlaybackCallbacks receives events
 * from that RemoteMediaSession, converts them with MediaConverter and passes them to the player
 * listeners, while custom channel messages go to the communication listeners. The companion appId
 * is set by startSession and serves as the namespace for sending, receiving and removing messages,
 * so it must be set before a session is attached. Lifecycle events arrive only after
 * registerSessionCallbacks has been called.
 */
package app.cast3

import android.content.Context
import app.cast.CastError
import app.cast.ErrorCategory
import app.cast.ErrorType
import app.cast2.ChromeCastMedia
import app.cast2.MediaRequest
import app.cast2.MediaTrack
import cast.CastSessionState
import cast.ChromeCastDevice
import cast.PlaybackEvent
import com.google.android.gms.cast.CastDevice
import app.crash.CrashSender
import app.json.JsonCodec
import androidx.mediarouter.media.MediaRouter
import mapper.DeviceConverter
import mapper.MediaConverter
import mapper.MediaMapper
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.MediaStatus

/**
 * The config argument is used only to build the RemoteMediaSession; every framework object is
 * looked up again from the shared CastContext on each call.
 */
open class CastSessionManager(
    private val context: Context,
    private val gson: JsonCodec,
    private val crashSender: CrashSender,
    config: SessionStatus
) {

    /**
     * Holds the last state passed to PlaybackCallbacks.onState.
     */
    private var playbackStatus: PlaybackEvent? = null
    /**
     * A single instance, so registerSessionCallbacks and unregisterSessionCallbacks add and remove
     * the same listener object.
     */
    private val sessionCallbacks = SessionCallbacks()

    /**
     * Refreshed from the current session on every lifecycle callback, so it becomes null once no
     * session or device is present.
     */
    private var deviceInfo: ChromeCastDevice? = null
    /**
     * Sets, so registering the same listener twice still gives it one notification per event.
     */
    private val sessionListeners = mutableSetOf<MediaEventListener>()
    private val playerListeners = mutableSetOf<CastEventListener>()
    private val communicationListeners = mutableSetOf<CustomMessageListener>()

    fun unregisterSessionCallbacks() {
        getSessionManager()?.removeSessionManagerListener(sessionCallbacks)
    }

    inner class PlaybackCallbacks : RemoteMediaSession.SessionListener {
        override fun onReady() {
            // When the controller has no status, listeners still get the callback, with null
            // tracks.
            val handle = playerController.getMediaStatus()
            val mediaTracks = handle?.let { MediaConverter.toMediaList(it) }
            playerListeners.forEach { l -> l.onMediaTracksChanged(mediaTracks) }
        }

        override fun onState(status: PlaybackEvent) {
            playerListeners.forEach { l -> l.onPlaybackStateChanged(status) }
            setPlaybackStatus(status)
        }

        override fun onProgress(position: Long, duration: Long) {
            playerListeners.forEach { l ->
                l.onPositionChanged(position, duration)
            }
        }

        override fun onMediaStatus(status: MediaStatus?) {
            // Updates with a null status or a null mediaInfo are ignored.
            if (status?.mediaInfo != null) {
                val converted = MediaConverter.toMedia(status)
                playerListeners.forEach { l -> l.onMediaStatusChanged(converted) }
            }
        }
    }

    private val playerController = RemoteMediaSession(config, crashSender, gson, PlaybackCallbacks())
    /**
     * The same instance is added in attachSession and removed in detachSession, which is what lets
     * the removal match.
     */
    private val remoteListener = object : Cast.Listener() {
        override fun onVolumeChanged() {
            super.onVolumeChanged()
            playerListeners.forEach { it.onDisconnected() }
        }
    }
    private val deviceMessageListener = Cast.MessageReceivedCallback { device, sessionId, message ->
        onDeviceMessage(device, sessionId, message)
    }

    companion object {
        val TAG = CastSessionManager::class.java.simpleName
        /**
         * Shared by every instance of the class, and it starts empty until setAppId or
         * startSession runs.
         */
        private var appId = ""
        fun setAppId(appId: String) {
            this.appId = appId
        }
    }

    fun notifyStatus() {
        playerController.notifyStatus()
    }

    /**
     * Each session listener receives the current castState, and the playback status is then pushed
     * again through the controller.
     */
    open fun notifySessionChanged() {
        sessionListeners.forEach {
            it.onMediaInfoChanged(getCastState())
        }
        notifyStatus()
    }

    fun seek(seekPosition: Long) {
        // The value is multiplied by 1000 before it is passed on, so 90 becomes 90000; loadMedia
        // passes its offset unscaled.
        playerController.seekTo(seekPosition * 1000)
    }

    fun updateActiveTracks(tracks: List<MediaTrack>?) {
        if (tracks.isNullOrEmpty()) return
        // Only the ids of selected tracks are sent: for tracks 1, 2 and 3 with 2 and 3 selected,
        // the array is [2, 3]. A non-empty list with nothing selected sends an empty array.
        val ids = tracks.filter { it.isSelected() }.map { it.getId() }.toLongArray()
        playerController.setActiveTracks(ids)
    }

    fun sendMessage(message: String) {
        // The message is dropped without notice when there is no session or isConnected is false.
        getSession()?.takeIf { it.isConnected }?.sendMessage(appId, message)
    }

    fun setDeviceInfo(device: ChromeCastDevice?) {
        deviceInfo = device
    }

    fun setPlaybackStatus(status: PlaybackEvent) {
        this.playbackStatus = status
    }

    private var castState = CastSessionState.UNKNOWN

    fun setCastState(castState: CastSessionState) {
        this.castState = castState
    }

    fun setAudioLanguage(lang: String) { selectTrack(lang, MediaTrack.TrackType.AUDIO) }
    fun setTextLanguage(lang: String) { selectTrack(lang, MediaTrack.TrackType.TEXT) }
    fun loadMedia(selectedMedia: MediaRequest, offset: Long) {
        playerController.loadMedia(MediaMapper.toCastMedia(selectedMedia), offset)
    }
    fun pausePlayback() = playerController.play()


    /**
     * Both registrations share one runCatching, so if the message callback throws, the Cast
     * listener is not added; the failure is logged and not rethrown.
     */
    private fun attachSession(session: CastSession?) {
        runCatching {
            session?.setMessageReceivedCallbacks(appId, deviceMessageListener)
            session?.addCastListener(remoteListener)
        }.onFailure { e -> crashSender.log("Cast session init error $e") }
    }

    fun togglePlayPause() {
        if (playerController.isBuffering()) playerController.reloadMedia() else playerController.pause()
    }

    /**
     * Acts on the session current at call time, not necessarily the one that was attached; with no
     * session, nothing is removed.
     */
    private fun detachSession() {
        getSession()?.apply {
            removeMessageReceivedCallbacks(appId)
            removeCastListener(remoteListener)
        }
    }

    /**
     * Edits the selection flags on the track objects returned by getMediaStatus, then sends the
     * selected ids of all types, so other types keep their selection. Example: audio "en" and text
     * "fr" are selected, and setAudioLanguage("de") clears "en", selects "de" and sends the ids of
     * "de" and "fr". If no track matches the language, that type ends up with no selection.
     */
    private fun selectTrack(language: String, type: MediaTrack.TrackType) {
        val status = getMediaStatus()
        val tracks = status?.getMediaTracks() ?: return
        val textTracks = tracks.filter { it.getType() == type }

        textTracks.firstOrNull { it.isSelected() }?.setSelected(false)
        textTracks.firstOrNull { it.getLanguage() == language }?.setSelected(true)

        updateActiveTracks(tracks)
    }

    fun setVolume(volume: Double) {
        // Does nothing without a session, and any exception while setting the volume is swallowed.
        getSession()?.let { runCatching { it.volume = volume } }
    }

    fun addCommunicationListener(communicationListener: CustomMessageListener) {
        communicationListeners.add(communicationListener)
    }

    fun addPlayerListener(playerListener: CastEventListener) {
        playerListeners.add(playerListener)
    }

    fun addSessionListener(sessionListener: MediaEventListener) {
        sessionListeners.add(sessionListener)
    }

    /**
     * The namespace is stored before attachSession, so the message callback is registered under
     * it. Without a session, only appId changes.
     */
    open fun startSession(namespace: String) {
        CastSessionManager.setAppId(namespace)
        // A RESUMING or RESUMED state is kept as it is. Otherwise the state becomes STARTING when
        // isConnecting is true, or STARTED when only isConnected is true.
        getSession()?.let { session ->
            if (getCastState() != CastSessionState.RESUMING &&
                getCastState() != CastSessionState.RESUMED &&
                (session.isConnecting || session.isConnected)
            ) {
                setCastState(if (session.isConnecting) CastSessionState.STARTING else CastSessionState.STARTED)
            }
            playerController.setRemoteMediaClient(session.remoteMediaClient)
            attachSession(session)
            CastSessionManager@ setDeviceInfo(getDeviceInfo())
        }
    }

    fun disconnectDevice(deviceId: String) {
        val router = MediaRouter.getInstance(context)
        // Every route whose id matches is passed to selectRoute(), not just the first.
        router.routes.filter { route -> route.id == deviceId }.forEach { router.selectRoute(it) }
    }

    fun reconnect() {
        val sessionManager = getSessionManager()
        sessionManager?.let { manager ->
            val session = manager.currentSession
            // endCurrentSession(true) is called only when a session exists and both isDisconnecting and
            // isDisconnected are false.
            if (session != null && !session.isDisconnecting && !session.isDisconnected) {
                // The true argument asks the framework to stop casting on the receiver as well as
                // ending the local session.
                manager.endCurrentSession(true)
            }
        }
    }

    /**
     * Returns null when the controller has no status; otherwise it returns a fresh conversion.
     */
    fun getMediaStatus(): ChromeCastMedia? {
        return playerController.getMediaStatus()?.let { MediaConverter.toMedia(it) }
    }

    fun getCastState() = castState

    /**
     * getSharedInstance can throw, for example when Play services is unavailable. The failure
     * becomes null here, so getSessionManager, getSession and the methods built on them all return
     * null or do nothing.
     */
    fun getCastContext(): CastContext? {
        return runCatching { CastContext.getSharedInstance(context) }
            .onFailure { e -> e.message }
            .getOrNull()
    }

    fun getSession(): CastSession? = getSessionManager()?.currentCastSession

    fun getDeviceInfo(): ChromeCastDevice? =
        getSession()?.castDevice?.let { DeviceConverter.fromCastDevice(it) }

    fun getSessionManager(): SessionManager? = getCastContext()?.sessionManager

    /**
     * Returns 0.0 when there is no session, when isConnected is false, or when reading the volume throws.
     */
    fun getVolume(): Double {
        return runCatching {
            getSession()?.let { if (it.isConnected) it.volume else 0.0 } ?: 0.0
        }.getOrElse { 0.0 }
    }

    /**
     * Does nothing when no CastContext can be obtained.
     */
    fun registerSessionCallbacks() {
        getSessionManager()?.addSessionManagerListener(sessionCallbacks)
    }

    /**
     * Each callback sets castState and deviceInfo before it notifies listeners, so a listener that
     * calls getCastState or getDeviceInfo sees the new values.
     */
    inner class SessionCallbacks : SessionManagerListener<Session> {
        override fun onSessionStarted(session: Session, sessionId: String) {
            setCastState(CastSessionState.STARTED)
            // Uses the current cast session from the manager, not the session parameter.
            playerController.setRemoteMediaClient(getSession()?.remoteMediaClient)
            attachSession(getSession())
            setDeviceInfo(getDeviceInfo())
            sessionListeners.forEach { it.onMediaInfoChanged(CastSessionState.STARTED) }
            crashSender.log("onSessionStarted")
        }

        /**
         * With errorCode 0, the end is normal. With a nonzero code, it is normal only when the
         * reason code is 2; if no CastContext is available, resultCode is null and any nonzero
         * code is reported as an error.
         */
        override fun onSessionEnded(session: Session, errorCode: Int) {
            setCastState(CastSessionState.ENDED)
            setDeviceInfo(getDeviceInfo())
            val resultCode = getCastContext()?.getCastReasonCodeForCastStatusCode(errorCode)
            // A zero code or a reason code of 2 is reported as a normal end
            val isError = errorCode != 0 && (resultCode == null || resultCode != 2)
            if (!isError) {
                sessionListeners.forEach { l ->
                    l.onMediaInfoChanged(CastSessionState.ENDED)
                    // The log runs inside the loop, once per session listener, and not at all when
                    // there are none.
                    crashSender.log("onSessionEnded")
                }
            } else {
                sessionListeners.forEach { l ->
                    l.onErrorReported(buildErrorModel(errorCode))
                    crashSender.log("onSessionEnded code=$errorCode")
                }
            }
            // The remote media client is cleared and listeners are detached only after all session
            // listeners have been notified.
            playerController.setRemoteMediaClient(null)
            detachSession()
        }

        override fun onSessionEnding(session: Session) {
            setCastState(CastSessionState.ENDING)
            setDeviceInfo(getDeviceInfo())
            crashSender.log("onSessionEnding")
            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.ENDING)
            }
        }

        override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
            setCastState(CastSessionState.RESUMED)
            setDeviceInfo(getDeviceInfo())
            playerController.setRemoteMediaClient(getSession()?.remoteMediaClient)
            attachSession(getSession())
            crashSender.log("onSessionResumed")
            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.RESUMED)
            }
        }

        /**
         * The state drops to UNKNOWN, but no session listener is notified.
         */
        override fun onSessionSuspended(session: Session, reason: Int) {
            setCastState(CastSessionState.UNKNOWN)
            setDeviceInfo(getDeviceInfo())
            crashSender.log("onSessionSuspended")
        }

        override fun onSessionStarting(session: Session) {
            setCastState(CastSessionState.STARTING)
            setDeviceInfo(getDeviceInfo())

            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.STARTING)
            }
            crashSender.log("onSessionStarting")
        }

        override fun onSessionResuming(session: Session, sessionId: String) {
            setCastState(CastSessionState.RESUMING)
            setDeviceInfo(getDeviceInfo())
            crashSender.log("onSessionResuming")
            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.RESUMING)
            }
        }

        override fun onSessionResumeFailed(session: Session, errorCode: Int) {
            setCastState(CastSessionState.UNKNOWN)
            setDeviceInfo(getDeviceInfo())

            sessionListeners.forEach {
                it.onErrorReported(buildErrorModel(errorCode))
            }
            crashSender.log("onSessionResumeFailed")
            // After detaching, reconnect ends the current session when one is still live, so a
            // failed resume does not leave a half-connected session behind.
            detachSession()
            reconnect()
        }

        /**
         * Unlike a failed resume, a failed start does not call reconnect.
         */
        override fun onSessionStartFailed(session: Session, errorCode: Int) {
            setCastState(CastSessionState.UNKNOWN)
            setDeviceInfo(getDeviceInfo())

            sessionListeners.forEach {
                it.onErrorReported(buildErrorModel(errorCode))
            }
            detachSession()
            crashSender.log("onSessionStartFailed")
        }

        /**
         * Each call reads the current media status, which may be null, and always sets FATAL and
         * SESSION. The callbacks call it once per listener, so each listener gets its own object
         * and the log line repeats.
         */
        fun buildErrorModel(i: Int): CastError.CastDomainError {
            crashSender.log("buildErrorModel, errorCode$i")
            return CastError.CastDomainError(
                chromeCastMedia = getMediaStatus(),
                errorCode = i,
                level = ErrorType.FATAL,
                allocate = ErrorCategory.SESSION
            )
        }
    }

    /**
     * The device and session id are ignored; only the message text reaches the listeners.
     */
    private fun onDeviceMessage(device: CastDevice, sessionId: String, message: String) {
        communicationListeners.forEach { l -> l.onCustomMessage(message) }
    }
}
