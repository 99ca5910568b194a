/*
 * Contract for starting and cancelling a periodic sync timer.
 */
package com.zoho.apptics.core

interface DebugView {

    fun launchSyncTimer()
    fun cancelTimer()

}
