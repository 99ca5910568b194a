/*
 * Builds a new AppticsUncaughtExceptionHandler on each call, handing it the system exception
 * handler stored in AppticsCoreGraph.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.exceptions.AppticsUncaughtExceptionHandler

internal object AppticsUncaughtExceptionHandlerFactory : () -> AppticsUncaughtExceptionHandler {
    override fun invoke(): AppticsUncaughtExceptionHandler = AppticsUncaughtExceptionHandler(
        systemExceptionHandler = AppticsCoreGraph.systemExceptionHandler
    )
}
