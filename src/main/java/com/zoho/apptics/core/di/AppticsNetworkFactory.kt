/*
 * Builds a new AppticsNetworkImpl on each call, passing only the application context from
 * AppticsCoreGraph.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.network.AppticsNetworkImpl

internal object AppticsNetworkFactory : () -> AppticsNetworkImpl {
    override fun invoke(): AppticsNetworkImpl = AppticsNetworkImpl(
        context = AppticsCoreGraph.appContext
    )
}
