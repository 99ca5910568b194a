/*
 * Builds a new NotificationServiceManager on each call from AppticsCoreGraph's context, core
 * preferences, database, device manager, device tracking state and auth protocol. All are read
 * from the graph when invoke runs, so each must be obtainable then.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.pns.NotificationServiceManager

internal object NotificationServiceManagerFactory : () -> NotificationServiceManager {
    override fun invoke(): NotificationServiceManager = NotificationServiceManager(
        context = AppticsCoreGraph.appContext,
        preferences = AppticsCoreGraph.corePreference,
        appticsDBWrapper = AppticsCoreGraph.appticsDB,
        appticsDeviceManager = AppticsCoreGraph.appticsDeviceManager,
        appticsDeviceTrackingState = AppticsCoreGraph.appticsDeviceTrackingState,
        appticsAuthProtocol = AppticsCoreGraph.appticsAuthProtocol
    )
}
