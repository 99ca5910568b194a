package com.zoho.apptics.core.sync

import android.content.SharedPreferences

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.ANRManager
import com.zoho.apptics.core.exceptions.ExceptionManager
import com.zoho.apptics.core.isUserDCConfigured
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdates
import com.zoho.apptics.core.remotelogging.RemoteLogsManager
import com.zoho.apptics.pns.ZANotificationIdReceiver

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs every module's sync in one pass and reports whether anything is still pending.
 */
internal class SyncManagerImpl(
    private val corePreferences: SharedPreferences,
    private val deviceTrackingState: AppticsDeviceTrackingState,
    private val appticsExceptionManager: ExceptionManager,
    private val appticsEngagementManager: EngagementManager,
    private val remoteLogsManager: RemoteLogsManager,
    private val appticsModuleUpdates: AppticsModuleUpdates,
    private val appticsPushManager: ZANotificationIdReceiver,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsANRManager: ANRManager
) : SyncManager {

    /**
     * Overlapping calls wait for each other, so two passes never send at the same time.
     */
    private val syncMutex = Mutex()

    override suspend fun doSync(): Boolean = syncMutex.withLock {
        // Same rule as the live-tracking flush: with sync restricted to a user DC and none chosen
        // yet, nothing is sent and the data stays for a later sync.
        if (Apptics.syncOnlyToUserDC && !corePreferences.isUserDCConfigured()) {
            DebugLogger.debug("AppticsSyncManager - Sync skipped, no user DC configured.")
            // True, because nothing can be sent until a user DC is set.
            return@withLock true
        }
        // The updates carry the error and engagement tracking flags the syncs below check.
        appticsModuleUpdates.fetchAndDispatchUpdates()
        // Everything below is sent for the registered device, so a device that cannot be
        // registered or updated ends this sync.
        if (appticsDeviceManager.syncDeviceWithRetry()?.isSuccess != true) {
            DebugLogger.debug("AppticsSyncManager - Device sync failed.")
            // False asks the caller to try again later.
            return@withLock false
        }
        // Each sync below runs even if an earlier one failed. Their results are not checked here,
        // only the pending checks at the end.
        deviceTrackingState.syncDeviceTrackingState()
        appticsExceptionManager.syncCrash()
        appticsExceptionManager.syncNonFatal()
        appticsANRManager.syncANR()
        appticsEngagementManager.syncEngagements()
        remoteLogsManager.syncLogs()
        appticsPushManager.syncStats()

        // Data whose tracking is switched off in the console is not sent, so it does not count as
        // pending.
        val isConsentPending = deviceTrackingState.isDirty
        val isExceptionPending = AppticsModule.errorTrackingStatus && appticsExceptionManager.isExceptionDataAvailable()
        val isEngagementPending = AppticsModule.engagementTrackingStatus && appticsEngagementManager.isEngagementDataAvailable()
        DebugLogger.debug("AppticsSyncManager - Pending after sync: consent $isConsentPending, exceptions $isExceptionPending, engagements $isEngagementPending.")
        // True only when consent, exceptions and engagements all have nothing left to send.
        !isConsentPending && !isExceptionPending && !isEngagementPending
    }
}
