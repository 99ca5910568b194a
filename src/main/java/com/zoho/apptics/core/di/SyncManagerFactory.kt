package com.zoho.apptics.core.di

import com.zoho.apptics.core.sync.SyncManagerImpl

internal object SyncManagerFactory : () -> SyncManagerImpl {
    /**
     * Pulls exception, ANR, engagement, remote logs, module updates, push and device managers from the
     * graph, so this factory depends on all of them being buildable.
     */
    override fun invoke(): SyncManagerImpl = SyncManagerImpl(
        corePreferences = AppticsCoreGraph.corePreference,
        deviceTrackingState = AppticsCoreGraph.appticsDeviceTrackingState,
        appticsExceptionManager = AppticsCoreGraph.appticsExceptionManager,
        appticsEngagementManager = AppticsCoreGraph.appticsEngagementManager,
        remoteLogsManager = AppticsCoreGraph.remoteLogsManager,
        appticsModuleUpdates = AppticsCoreGraph.appticsModuleUpdates,
        appticsPushManager = AppticsCoreGraph.appticsPushManager,
        appticsDeviceManager = AppticsCoreGraph.appticsDeviceManager,
        appticsANRManager = AppticsCoreGraph.appticsANRManager
    )
}
