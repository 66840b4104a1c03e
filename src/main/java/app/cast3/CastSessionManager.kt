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
import crash.CrashSender
import h4.i_2
import mapper.DeviceConverter
import mapper.MediaConverter
import mapper.MediaMapper
import oc.e_2
import pc.a_2
import pc.d_2
import pc.o_2
import pc.p_2
import pc.q_2
import zk.b_2

class CastSessionManager(
    private val context: Context,
    private val gson: b_2,
    private val crashSender: CrashSender,
    config: SessionStatus
) {

    private var playbackStatus: PlaybackEvent? = null
    private val sessionCallbacks = SessionCallbacks()

    private var deviceInfo: ChromeCastDevice? = null
    /**
     * These are sets, so adding the same listener twice still gives one notification per event.
     */
    private val sessionListeners = mutableSetOf<MediaEventListener>()
    private val playerListeners = mutableSetOf<CastEventListener>()
    private val communicationListeners = mutableSetOf<CustomMessageListener>()

    fun unregisterSessionCallbacks() {
        getSessionManager()?.f(sessionCallbacks)
    }

    inner class PlaybackCallbacks : RemoteMediaSession.SessionListener {
        override fun onReady() {
            val handle = playerController.getMediaStatus()
            val devices = handle?.let { MediaConverter.toMediaList(it) }
            // Listeners receive null when the player has no media status.
            playerListeners.forEach { l -> l.onDevicesChanged(devices) }
        }

        override fun onState(status: PlaybackEvent) {
            playerListeners.forEach { l -> l.onTextTracksChanged(status) }
            setPlaybackStatus(status)
        }

        override fun onProgress(position: Long, duration: Long) {
            playerListeners.forEach { l ->
                l.onPositionChanged(position, duration)
            }
        }

        override fun onMediaStatus(status: oc.q_2?) {
            // Updates with a null status or a null v2() are ignored.
            if (status?.v2() != null) {
                val converted = MediaConverter.toMedia(status)
                playerListeners.forEach { l -> l.onMediaStatusChanged(converted) }
            }
        }
    }

    private val playerController = RemoteMediaSession(config, crashSender, gson, PlaybackCallbacks())
    private val remoteListener = object : e_2.d_2() {
        override fun g() {
            super.g()
            playerListeners.forEach { it.onDisconnected() }
        }
    }
    private val deviceMessageListener = e_2.e_3 { device, sessionId, message ->
        onDeviceMessage(device, sessionId, message)
    }

    companion object {
        val TAG = CastSessionManager::class.java.simpleName
        /**
         * This is shared by every instance, so setAppId on one changes the namespace used by all
         * of them.
         */
        private var appId = ""
        fun setAppId(appId: String) {
            this.appId = appId
        }
    }

    fun notifyStatus() {
        playerController.notifyStatus()
    }

    fun notifySessionChanged() {
        // Session listeners are told about the state before notifyStatus runs.
        sessionListeners.forEach {
            it.onMediaInfoChanged(getCastState())
        }
        notifyStatus()
    }

    fun seek(seekPosition: Long) {
        // Callers pass seconds and the player takes milliseconds, so 12 becomes 12000.
        playerController.seekTo(seekPosition * 1000)
    }

    fun updateActiveTracks(tracks: List<MediaTrack>?) {
        // A null or empty list sends nothing. A non-empty list with nothing selected sends an
        // empty id array.
        if (tracks.isNullOrEmpty()) return
        val ids = tracks.filter { it.isSelected() }.map { it.getId() }.toLongArray()
        playerController.setActiveTracks(ids)
    }

    fun sendMessage(message: String) {
        // The message is dropped without notice when there is no session or c() is false.
        getSession()?.takeIf { it.c() }?.x(appId, message)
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


    private fun attachSession(session: d_2?) {
        runCatching {
            session?.y(appId, deviceMessageListener)
            session?.r(remoteListener)
        }.onFailure { e -> "Cast session init error $e" }
    }

    fun togglePlayPause() {
        if (playerController.isBuffering()) playerController.reloadMedia() else playerController.pause()
    }

    private fun detachSession() {
        getSession()?.apply {
            // This uses the current appId, so it only matches the registration if appId has not
            // changed since attachSession.
            w(appId)
            v(remoteListener)
        }
    }

    private fun selectTrack(language: String, type: MediaTrack.TrackType) {
        val status = getMediaStatus()
        val tracks = status?.getMediaTracks() ?: return
        val textTracks = tracks.filter { it.getType() == type }

        // Only tracks of the requested type are touched. If no track has the given language, that
        // type is left with nothing selected.
        textTracks.firstOrNull { it.isSelected() }?.setSelected(false)
        textTracks.firstOrNull { it.getLanguage() == language }?.setSelected(true)

        // The full list goes out so that selections of other track types stay active.
        updateActiveTracks(tracks)
    }

    fun setVolume(volume: Double) {
        // An exception while setting the volume is discarded.
        getSession()?.let { runCatching { it.z(volume) } }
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

    fun startSession(namespace: String) {
        // The id must be stored before attachSession, which registers the message listener under
        // it.
        CastSessionManager.setAppId(namespace)
        // A RESUMING or RESUMED state is kept as it is. Otherwise the state becomes STARTING when
        // d() is true, or STARTED when only c() is true.
        getSession()?.let { session ->
            if (getCastState() != CastSessionState.RESUMING &&
                getCastState() != CastSessionState.RESUMED &&
                (session.d() || session.c())
            ) {
                setCastState(if (session.d()) CastSessionState.STARTING else CastSessionState.STARTED)
            }
            playerController.setRemoteMediaClient(session.t())
            attachSession(session)
            CastSessionManager@ setDeviceInfo(getDeviceInfo())
        }
    }

    fun disconnectDevice(deviceId: String) {
        val router = i_2.j(context)
        // Every route whose id matches is passed to u(), not just the first.
        router.m().filter { r -> r.k() == deviceId }.forEach { router.u(it) }
    }

    fun reconnect() {
        val s = getSessionManager()
        s?.let { manager ->
            val session = manager.e()
            // c(true) is called only when a session exists and both f() and e() are false.
            if (session != null && !session.f() && !session.e()) {
                manager.c(true)
            }
        }
    }

    fun getMediaStatus(): ChromeCastMedia? {
        return playerController.getMediaStatus()?.let { MediaConverter.toMedia(it) }
    }

    fun getCastState() = castState

    fun getCastContext(): a_2? {
        // Any exception here gives null, so every getter built on it returns null or a default
        // instead of throwing.
        return runCatching { a_2.e(context) }
            .onFailure { e -> e.message }
            .getOrNull()
    }

    fun getSession(): d_2? = getSessionManager()?.d()

    fun getDeviceInfo(): ChromeCastDevice? =
        getSession()?.s()?.let { DeviceConverter.fromCastDevice(it) }

    fun getSessionManager(): p_2? = getCastContext()?.c()

    /**
     * Returns 0.0 when there is no session, when c() is false, or when reading the volume throws.
     */
    fun getVolume(): Double {
        return runCatching {
            getSession()?.let { if (it.c()) it.u() else 0.0 } ?: 0.0
        }.getOrElse { 0.0 }
    }

    fun registerSessionCallbacks() {
        getSessionManager()?.a(sessionCallbacks)
    }

    inner class SessionCallbacks : q_2<o_2> {
        override fun a(session: o_2, sessionId: String) {
            setCastState(CastSessionState.STARTED)
            playerController.setRemoteMediaClient(getSession()?.t())
            attachSession(getSession())
            setDeviceInfo(getDeviceInfo())
            sessionListeners.forEach { it.onMediaInfoChanged(CastSessionState.STARTED) }
            crashSender.log("onSessionStarted")
        }

        override fun b(session: o_2, errorCode: Int) {
            setCastState(CastSessionState.ENDED)
            setDeviceInfo(getDeviceInfo())
            val resultCode = getCastContext()?.b(errorCode)
            // A zero code or a reason code of 2 is reported as a normal end
            val isError = errorCode != 0 && (resultCode == null || resultCode != 2)
            if (!isError) {
                // The log call runs once per listener, so nothing is logged when there are no
                // listeners.
                sessionListeners.forEach { l ->
                    l.onMediaInfoChanged(CastSessionState.ENDED)
                    crashSender.log("onSessionEnded")
                }
            } else {
                sessionListeners.forEach { l ->
                    l.onErrorReported(error = buildErrorModel(errorCode))
                    crashSender.log("onSessionEnded code=$errorCode")
                }
            }
            // The media client is cleared before detaching, so later player calls do not reach the
            // ended session.
            playerController.setRemoteMediaClient(null)
            detachSession()
        }

        override fun c(session: o_2) {
            setCastState(CastSessionState.ENDING)
            setDeviceInfo(getDeviceInfo())
            crashSender.log("onSessionEnding")
            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.ENDING)
            }
        }

        override fun d(session: o_2, wasSuspended: Boolean) {
            setCastState(CastSessionState.RESUMED)
            setDeviceInfo(getDeviceInfo())
            playerController.setRemoteMediaClient(getSession()?.t())
            attachSession(getSession())
            crashSender.log("onSessionResumed")
            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.RESUMED)
            }
        }

        /**
         * A suspension only resets the state. Listeners are not told, and the session stays
         * attached.
         */
        override fun e(session: o_2, reason: Int) {
            setCastState(CastSessionState.UNKNOWN)
            setDeviceInfo(getDeviceInfo())
            crashSender.log("onSessionSuspended")
        }

        override fun f(session: o_2) {
            setCastState(CastSessionState.STARTING)
            setDeviceInfo(getDeviceInfo())

            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.STARTING)
            }
            crashSender.log("onSessionStarting")
        }

        override fun g(session: o_2, sessionId: String) {
            setCastState(CastSessionState.RESUMING)
            setDeviceInfo(getDeviceInfo())
            crashSender.log("onSessionResuming")
            sessionListeners.forEach {
                it.onMediaInfoChanged(CastSessionState.RESUMING)
            }
        }

        /**
         * A failed resume detaches the old listeners before reconnect() asks the manager to try
         * again.
         */
        override fun h(session: o_2, errorCode: Int) {
            setCastState(CastSessionState.UNKNOWN)
            setDeviceInfo(getDeviceInfo())

            sessionListeners.forEach {
                it.onErrorReported(buildErrorModel(errorCode))
            }
            crashSender.log("onSessionResumeFailed")
            detachSession()
            reconnect()
        }

        /**
         * Unlike a failed resume, a failed start does not try to reconnect.
         */
        override fun i(session: o_2, errorCode: Int) {
            setCastState(CastSessionState.UNKNOWN)
            setDeviceInfo(getDeviceInfo())

            sessionListeners.forEach {
                it.onErrorReported(buildErrorModel(errorCode))
            }
            detachSession()
            crashSender.log("onSessionStartFailed")
        }

        /**
         * Every error built here is FATAL in the SESSION category, whatever its code.
         */
        fun buildErrorModel(i: Int): CastError.CastDomainError {
            crashSender.log("buildErrorModel, errorCode$i")
            return CastError.CastDomainError(
                media = getMediaStatus(),
                errorCode = i,
                type = ErrorType.FATAL,
                category = ErrorCategory.SESSION
            )
        }
    }

    private fun onDeviceMessage(device: CastDevice, sessionId: String, message: String) {
        communicationListeners.forEach { l -> l.onCustomMessage(message) }
    }
}
