/*
 * Builds a new AppticsUserManagerImpl on each call. It reads the context, network, database, JWT
 * manager and device manager from AppticsCoreGraph when invoked.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.user.AppticsUserManagerImpl

internal object AppticsUserManagerFactory : () -> AppticsUserManagerImpl {
    override fun invoke(): AppticsUserManagerImpl = AppticsUserManagerImpl(
        context = AppticsCoreGraph.appContext,
        appticsNetwork = AppticsCoreGraph.appticsNetwork,
        appticsDB = AppticsCoreGraph.appticsDB,
        appticsJwtManager = AppticsCoreGraph.jwtManager,
        appticsDeviceManager = AppticsCoreGraph.appticsDeviceManager
    )
}
