package com.zoho.apptics.core.di

import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.sync.SyncManagerImpl

/**
 * Casts the tracking state to the concrete class, throwing ClassCastException otherwise.
 */
internal object SyncManagerFactory : () -> SyncManagerImpl {
    /**
     * Pulls exception, ANR, engagement, remote logs, module updates, push and device managers from the
     * graph, so this factory depends on all of them being buildable.
     */
    override fun invoke(): SyncManagerImpl = SyncManagerImpl(
        corePreferences = AppticsCoreGraph.corePreference,
        deviceTrackingState = AppticsCoreGraph.appticsDeviceTrackingState as AppticsDeviceTrackingState,
        appticsExceptionManager = AppticsCoreGraph.appticsExceptionManager,
        appticsEngagementManager = AppticsCoreGraph.appticsEngagementManager,
        remoteLogsManager = AppticsCoreGraph.remoteLogsManager,
        appticsModuleUpdates = AppticsCoreGraph.appticsModuleUpdates,
        appticsPushManager = AppticsCoreGraph.appticsPushManager,
        appticsDeviceManager = AppticsCoreGraph.appticsDeviceManager,
        appticsANRManager = AppticsCoreGraph.appticsANRManager
    )
}
