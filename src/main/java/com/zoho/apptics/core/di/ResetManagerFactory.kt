/*
 * Builds a new ResetAppticsImpl on each call, giving it the graph's application context, database
 * wrapper and core preferences.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.ResetAppticsImpl

internal object ResetManagerFactory : () -> ResetAppticsImpl {
    override fun invoke(): ResetAppticsImpl = ResetAppticsImpl(
        context = AppticsCoreGraph.appContext,
        appticsDBWrapper = AppticsCoreGraph.appticsDB,
        preference = AppticsCoreGraph.corePreference
    )
}
