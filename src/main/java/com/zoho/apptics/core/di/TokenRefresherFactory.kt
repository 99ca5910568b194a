/*
 * Builds a new TokenRefresher on each call from the graph's context, database, feature flags,
 * network, core preferences and reset manager. Each is read from AppticsCoreGraph when invoke
 * runs.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.jwt.TokenRefresher

internal object TokenRefresherFactory : () -> TokenRefresher {
    override fun invoke(): TokenRefresher = TokenRefresher(
        context = AppticsCoreGraph.appContext,
        appticsDB = AppticsCoreGraph.appticsDB,
        featureFlags = AppticsCoreGraph.featureFlag,
        appticsNetwork = AppticsCoreGraph.appticsNetwork,
        preferences = AppticsCoreGraph.corePreference,
        appticsResetManager = AppticsCoreGraph.resetManager
    )
}
