/*
 * Builds a new AppticsMigrationImpl on each call, passing only AppticsCoreGraph's application
 * context.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.migration.AppticsMigrationImpl

internal object AppticsMigrationFactory : () -> AppticsMigrationImpl {
    override fun invoke(): AppticsMigrationImpl = AppticsMigrationImpl(
        context = AppticsCoreGraph.appContext
    )
}
