package com.briridor.common.comms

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
import app.download3.DownloadManager
import backplane.BackplaneActions
import com.briridor.common.utility.Logger
import com.briridor.common.utility.SdkConfig
import com.briridor.common.utility.SdkConfig.ProcessUtils.ProcessType
import java.util.concurrent.TimeUnit

/**
 * Worker enqueued as unique "LogEventsUpload" work that requires a connected network. When run it
 * sends the stored events to the backplane (BackplaneActions.uploadLogEvents), which schedules the
 * next upload once every batch was accepted; a failed upload is retried with backoff.
 */
internal class RequestWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            if (BackplaneActions.uploadLogEvents(applicationContext)) Result.success() else Result.retry()
        } catch (e: Exception) {
            Logger.warn("Issue in event upload worker: ${e.message}")
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "LogEventsUpload"

        /**
         * Schedules the next upload after the deferral the server set (eventMaxDefer, in seconds),
         * in place of any pending one (called after a completed upload, also from inside this worker).
         */
        @JvmStatic
        fun schedule(context: Context) {
            val defer = try {
                DownloadManager.Companion.getInstance(context).dataStore.eventMaxDefer.toLong()
            } catch (e: Exception) {
                Logger.warn("Could not read event upload deferral: ${e.message}")
                0L
            }
            enqueue(context, defer, ExistingWorkPolicy.REPLACE)
        }

        /** Uploads the stored events as soon as a network is connected, replacing a pending upload. */
        @JvmStatic
        fun uploadNow(context: Context) {
            enqueue(context, 0L, ExistingWorkPolicy.REPLACE)
        }

        private fun enqueue(context: Context, delaySeconds: Long, policy: ExistingWorkPolicy) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val builder = OneTimeWorkRequest.Builder(RequestWorker::class.java)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60, TimeUnit.SECONDS)
                    .addTag(WORK_NAME)
            if (delaySeconds > 0)
                builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            val work = builder.build()
            when (SdkConfig.ProcessUtils.getProcessType(context)) {
                ProcessType.REMOTE_PROCESS ->
                    RemoteWorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, work)
                ProcessType.MAIN_PROCESS, ProcessType.UNKNOWN ->
                    WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, work)
                else -> Logger.warn("Process detection failed in event upload scheduling")
            }
        }
    }
}
