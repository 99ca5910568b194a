/*
 * Builds a new AppticsModuleUpdatesImpl on each call. It reads six dependencies from
 * AppticsCoreGraph at that moment, so the graph's context, preferences, device, auth, user and
 * screen-recording entries must all be available.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdatesImpl

internal object AppticsModuleUpdatesFactory : () -> AppticsModuleUpdatesImpl {
    override fun invoke(): AppticsModuleUpdatesImpl = AppticsModuleUpdatesImpl(
        context = AppticsCoreGraph.appContext,
        preferences = AppticsCoreGraph.corePreference,
        appticsDeviceManager = AppticsCoreGraph.appticsDeviceManager,
        appticsAuthProtocol = AppticsCoreGraph.appticsAuthProtocol,
        appticsUserManager = AppticsCoreGraph.appticsUserManager,
        screenRecordingEventBus = AppticsCoreGraph.screenRecordingEventBus
    )
}
