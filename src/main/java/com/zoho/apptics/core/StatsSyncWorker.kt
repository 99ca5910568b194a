/*
 * Runs a WorkManager job that syncs stats through the core graph's sync manager, first seeding the
 * graph's context and debug-view flag when the worker's process starts uninitialized.
 */
package com.zoho.apptics.core

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zoho.apptics.core.di.AppticsCoreGraph

class StatsSyncWorker(private val context: Context, private val workerParams: WorkerParameters): CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        if(!AppticsCoreGraph.isInitialized) {
            AppticsCoreGraph.appContext = context
            AppticsModule.isDebugViewEnabled = context.isDebugViewEnabled()
        }
        val success = AppticsCoreGraph.syncManager.doSync()
        // A failed sync returns retry, so WorkManager reschedules the job under its backoff policy
        // instead of dropping it.
        return if(success) Result.success() else Result.retry()
    }
}
