package com.zoho.apptics.core

import com.zoho.apptics.core.lifecycle.AppLifeCycleListener

/**
 * Lifecycle listener contract that can also start and cancel a live sync timer.
 */
interface LiveTrack: AppLifeCycleListener {

    fun launchLiveSyncTimer()

    fun cancelLiveTimer()

}
