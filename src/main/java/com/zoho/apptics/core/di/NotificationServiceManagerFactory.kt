package com.zoho.apptics.core.di

import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.pns.NotificationServiceManager

/**
 * The device tracking state is cast to the concrete type here; if the graph holds any other
 * implementation, invoke throws ClassCastException.
 */
internal object NotificationServiceManagerFactory : () -> NotificationServiceManager {
    /**
     * All arguments are read from the graph at call time, not when this object loads.
     */
    override fun invoke(): NotificationServiceManager = NotificationServiceManager(
        context = AppticsCoreGraph.appContext,
        preferences = AppticsCoreGraph.corePreference,
        appticsDBWrapper = AppticsCoreGraph.appticsDB,
        appticsDeviceManager = AppticsCoreGraph.appticsDeviceManager,
        appticsDeviceTrackingState = AppticsCoreGraph.appticsDeviceTrackingState as AppticsDeviceTrackingState,
        appticsAuthProtocol = AppticsCoreGraph.appticsAuthProtocol
    )
}
