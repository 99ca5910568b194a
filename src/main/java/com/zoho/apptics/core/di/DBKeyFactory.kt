/*
 * Builds a new DBKey on each call, backed by the core preferences.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.DBKey

internal object DBKeyFactory : () -> DBKey {
    override fun invoke(): DBKey = DBKey(
        preferences = AppticsCoreGraph.corePreference
    )
}
