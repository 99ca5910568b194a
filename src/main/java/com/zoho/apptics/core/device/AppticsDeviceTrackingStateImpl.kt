/*
 * Keeps the device's tracking consent as an integer in SharedPreferences and derives the usage,
 * crash, anonymity and do-not-track flags from it. Writing a different state stores it, mapped to
 * its PII counterpart when AppticsModule.anonymityType is NONE. It then marks the state dirty and
 * notifies the registered listener. syncDeviceTrackingState later sends the stored state to the
 * server through an authenticated request. It clears the dirty flag only when the call succeeds
 * and the state did not change in the meantime, and a mutex keeps overlapping syncs from running
 * together.
 */
package com.zoho.apptics.core.device

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.core.AnonymityTypeConsts
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.PrefConst
import com.zoho.apptics.core.deviceDao
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.network.AppticsHttpService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AppticsDeviceTrackingStateImpl(
    private val context: Context,
    private val preferences: SharedPreferences,
    internal val appticsDB: AppticsDBWrapper
) : AppticsDeviceTrackingState {

    /**
     * Codes 1 to 3 track with PII, 4 to 6 cover the same scopes without PII, DO_NOT_TRACK turns
     * everything off, and NONE is what reads return when nothing is stored.
     */
    companion object {
        const val ALL_TRACKING_WITH_PII = 1
        const val USAGE_TRACKING_WITH_PII = 2
        const val CRASH_TRACKING_WITH_PII = 3
        const val ALL_TRACKING_WITHOUT_PII = 4
        const val USAGE_TRACKING_WITHOUT_PII = 5
        const val CRASH_TRACKING_WITHOUT_PII = 6
        const val DO_NOT_TRACK = -1
        const val NONE = -2
    }

    /**
     * Returned by currentTrackingState reads until a state has been written.
     */
    private var defaultState = NONE
    /**
     * Held for the whole sync, and its isLocked check makes a second caller return instead of
     * waiting.
     */
    private val syncStateMutex = Mutex()
    /**
     * Only one listener is kept, and setting another replaces it.
     */
    private var listener: AppticsTrackingStateChangeListener? = null

    override fun setStateChangeListener(listener: AppticsTrackingStateChangeListener) {
        this.listener = listener
    }

    /**
     * Persisted, so a pending upload survives restarts; it is set by every state change and
     * cleared only by a successful sync.
     */
    override var isDirty: Boolean
        get() = preferences.getBoolean(PrefConst.TRACKING_STATUS_IS_DIRTY, false)
        set(value) = preferences.edit().putBoolean(PrefConst.TRACKING_STATUS_IS_DIRTY, value).apply()

    override var currentTrackingState: Int
        get() = preferences.getInt(PrefConst.TRACKING_STATUS, defaultState)
        set(value) {
            val currentState = preferences.getInt(PrefConst.TRACKING_STATUS, defaultState)
            // Writing the value already stored does nothing: the dirty flag stays as it is and the
            // listener is not called.
            if (currentState != value) {
                var changedValue = value
                // Without anonymity support, anonymous states fall back to their PII counterparts
                if(AppticsModule.anonymityType == AnonymityTypeConsts.NONE){
                    // For example, with anonymityType NONE, setting 5 stores 2, while DO_NOT_TRACK
                    // and the PII codes pass through unchanged.
                    when(value){
                        ALL_TRACKING_WITHOUT_PII -> changedValue = ALL_TRACKING_WITH_PII
                        USAGE_TRACKING_WITHOUT_PII -> changedValue = USAGE_TRACKING_WITH_PII
                        CRASH_TRACKING_WITHOUT_PII -> changedValue = CRASH_TRACKING_WITH_PII
                    }
                }
                preferences
                    .edit()
                    .putInt(PrefConst.TRACKING_STATUS, changedValue)
                    .apply()
                // The flag is set before the listener runs, so a listener that starts a sync finds
                // the change pending.
                isDirty = true
                listener?.onStateChange()
            }
        }

    /**
     * True only for codes 4, 5 and 6.
     */
    override val isAnonymousEnabled: Boolean
        get() {
            val trackingState = currentTrackingState
            return trackingState == ALL_TRACKING_WITHOUT_PII || trackingState == USAGE_TRACKING_WITHOUT_PII || trackingState == CRASH_TRACKING_WITHOUT_PII
        }

    /**
     * True for codes 1, 2, 4 and 5; crash-only codes 3 and 6, DO_NOT_TRACK and NONE give false.
     */
    override val isUsageTrackingEnabled: Boolean
        get() {
            val trackingState = currentTrackingState
            return trackingState == ALL_TRACKING_WITHOUT_PII || trackingState == ALL_TRACKING_WITH_PII || trackingState == USAGE_TRACKING_WITHOUT_PII || trackingState == USAGE_TRACKING_WITH_PII
        }

    /**
     * True for codes 1, 3, 4 and 6.
     */
    override val isCrashTrackingEnabled: Boolean
        get() {
            val trackingState = currentTrackingState
            return trackingState == ALL_TRACKING_WITHOUT_PII || trackingState == ALL_TRACKING_WITH_PII || trackingState == CRASH_TRACKING_WITHOUT_PII || trackingState == CRASH_TRACKING_WITH_PII
        }

    override val isCompleteTrackingDisabled: Boolean
        get() {
            // NONE counts as not disabled, so this stays false until DO_NOT_TRACK is stored.
            return currentTrackingState == DO_NOT_TRACK
        }

    override suspend fun syncDeviceTrackingState() {
        // A sync is already in progress
        if(syncStateMutex.isLocked){
            return
        }
        syncStateMutex.withLock {
            // Without a pending change or a connection the call returns, and the flag keeps the
            // change for a later sync.
            if (isDirty && context.isConnected()) {
                withContext(Dispatchers.IO) {
                    // With no stored device row there is nothing to update on the server, so the
                    // block exits and the dirty flag stays set.
                    val currentDeviceInfo = appticsDB.safeDbCall {
                        deviceDao.getCurrentDeviceInfo()
                    } ?: return@withContext
                    // This snapshot of the value sent is compared after the call to detect a state
                    // written meanwhile.
                    val sentState = currentTrackingState
                    // The state is sent as its decimal string, for example DO_NOT_TRACK as "-1",
                    // together with the device's ids and the ids that getZsoId and getProjectId
                    // return for its dc.
                    val result = AppticsCoreGraph.appticsAuthProtocol.makeNetworkRequestWithAuth(currentDeviceInfo.rowId) { network, authToken, deviceInfo, _ ->
                        network.callWith(
                            request = AppticsHttpService.updateDeviceStatus(
                                "Bearer $authToken",
                                deviceInfo.appticsMapId,
                                deviceInfo.appticsApid,
                                deviceInfo.deviceId,
                                sentState.toString(),
                                getZsoId(deviceInfo.dc),
                                getProjectId(deviceInfo.dc),
                                deviceInfo.appticsFrameworkId,
                                deviceInfo.appticsAppVersionId
                            )
                        )
                    }

                    // On failure the flag stays set, so a later sync retries.
                    if (result.isSuccess && sentState == currentTrackingState) {
                        // A change made during the call keeps the flag set, so it is sent next time.
                        isDirty = false
                    }
                }
            }
        }
    }

}
