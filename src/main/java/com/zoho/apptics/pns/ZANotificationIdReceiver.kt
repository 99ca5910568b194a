/*
 * Callbacks for token results, recording notification stats, server registration and suspending
 * stat sync.
 */
package com.zoho.apptics.pns

interface ZANotificationIdReceiver {
    fun onNotificationId(notificationId: String)

    fun onTokenFetchFailed()

    fun addStat(appticsNotifId: Long, timeStamp: Long, status: PNStatus)

    fun registerWithServer()

    suspend fun syncStats()
}
