/*
 * Builds a new RemoteLogsManagerImpl on each call. It pulls context, core preferences, device and
 * user managers, device tracking state and auth protocol from AppticsCoreGraph at invocation time.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.remotelogging.RemoteLogsManagerImpl

internal object RemoteLogsManagerFactory : () -> RemoteLogsManagerImpl {
    override fun invoke(): RemoteLogsManagerImpl = RemoteLogsManagerImpl(
        context = AppticsCoreGraph.appContext,
        preferences = AppticsCoreGraph.corePreference,
        deviceManager = AppticsCoreGraph.appticsDeviceManager,
        userManager = AppticsCoreGraph.appticsUserManager,
        deviceTrackingState = AppticsCoreGraph.appticsDeviceTrackingState,
        authProtocol = AppticsCoreGraph.appticsAuthProtocol
    )
}
