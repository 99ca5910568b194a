package com.zoho.apptics.core

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.remotelogging.RemoteLogsManager

/**
 * Function object that returns AppticsCoreGraph's remote logs manager each time it is invoked.
 */
internal object RemoteLogsManagerProvider : () -> RemoteLogsManager {
    override fun invoke() = AppticsCoreGraph.remoteLogsManager
}
