/*
 * Wraps a Context so it uses AppticsModule.locale when that locale is set; with no locale, the
 * given context is wrapped unchanged.
 */
package com.zoho.apptics.core

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList

class LocaleContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context): ContextWrapper {
            val locale = AppticsModule.locale
            var newContext = context
            if (locale != null) {
                val configuration = context.resources.configuration

                // On API 24 and up, the process-wide default locale list is also replaced. Older
                // versions change the given context's resources in place, so the returned wrapper
                // wraps that same context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val localeList = LocaleList(locale)
                    LocaleList.setDefault(localeList)
                    configuration.setLocales(localeList)
                    newContext = context.createConfigurationContext(configuration)
                } else {
                    configuration.locale = locale
                    context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
                }
            }
            return LocaleContextWrapper(newContext)
        }
    }
}
