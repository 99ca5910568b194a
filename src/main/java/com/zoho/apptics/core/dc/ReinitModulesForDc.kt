package com.zoho.apptics.core.dc

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.isUserDCConfigured
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents

/**
 * Reinitialises all modules with the new DC configuration and restarts
 * the app lifecycle so modules start collecting data for the new DC.
 */
internal suspend fun reinitModulesForDc(newSessionStartTime: Long, dcName: String) {
    // Reset comes first so modules re-initialise from cleared state rather than data from the
    // previous DC.
    AppticsCoreGraph.resetManager.resetForDCSwitch()
    AppticsModule.modulesRegistry.forEach { it.initModule(null) }
    // Device manager is initialised after the modules, matching the order used for logout.
    AppticsCoreGraph.appticsDeviceManager.init()

    // Restart app lifecycle — only if data sync is allowed
    // If syncOnlyToUserDC is true and we're not user DC, skip restarting lifecycle
    if (!Apptics.syncOnlyToUserDC || AppticsCoreGraph.corePreference.isUserDCConfigured()) {
        // Session start time is set before ON_START so listeners see the new value.
        AppticsModule.sessionStartTime = newSessionStartTime
        AppticsModule.appLifecycleListeners.forEach { listener ->
            listener.onLifeCycleEvent(AppLifeCycleEvents.ON_START)
        }
    }
    DebugLogger.debug("Apptics - setDC: Modules re-initialised for DC: $dcName")
}
