/*
 * Keeps a trusted wall-clock estimate by pairing a reference time from an NTP server, an HTTPS
 * Date header or an external caller with the SystemClock.elapsedRealtime value it was taken at, so
 * the current time is the reference plus the realtime elapsed since. Each sync result goes through
 * updateValues into the in-memory fields under lock and is then written to storage as a hashed
 * colon-separated string, which restoreTime reads back and checks at construction. Syncs run as a
 * single SyncTask posted to a HandlerThread that exists only while the onResume/onPause reference
 * count is above zero. Storage change callbacks feed compareRegistryTime, which forces a reload
 * when the persisted string drifts from the one in memory.
 */
package com.briridor.common.utility

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import download.service.Monitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.download3.DownloadManager
import backplane.BackplaneActions.syncClock
import device.SntpClient
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * @suppress
 */
internal open class VirtuosoClock(mContext: Context) : Monitor {

    /**
     * Set by start() so that SyncTask releases the reference start() took once the clock becomes
     * trusted.
     */
    private var trustedStartup = false
    /**
     * Network reference time in epoch ms and the elapsedRealtime it was valid at; zero means no
     * network time is known.
     */
    private var networkTime = 0L
    private var networkRealtime = 0L

    /**
     * Wall-clock value (System.currentTimeMillis) recorded alongside the network reference, used
     * by requiresSync to spot clock changes or stale data.
     */
    private var systemTime = 0L
    /**
     * Second reference triple (time, realtime, wall clock) used by getElapsed only when
     * networkTime is zero.
     */
    private var serverTime = 0L
    private var serverRealtime = 0L
    private var serverSystemTime = 0L
    /**
     * elapsedRealtime when the last SyncTask was posted; isSyncStale measures from here.
     */
    private var lastSyncRealtime = 0L
    private var clockThread: HandlerThread? = null
    private var clockHandler: Handler? = null
    /**
     * Set whenever the stored values cannot be fully trusted; cleared only by an update that is
     * persisted.
     */
    private var forceSync = false
    private var pendingSync: SyncTask? = null

    private val context = mContext
    /**
     * Counts onResume calls not yet matched by onPause; the handler thread lives while it is above
     * zero.
     */
    private var refCount = AtomicInteger(0)
    private val storageLazy = lazy { DownloadManager.Companion.getInstance(context) }
    private val storage: DownloadManager
        get() = storageLazy.value

    /**
     * Updated by setForeground; SyncTask skips any network request while false.
     */
    private val connected = AtomicBoolean(true)
    /**
     * Guards the time fields together so readers never see a half-updated reference pair.
     */
    private val lock = Object()
    private val retryCount = AtomicInteger(0)

    // Last stored time value including its hash.
    private var storedTimeValue = ""

    /**
     * Same lambda instance is passed to setOnComplete and setOnReady, so both registrations refer
     * to one listener.
     */
    private val registryListener: () -> Unit = { compareRegistryTime() }
    /**
     * Holds the single outstanding SyncTask; null means a new one may be posted.
     */
    private val syncTaskRef = AtomicReference<SyncTask?>()

    // NTP client used for the time sync.
    private val ntpClient = SntpClient()

    /**
     * Restores persisted values first so getElapsed can use them before the first network sync
     * completes.
     */
    init {
        restoreTime()
        scheduleInitialSync()
    }

    companion object {
        private val httpDateFormat = SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z",
            Locale.US
        )
    }

    /**
     * Loads the stored string, verifies its trailing hash, and rebuilds the reference fields,
     * shifting them when the device has rebooted.
     */
    @Synchronized
    private fun restoreTime() {
        // On the main thread the method relaunches itself on a background coroutine and returns at
        // once, so callers on the main thread see the fields unchanged when it returns.
        if(Thread.currentThread() == Looper.getMainLooper().thread) {
            // Storage is read on a background thread
            CoroutineScope(Dispatchers.Default).launch {
                restoreTime()
            }
            return
        }

        var timeStr = storage.getSetting("stime")
        timeStr = timeStr ?: ""
        storedTimeValue = timeStr

        if(!TextUtils.isEmpty(timeStr)) {
            val values = storedTimeValue.split(":").toTypedArray()
            // Field count includes the hash: 4 is the network triple only, 6 adds server time and
            // realtime, 7 adds the server wall-clock reference.
            if (values.size == 4 || values.size == 6 || values.size == 7) {
                // stored value is system:network:realtime:server:serverRealtime:serverSystem:hash
                try {
                    // The hash covers everything before the last colon, matching how storeTime
                    // built it.
                    val stored =
                        storedTimeValue.substring(0, storedTimeValue.lastIndexOf(":"))
                    val h = computeHash(stored)
                    if (h != values[values.size - 1]) {
                        Logger.instance.error("Invalid Signature - cannot trust")
                        return
                    }

                    var timeAtSystemRef = values[0].toLong()
                    var timeAtRef = values[1].toLong()
                    var timeAtRealtime = values[2].toLong()
                    var timeAtServerRef = 0L
                    var timeAtServer = 0L
                    var timeAtServerRealtime = 0L
                    if(values.size == 7) {
                        timeAtServer = values[3].toLong()
                        timeAtServerRealtime = values[4].toLong()
                        timeAtServerRef = values[5].toLong()
                    } else if(values.size == 6){
                        timeAtServer = values[3].toLong()
                        timeAtServerRealtime = values[4].toLong()
                        // With six fields there is no separate server wall-clock reference, so the
                        // system reference stands in for it.
                        timeAtServerRef = timeAtSystemRef
                    }
                    val realTime = android.os.SystemClock.elapsedRealtime()
                    val now = System.currentTimeMillis()
                    // A wall clock earlier than the stored one means the offsets cannot be
                    // trusted, so nothing is loaded and a sync is forced.
                    if (now < timeAtSystemRef) {
                        Logger.instance.error("Invalid system time {system:$timeAtSystemRef,now:$now}")
                        if (now < timeAtRef) {
                            Logger.instance.error("Invalid now time {network:$timeAtRef,now:$now}")
                        }
                        if (now < timeAtServer) {
                            Logger.instance.error("Invalid now time {server:$timeAtServer,now:$now}")
                        }
                        Logger.instance.error("Not init")
                        forceSync = true
                        return
                    }
                    // Realtime lower than stored means elapsedRealtime restarted; the wall-clock
                    // delta is used instead, e.g. stored system 1000, network 5000, now 3000 gives
                    // network 7000 with system reference 3000.
                    if (realTime < timeAtRealtime) {
                        /*
                         * we have likely rebooted the device. Assume the timezone is still the same but
                         * we can't trust the realtime so adjust based on now time which we can trust.
                         * Also force a sync for something this untrustworthy.
                         */
                        timeAtRealtime = realTime
                        Logger.instance.info("Adjusting Time on Reboot.")
                        timeAtRef += now - timeAtSystemRef
                        timeAtSystemRef = now
                        forceSync = true
                    }
                    // Same reboot shift for the server triple, only when a server time exists.
                    if (timeAtServer > 0 && realTime < timeAtServerRealtime) {
                        Logger.instance.info("Adjusting Server Time on Reboot.")
                        timeAtServer += now - timeAtServerRef
                        timeAtServerRef = now
                        timeAtServerRealtime = realTime
                        forceSync = true
                    }

                    // update value without storing again
                    updateValues(timeAtSystemRef, timeAtRef, timeAtRealtime, timeAtServerRef, timeAtServer, timeAtServerRealtime, false)
                } catch (e: NumberFormatException) {
                    Logger.instance.error("cannot init time NumberFormatException:  $storedTimeValue")
                }

            } else {
                Logger.instance.warn("cannot set time insufficient values ${values.size}")
            }
        }
    }

    /**
     * Returns epoch ms for an HTTP Date header, or 0 when it cannot be parsed; synchronized
     * because the formatter instance is shared.
     */
    @Synchronized
    private fun parseHttpDate(header: String): Long {
        try {
            val date = httpDateFormat.parse(header)
            return date?.time ?: 0L
        } catch (e: ParseException) {
            Logger.instance.info("Invalid date parsed in heartbeat header: $header : ${e.message}")
        }
        return 0L
    }

    private fun scheduleInitialSync() {
        scheduleWork(2)
    }

    @Synchronized
    private fun scheduleWork(delay: Long) {
        ClockWorker.scheduleSync(delay)
    }

    private fun startSoon() {
        startSync(1)
    }

    /**
     * Posts a SyncTask after delay seconds unless one is already pending and recent, or the
     * handler thread is not running.
     */
    @Synchronized
    private fun startSync(delay: Long) {
        // clean up a stale sync so that a new one can be scheduled
        if (syncTaskRef.get() != null && isSyncStale) {
            Logger.instance.info("time sync stale - reseting")
            syncTaskRef.set(null)
        }
        // compareAndSet keeps two concurrent callers from posting two tasks.
        if (syncTaskRef.get() == null && clockHandler != null) {
            val task = SyncTask()
            if (syncTaskRef.compareAndSet(null, task)) {
                // kept so that the finished task only clears its own slot
                pendingSync = task
                clockHandler!!.postDelayed(
                    task,
                    delay * 1000
                )
                // Starts the two-minute staleness window for the task just posted.
                lastSyncRealtime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Clears a stale pending task and restarts it, then reloads from storage if either reference
     * is missing and asks for a sync based on what is still missing.
     */
    override fun getPrevious(): VirtuosoClock
        {
            if (syncTaskRef.get() != null && isSyncStale) {
                Logger.instance.info("time sync stale - reseting in reload")
                syncTaskRef.set(null)
                startSoon()
            }
            // Restore may return before loading if called on the main thread, so the checks below
            // may still see the old zeros.
            if (networkTime <= 0 || serverTime <= 0) {
                restoreTime()
                // With neither reference a sync is posted at once; with only server time a
                // background retry is scheduled instead.
                if (networkTime <= 0 && serverTime <= 0) {
                    Logger.instance.info("reloadIfNeeded untrusted after init. Try to force immediate sync.")
                    startSync(0)
                } else if(networkTime <= 0) {
                    retryCount.set(0)
                    scheduleWork(4)
                }
            }

            return this
        }

    /**
     * Turns an HTTP Date into a network reference: with originate 10000, serverTime 10400 (send
     * time plus a 400 ms round trip) and destination 20000, elapsedOffer 10000, delay 9600, half
     * their sum 9800, so now is 20200 plus realtime elapsed since deviceTime, the date plus half
     * the round trip.
     */
    fun applyExternalTime(originateTime: Long, serverTime: Long, deviceTime: Long, destinationTime: Long) {
        val elapsedOffer = destinationTime - originateTime
        val delay = destinationTime - serverTime
        // get our estimate of the network latency and split it in two. Add this value to our base time and
        // add the elapsed time from it to get current time
        val now = serverTime + (delay + elapsedOffer) / 2 + android.os.SystemClock.elapsedRealtime() - deviceTime
        val systemNow = System.currentTimeMillis()
        // Stored as the network triple with deviceTime as its realtime reference, keeping the
        // server triple unchanged.
        updateSystemTime(systemNow, now, deviceTime)
    }

    // sync when forced, not yet initialised, or when the stored values are over a day old
    // or have gone backwards in system time or realtime
    private val requiresSync: Boolean
        get() {
            synchronized(lock) {
                val appTimeNow = System.currentTimeMillis()
                val systemTimeThen = systemTime
                val realtimeNow = android.os.SystemClock.elapsedRealtime()
                val realtimeThen = networkRealtime
                val appTimeThen = networkTime
                // For example, a systemTime recorded 25 hours ago makes appTimeNow -
                // systemTimeThen exceed one day in ms, so a sync is required.
                val value = forceSync ||
                        appTimeThen == 0L || systemTimeThen == 0L || realtimeThen == 0L ||
                        appTimeNow < systemTimeThen ||
                        appTimeNow - systemTimeThen > 86400000L ||
                        realtimeNow < realtimeThen ||
                        realtimeNow - realtimeThen > 86400000L
                return value
            }
        }

    /**
     * Persists the six reference values in the order restoreTime parses them, followed by the hash
     * of that string.
     */
    private fun storeTime(
        systemTime: Long,
        now: Long,
        realTime: Long,
        serverSystemTime: Long,
        serverNow: Long,
        serverTime: Long
    ) {
        Logger.instance.info("Storing s:$systemTime n:$now r:$realTime svrs:$serverSystemTime svr:$serverNow sref::$serverTime ")
        val stored =
            "$systemTime:$now:$realTime:$serverNow:$serverTime:$serverSystemTime"
        storedTimeValue = "$stored:" + computeHash(stored)
        // Written under the "stime" key that restoreTime and compareRegistryTime read back.
        storage.setCredentials("stime", storedTimeValue)
    }

    /**
     * True when the last post was more than 120000 ms (two minutes) of realtime ago, which lets a
     * stuck task be replaced.
     */
    private val isSyncStale: Boolean
        get() {
            val now = SystemClock.elapsedRealtime()
            val lastTime: Long = lastSyncRealtime
            return now - lastTime > 120000L
        }

    /**
     * Current trusted time truncated to whole seconds, e.g. 1234999 ms gives 1234.
     */
    override fun getMark(): Long
        = convertToSeconds(elapsed)

    private fun convertToSeconds(ms: Long): Long {
        return ms / 1000L
    }

    /**
     * Replaces the system/network triple while carrying the current server triple through
     * unchanged.
     */
    private fun updateSystemTime(t: Long, now: Long, realtime: Long) {
        updateAndPersist(t, now, realtime, serverSystemTime, serverTime, serverRealtime)
    }

    /**
     * Replaces the server triple while carrying the current network triple through unchanged.
     */
    private fun updateNetworkTime(t: Long, now: Long, realtime: Long) {
        updateAndPersist(systemTime, networkTime, networkRealtime, t, now, realtime)
    }

    private fun updateAndPersist(t: Long, now: Long, realtime: Long, svrt: Long, svrnow: Long, svrtime: Long) {
        updateValues(t, now, realtime, svrt, svrnow, svrtime, true)
    }

    /**
     * Single place where all six reference fields change; store=true also clears forceSync and
     * writes storage on a background coroutine outside the lock.
     */
    private fun updateValues(t: Long, now: Long, realtime: Long,
                             svrt: Long, svrNow: Long, svrtime: Long,
                             store: Boolean) {
        synchronized(lock) {
            if (store) {
                forceSync = false
            }
            networkRealtime = realtime
            networkTime = now
            systemTime = t
            serverTime = svrNow
            serverRealtime = svrtime
            serverSystemTime = svrt
        }
        if (store) {
            CoroutineScope(Dispatchers.Default).launch {
                storeTime(t, now, realtime, svrt, svrNow, svrtime);
            }
        }
    }

    /**
     * Coming to the foreground with stale data posts a sync within a second; every other case
     * leaves it to background work after five.
     */
    override fun setForeground(value: Boolean) {
        connected.set(value)
        if (value && requiresSync) {
            startSoon()
        } else {
            scheduleWork(5)
        }
    }

    /**
     * Takes a reference through onResume so the handler thread exists; if the clock is already
     * trusted the reference is released immediately, otherwise SyncTask releases it after a
     * successful sync.
     */
    @Synchronized
    override fun start() {
        Logger.instance.info("Trusted Clock Startup")
        trustedStartup = true
        onResume()
        if(isRunning) {
            trustedStartup = false
            onPause()
        }
    }

    /**
     * Reacts to a wall-clock change: keeps network and server references, resets the wall-clock
     * references to now, forces a sync, and does not persist.
     */
    override fun stop() {
        Logger.instance.info("timeChanged")
        synchronized(lock) {
            if (networkTime > 0L || serverTime > 0L) {
                Logger.instance.info("timeChanged - storing new system time")
                forceSync = true
                val systemTime = System.currentTimeMillis();
                val networkTime = this.networkTime
                val networkRealTime = this.networkRealtime
                val serverNow = System.currentTimeMillis()
                val svrRealtime = serverTime
                val svrReftime = serverRealtime
                updateValues(
                    systemTime,
                    networkTime,
                    networkRealTime,
                    serverNow,
                    svrRealtime,
                    svrReftime,
                    false
                )
            }
        }
    }

    /**
     * Prefers the network reference, then the server reference, each advanced by elapsed realtime;
     * with neither it falls back to the device wall clock.
     */
    override fun getElapsed(): Long
        {
            synchronized(lock) {
                return if (networkTime > 0 || serverTime > 0) {
                    if(networkTime > 0) {
                        networkTime + SystemClock.elapsedRealtime() - networkRealtime
                    } else {
                        Logger.instance.info("Using server time")
                        serverTime + SystemClock.elapsedRealtime() - serverRealtime
                    }
                } else {
                    Logger.instance.info("Using System time")
                    System.currentTimeMillis()
                }
            }
        }

    /**
     * Trusted means a network time exists, or a server time exists and no sync is forced; a
     * missing network time also schedules background work each call.
     */
    override fun isRunning(): Boolean
        {
            val trusted = networkTime > 0 || (serverTime > 0 && !forceSync)
            if(!trusted) {
                Logger.instance.warn("Untrusted: network: $networkTime server: $serverTime force: $forceSync")
            }
            if(networkTime <= 0) {
                scheduleWork(5)
            }
            return trusted
        }

    /**
     * Estimates the time at responseReceivedTime from a request/response exchange: requestSent
     * 1000, responseSent 1200, serverTime 1100 gives elapsedOffer 200, delay 100, half of 300 is
     * 150, so 1250 plus realtime elapsed since responseReceivedTime.
     */
    override fun setWindow(
        requestSentTime: Long,
        serverTime: Long,
        responseReceivedTime: Long,
        responseSentTime: Long
    ) {
        val elapsedOffer = responseSentTime - requestSentTime
        val delay = responseSentTime - serverTime
        // get our estimate of the network latency and split it in two. Add this value to our base time and
        // add the elapsed time from it to get current time
        val now = serverTime + (delay + elapsedOffer) / 2 + SystemClock.elapsedRealtime() - responseReceivedTime
        val systemNow = System.currentTimeMillis()
        // Stored as the server triple, with the current wall clock as its system reference.
        updateNetworkTime(systemNow, now, responseReceivedTime)
    }

    /**
     * Releases one reference; at zero the pending task is dropped, the handler thread quits and
     * the storage listener is re-registered through setOnReady.
     */
    @Synchronized
    override fun onPause() {

        Logger.instance.info("Pausing clock")
        var count = refCount.decrementAndGet()

        // A negative count is reset to zero but does not trigger teardown, since teardown runs
        // only when the count is exactly zero.
        if (count < 0) {
            Logger.instance.error("Clock reference count out of sync at value $count")
            refCount.compareAndSet(count, 0)
        }

        if (count == 0) {
            clockHandler!!.removeCallbacksAndMessages(null)
            clockHandler = null
            clockThread!!.quit()
            storage.setOnReady(registryListener)
        }
    }

    @Synchronized
    override fun onResume() {
        Logger.instance.info("Resuming clock")
        val count = refCount.incrementAndGet()
        // Only the first reference creates the thread, handler and storage listener and schedules
        // the initial sync.
        if(count == 1) {
            clockThread = HandlerThread("VirtuosoClockUpdates")
            try {
                clockThread!!.start()
            } catch (ise: IllegalStateException) {
                // Execution continues after a failed start, so the looper read below may be null.
                Logger.instance.warn("Failed to start message handler in clock. Background retries will not occur")
            }
            val looper = clockThread!!.looper

            clockHandler = Handler(looper)

            scheduleInitialSync()

            // register for changes in storage to detect changes pushed in.
            storage.setOnComplete(registryListener)
        }
    }

    /**
     * Forces a sync and reloads the clock values if needed.
     *
     * @return this [VirtuosoClock] instance.
     */
    override fun getCurrent(): VirtuosoClock
        {
            // previous resolves to getPrevious, which then reloads and starts a sync while
            // forceSync is set.
            forceSync = true
            return previous
        }

    /**
     * Hex SHA-256 of the Base64 form of the text.
     *
     * @param text
     * @return the hash, or "0" if SHA-256 is not available
     */
    private fun computeHash(text: String): String {
        // BigInteger drops leading zero digits, so the hex string can be shorter than 64
        // characters; the stored hash is produced the same way, so comparisons still match.
        var hash: String
        try {
            val encodedKey = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.reset()
            val digestedBytes = messageDigest.digest(encodedKey.toByteArray(Charsets.UTF_8))
            val bigInt = BigInteger(1, digestedBytes)
            hash = bigInt.toString(16)
        } catch (e: NoSuchAlgorithmException) {
            Logger.instance.error("Caught NoSuchAlgorithmException during ids validation")
            hash = "0"
        }
        return hash
    }

    /**
     * Runs on the clock thread: tries NTP, then an HTTPS Date header, then syncClock, and always
     * clears its own slot in syncTaskRef at the end.
     */
    private inner class SyncTask : Runnable {
        override fun run() {

            // When offline only background work is scheduled; when online but no sync is needed,
            // nothing is done.
            if(!connected.get() || !requiresSync) {
                Logger.instance.warn("Not connected or sync not needed")
                if(!connected.get()) {
                    Logger.instance.info("Not connected scheduling connection check")
                    retryCount.set(0)
                    scheduleWork(5)
                }
            } else {
                // NTP query with a 30 second timeout; on success the client exposes the NTP time
                // and the realtime the response arrived.
                if (ntpClient.requestNtpTime(
                        "pool.ntp.org",
                        30_000
                    )
                ) {
                    val request = System.currentTimeMillis()
                    val now = android.os.SystemClock.elapsedRealtime()
                    val response = ntpClient.responseElapsedRealtime
                    // NTP time advanced by realtime elapsed since the response, compared with the
                    // wall clock only for logging.
                    val update = ntpClient.ntpTimeMs + now - response
                    val systemClockDiff = request - update
                    if (systemClockDiff > 600_000L) {
                        Logger.instance.warn("system time is out by more than 10 min: " + (systemClockDiff / 60_000L) + ", system: "
                                + Date(request) + ", internal: " + Date(update))
                    }
                    Logger.instance.verbose("requestComplete s: $request n: $update r: $response e: $now diff sn: $systemClockDiff diff er: ${now - response} adjusted s: ${request - now + response}")
                    // Stored as the network triple with the response realtime as reference, so
                    // getElapsed adds time elapsed since the response.
                    updateSystemTime(
                        System.currentTimeMillis(),
                        ntpClient.ntpTimeMs + android.os.SystemClock.elapsedRealtime() - ntpClient.responseElapsedRealtime,
                        ntpClient.responseElapsedRealtime
                    )
                } else {
                    if (fetchAlternativeTime("https://www.google.com")) {
                        Logger.instance.debug("Fetched clock time successfully from alternate time server")
                    } else if(syncClock(context, this@VirtuosoClock)) {
                        Logger.instance.warn("Could not update Network time reschedule to try in 4 seconds")
                        syncTaskRef.compareAndSet(this, null)
                        startSync(4)
                    }
                }
                // Releases the reference taken by start() once the clock is trusted.
                if(trustedStartup && isRunning) {
                    trustedStartup = false
                    onPause()
                }
            }
            // Clears the slot only if it still holds this task.
            syncTaskRef.compareAndSet(this, null)
        }
    }

    /**
     * Attempts to get time from an alternative server by looking up the Date header in the HTTP response.
     * @param serverName server in https to attempt a HEAD call to
     * @return true if the clock was updated from the response
     */
    private fun fetchAlternativeTime(serverName: String): Boolean {
        // Sends a HEAD request and uses the Date header of any response, whatever its status code,
        // to update the clock.
        val myURL = serverName
        var response: Response? = null
        var requestSent: Long = 0
        var responseReceived: Long = 0
        var requestTime: Long = 0
        var ex: Exception? = null
        try {
            val builder = OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SdkConfig.sslSocketFactory!!, SdkConfig.trustManager!!)
            SdkConfig.applyProxy(builder)
            val client = SdkConfig.identityBuilder(builder).build()
            val requestBuilder = Request.Builder()
            requestBuilder.url(myURL).head()

            val request = requestBuilder.build()
            // Wall time and realtime are both taken at send so the round trip can be measured on
            // the monotonic clock.
            requestSent = System.currentTimeMillis()
            requestTime = SystemClock.elapsedRealtime()
            response = client.newCall(request).execute()
            responseReceived = SystemClock.elapsedRealtime()
            // Converts to wall time at receipt: send wall time plus the realtime round trip, e.g.
            // 10000 plus 400 gives 10400.
            requestTime = responseReceived - requestTime + requestSent
            val code = response!!.code()
            if (code != 200) {
                Logger.instance.warn("Alternative time FAILURE: $code")
            }

        } catch (e: Exception) {
            ex = e
        }
        if(ex != null) {
            Logger.instance.info("Could not complete heartbeat api request: ${ex.message}")
        }
        // An exception may leave response null, so only a received response with a parseable Date
        // updates the clock.
        response?.let {
            val httpDate = it.header("date")
            if (httpDate != null) {
                val serverTime = parseHttpDate(httpDate)
                if (serverTime > 0) {
                    Logger.instance.info("Updating virtuoso clock from external server time")
                    applyExternalTime(requestSent, requestTime, responseReceived, serverTime)
                    it.body()?.close()
                    return true
                }
            }
            if (it.body() != null) {
                it.body()?.close()
                it.close()
            }
        }
        return false
    }

    /**
     * Compares the persisted time value against the one held in memory and
     * forces a reload of the cached time values if they differ.
     */
    private fun compareRegistryTime() {
        // Reacts to storage changes: a differing persisted value reloads the clock unless both
        // strings have all seven fields and their differences stay within 3000 ms.
        val credentials = storage.getSetting("stime")
        if (!credentials.isNullOrBlank()) {
            if (credentials != storedTimeValue) {
                var forceReload = true
                val current = storedTimeValue.split(":").toTypedArray()
                val last = credentials.split(":").toTypedArray()
                if (current.size == 7 && last.size == 7) {
                    // Compares how far fields 1 and 2 moved between the two strings; equal shifts
                    // give zero variance, e.g. both moved 5000 ms.
                    val serverSystemVariance = abs(
                        abs(
                            current[1].toLong() - last[1].toLong()
                        ) - abs(
                            current[2].toLong() - last[2].toLong()
                        )
                    )
                    // Same check for fields 4 and 5 of the two strings.
                    val serverVariance = abs(
                        abs(
                            current[4].toLong() - last[4].toLong()
                        ) - abs(
                            current[5].toLong() - last[5].toLong()
                        )
                    )

                    // we are not comparing against the raw values as a small variance would occur
                    // in this live data.
                    if(serverSystemVariance <= 3000 && serverVariance <= 3000) {
                        forceReload = false
                    }
                } else {
                    Logger.instance.info("cannot compare values on registry update")
                }
                if (forceReload) {
                    Logger.instance.info("Force reload. Comparison: " + credentials + "  last: " + storedTimeValue)
                    // Reading current forces a sync and reload on a background coroutine, away
                    // from the storage callback thread.
                    CoroutineScope(Dispatchers.Default).launch {
                        this@VirtuosoClock.current
                    }
                }
            }
        }
    }

}
