/*
 * Schedules and runs a one-time "ClockSync" job that waits for a connected network and then calls
 * setForeground(true) on the Monitor. scheduleSync builds the request, optionally delays it, and
 * enqueues it as unique work with REPLACE, so a new call takes the place of any ClockSync work
 * already queued. Which work manager is used depends on the process the call comes from.
 */
package com.briridor.common.utility

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.multiprocess.RemoteWorkManager
import com.briridor.common.utility.SdkConfig.ProcessUtils.ProcessType
import download.service.Monitor
import app.download3.CacheManager
import java.util.concurrent.TimeUnit

/**
 * Worker enqueued as unique "ClockSync" work that requires a connected network.
 * When run it notifies the [Monitor].
 */
internal class ClockWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * An exception from the Monitor is only logged and the result is still success, so WorkManager
     * does not run the work again because of it.
     */
    override fun doWork(): Result {
        val monitor = Monitor.HOLDER.getInstance(applicationContext)
        try {
            monitor.setForeground(true)
        } catch (e: Exception) {
            Logger.warn("Issue in clock worker connected: ${e.message}")
        }
        return Result.success()
    }

    companion object Scheduler {
        /**
         * delay is in seconds; zero or a negative value adds no initial delay, so the work runs
         * once a network is connected. Example: scheduleSync(300) waits at least 300 s, then for
         * connectivity.
         */
        fun scheduleSync(delay: Long) {
            val context: Context = CacheManager.getInstance().context
            val procType = SdkConfig.ProcessUtils.getProcessType(context)
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val workRequestBuilder = OneTimeWorkRequest.Builder(ClockWorker::class.java)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                    .addTag("ClockSync")
            if (delay > 0)
                workRequestBuilder.setInitialDelay(delay, TimeUnit.SECONDS)
            val syncWork = workRequestBuilder.build()
            when (procType) {
                // A remote process enqueues through RemoteWorkManager; main and unknown processes
                // use the local WorkManager, and any other process type logs a warning and
                // schedules nothing.
                ProcessType.REMOTE_PROCESS -> {
                    val workController = RemoteWorkManager.getInstance(context)
                    workController.enqueueUniqueWork("ClockSync",
                            ExistingWorkPolicy.REPLACE,
                            syncWork
                    )
                }
                ProcessType.MAIN_PROCESS, ProcessType.UNKNOWN -> {
                    val workController = WorkManager.getInstance(context)
                    workController.enqueueUniqueWork("ClockSync",
                            ExistingWorkPolicy.REPLACE,
                            syncWork
                    )
                }
                else -> {
                    Logger.warn("Process detection failed in clock sync")
                }
            }
        }
    }
}
