/*
 * Syncs device tracking state through the shared core graph; flushModules calls it on every flush.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun syncDeviceTrackingState() {
    AppticsCoreGraph.appticsDeviceTrackingState.syncDeviceTrackingState()
}
