/*
 * Launches one concurrent flush for each registered analytics, logger or crash-tracker module,
 * plus one device-tracking sync, then suspends until every job completes.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.dc.flushAnalyticsToOldDc as flushAnalytics
import com.zoho.apptics.core.dc.flushLogsToOldDc as flushLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.flushModules() {
    val deferred = mutableListOf<Deferred<Unit>>()
    AppticsModule.modulesRegistry.forEach {
        if (it.moduleName == AppticsModule.Modules.ANALYTICS) {
            deferred.add(async { flushAnalytics() })
        }
        if (it.moduleName == AppticsModule.Modules.LOGGER) {
            deferred.add(async { flushLogger() })
        }
        if (it.moduleName == AppticsModule.Modules.CRASH_TRACKER) {
            deferred.add(async { syncCrashData() })
        }
    }
    // Device tracking state is synced on every call, even when no modules are registered.
    deferred.add(async { syncDeviceTrackingState() })
    // Awaiting in order does not run the jobs one by one, since each async has already started.
    deferred.forEach {
        it.await()
    }
}
