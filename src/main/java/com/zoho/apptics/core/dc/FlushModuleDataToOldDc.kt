/*
 * Starts one async flush for each registered analytics, logger or crash-tracker module and adds
 * each job to the caller's list, then awaits every job in that list in order.
 */
package com.zoho.apptics.core.dc

import com.zoho.apptics.core.AppticsModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Flushes module data to the current (old) DC servers.
 */
internal suspend fun CoroutineScope.flushModuleDataToOldDc(
    flushJobs: ArrayList<Deferred<Unit>>
) {
    // Modules with other names start no job; with an empty registry, only jobs already in the list
    // are awaited.
    AppticsModule.modulesRegistry.forEach {
        if (it.moduleName == AppticsModule.Modules.ANALYTICS) {
            val job = async { flushAnalyticsToOldDc() }
            flushJobs.add(job)
        }

        if (it.moduleName == AppticsModule.Modules.LOGGER) {
            val job = async { flushLogsToOldDc() }
            flushJobs.add(job)
        }

        if (it.moduleName == AppticsModule.Modules.CRASH_TRACKER) {
            val job = async { flushCrashDataToOldDc() }
            flushJobs.add(job)
        }
    }

    // wait for all outstanding jobs to finish
    for (job in flushJobs) job.await()
}
