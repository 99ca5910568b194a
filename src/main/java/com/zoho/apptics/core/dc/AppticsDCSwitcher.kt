package com.zoho.apptics.core.dc

import androidx.core.content.edit
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getDefaultDCName
import com.zoho.apptics.core.hasDCProcessor
import com.zoho.apptics.core.isUserDCConfigured
import com.zoho.apptics.core.swapDataProcessorForDC
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.AppLifeCycleEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Orchestrates Data Center switching end-to-end: engagement finalization,
 * flushing old DC data, swapping the DC-bound data processors, and lifecycle notification.
 *
 * All entry points are suspending.
 *
 * Serializes via an internal Mutex so only one DC switch runs at a time.
 */
internal object AppticsDCSwitcher {

    /**
     * Held across the whole switch, including the flush and the main-thread callbacks, so a logout
     * reset cannot interleave with a switch.
     */
    private val dcSwitchMutex = Mutex()

    /**
     * Switches to the given DC. Sequence:
     * 1. Emit ON_STOP to host-app listeners
     * 2. Finalize in-memory engagements
     * 3. Flush old DC data
     * 4. Swap to the target DC's data processor and store the DC name
     * 5. Notify the switch on the main thread
     *
     * Returns true if the switch succeeded or the DC is already active, false if aborted.
     */
    suspend fun performDCSwitch(dcName: String): Boolean {
        if (!AppticsCoreGraph.isInitialized) {
            DebugLogger.error("Apptics - performDCSwitch called before init(). Ignoring.")
            return false
        }

        return dcSwitchMutex.withLock {
            val previousDC = AppticsCoreGraph.corePreference.getString("dc_name", null)

            // A null stored name never equals dcName, so the first switch always runs the full
            // sequence.
            if (previousDC == dcName) {
                DebugLogger.debug("Apptics - performDCSwitch: Already on DC: $dcName, skipping.")
                return@withLock true
            }

            DebugLogger.debug("Apptics - performDCSwitch: Starting DC switch from $previousDC to $dcName")

            // Checked before any stop events or flushing, so an unknown DC aborts with the old
            // session untouched.
            if (!hasDCProcessor(dcName)) {
                DebugLogger.error("Apptics - setDC: No processor found for DC: $dcName, aborting.")
                return@withLock false
            }

            withContext(Dispatchers.Main) {
                // The same gate guards the stop events, engagement processing and flush: when
                // syncing is restricted to a user DC and none is configured yet, old-DC data is
                // neither finalized nor sent.
                if (!Apptics.syncOnlyToUserDC || AppticsCoreGraph.corePreference.isUserDCConfigured()) {
                    AppticsModule.appLifecycleListeners.forEach {
                        it.onLifeCycleEvent(AppLifeCycleEvents.ON_STOP)
                    }
                }
            }

            // Captured before engagements are finalized and flushed, so the new session's start
            // time excludes the time spent flushing to the old DC.
            val newSessionStartTime = getCurrentTime()

            if (!Apptics.syncOnlyToUserDC || AppticsCoreGraph.corePreference.isUserDCConfigured()) {
                AppticsCoreGraph.appticsEngagementManager.processInMemEngagements()
            }

            DebugLogger.debug("Apptics - setDC: Old session ended, engagement data persisted.")

            val flushJobs = arrayListOf<Deferred<Unit>>()
            // The coroutineScope only returns after every module's flush finishes, so the old
            // DC's data is fully sent before the processor is swapped below.
            if (!(Apptics.syncOnlyToUserDC && !AppticsCoreGraph.corePreference.isUserDCConfigured())) {
                coroutineScope {
                    flushModuleDataToOldDc(flushJobs)
                }
            }

            DebugLogger.debug("Apptics - setDC: Flush to old DC complete. Switching to DC: $dcName")

            if (!swapDataProcessorForDC(dcName)) {
                // Should never happen — hasDCProcessor was verified above.
                DebugLogger.error("Apptics - setDC: Unexpected swap failure for DC: $dcName")
                return@withLock false
            }

            // Stored only after a successful swap, so an aborted switch leaves the previous DC
            // name, and a later call with the same name is not skipped as already active.
            AppticsCoreGraph.corePreference.edit { putString("dc_name", dcName) }

            withContext(Dispatchers.Main) {
                notifyDcSwitched(newSessionStartTime, dcName)
            }

            true
        }
    }

    /**
     * Restores the default DC at logout and clears the stored DC name.
     */
    suspend fun swapToDefaultDCForLogout() {
        if (!AppticsCoreGraph.isInitialized) return
        val defaultDC = getDefaultDCName() ?: return

        dcSwitchMutex.withLock {
            // With no stored DC name there is nothing to restore, and the preference is left
            // unchanged.
            val currentDC = AppticsCoreGraph.corePreference.getString("dc_name", null) ?: return@withLock

            if (currentDC != defaultDC && hasDCProcessor(defaultDC)) {
                if (!swapDataProcessorForDC(defaultDC)) {
                    // Should never happen — hasDCProcessor verified above.
                    DebugLogger.error("Apptics - logout: swap to default DC $defaultDC failed")
                    return@withLock
                }
                withContext(Dispatchers.Main) { notifyLifeCycleStop() }
            }

            // Removed even when already on the default DC, so the next login starts with no stored
            // DC.
            AppticsCoreGraph.corePreference.edit { remove("dc_name") }
        }
    }

    /**
     * Called on the main thread once the new DC is active: modules and the device are set up
     * again for it and a new session starts at [newSessionStartTime].
     */
    private suspend fun notifyDcSwitched(newSessionStartTime: Long, dcName: String) {
        reinitModulesForDc(newSessionStartTime, dcName)
    }

    /**
     * Called on the main thread after the swap back to the default DC at logout: the session of
     * the DC that was left ends, and modules and the device are reset for the default DC without
     * starting a new session.
     */
    private suspend fun notifyLifeCycleStop() {
        AppticsModule.appLifecycleListeners.forEach {
            it.onLifeCycleEvent(AppLifeCycleEvents.ON_STOP)
        }
        resetModulesForLogout()
    }
}
