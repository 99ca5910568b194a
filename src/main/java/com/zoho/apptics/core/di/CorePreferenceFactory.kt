/*
 * Returns the "apptics-core" shared preferences through getSharedPref on the graph's application
 * context.
 */
package com.zoho.apptics.core.di

import android.content.SharedPreferences
import com.zoho.apptics.core.getSharedPref

internal object CorePreferenceFactory : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = AppticsCoreGraph.appContext.getSharedPref("apptics-core")
}
