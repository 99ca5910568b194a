package com.zoho.apptics.core

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.exceptions.ExceptionManager

/**
 * Function object that returns AppticsCoreGraph's exception manager each time it is invoked.
 */
internal object ExceptionManagerProvider: () -> ExceptionManager {
    override fun invoke() = AppticsCoreGraph.appticsExceptionManager
}
