/*
 * Uploads fatal crashes and then non-fatal errors, in turn, through the shared exception manager.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.di.AppticsCoreGraph

internal suspend fun syncCrashData() {
    val exceptionManager = AppticsCoreGraph.appticsExceptionManager
    exceptionManager.syncCrash()
    exceptionManager.syncNonFatal()
}
