/*
 * Resets state on a data center switch, initializes each registered module with the possibly null
 * activity, records the session start time, then may fetch module updates.
 */
package com.zoho.apptics.common

import android.app.Activity
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.isUserDCConfigured

internal suspend fun initModules(activity: Activity?) {
    AppticsCoreGraph.resetManager.resetIfDCSwitched()
    AppticsModule.modulesRegistry.forEach {
        it.initModule(activity)
    }
    AppticsModule.sessionStartTime = getCurrentTime()
    // Updates are skipped only when syncing is limited to the user DC and no user DC is
    // configured.
    if (!Apptics.syncOnlyToUserDC || AppticsCoreGraph.corePreference.isUserDCConfigured()) {
        AppticsCoreGraph.appticsModuleUpdates.fetchAndDispatchUpdates()
    }
}
