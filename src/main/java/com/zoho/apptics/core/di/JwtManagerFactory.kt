/*
 * Builds a new AppticsJwtManagerImpl on each call from the graph's database, fresh-token generator
 * and token refresher, all read when invoked.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.jwt.AppticsJwtManagerImpl

internal object JwtManagerFactory : () -> AppticsJwtManagerImpl {
    override fun invoke(): AppticsJwtManagerImpl = AppticsJwtManagerImpl(
        appticsDB = AppticsCoreGraph.appticsDB,
        freshTokenGenerator = AppticsCoreGraph.tokenGenerator,
        tokenRefresher = AppticsCoreGraph.tokenRefresher
    )
}
