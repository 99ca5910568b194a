package com.zoho.apptics.core.dc

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph

/**
 * Resets modules for logout — like [reinitModulesForDc] but without
 * starting new sessions or lifecycle events.
 */
internal suspend fun resetModulesForLogout() {
    // Re-init modules — no session creation, no lifecycle
    AppticsCoreGraph.resetManager.resetForDCSwitch()
    // Same reset and init order as the DC switch, but without setting a session start time or
    // sending ON_START.
    AppticsModule.modulesRegistry.forEach { it.initModule(null) }
    AppticsCoreGraph.appticsDeviceManager.init()
}
