/*
 * Builds a new FreshTokenGenerator on each call from the graph's context, feature flags, network
 * client and core preferences, read when invoked.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.jwt.FreshTokenGenerator

internal object TokenGeneratorFactory : () -> FreshTokenGenerator {
    override fun invoke(): FreshTokenGenerator = FreshTokenGenerator(
        context = AppticsCoreGraph.appContext,
        featureFlag = AppticsCoreGraph.featureFlag,
        appticsNetwork = AppticsCoreGraph.appticsNetwork,
        preferences = AppticsCoreGraph.corePreference
    )
}
