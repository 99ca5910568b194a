/*
 * Clears stored Apptics state at different depths across the main SharedPreferences, each
 * registered module's preferences and the Room database. Every public method moves its work to
 * Dispatchers.IO and sends database work through safeDbCall with the wrapper. resetIfDCSwitched
 * and resetAll both go through clearAllPref and then clearAllTables; only the former writes a few
 * saved values back. resetForDCSwitch removes a fixed list of keys and resets users. reset touches
 * only the device, user and jwt tables.
 */
package com.zoho.apptics.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.room.withTransaction
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResetAppticsImpl(
    private val context: Context,
    private val appticsDBWrapper: AppticsDBWrapper,
    private val preference: SharedPreferences
) : ResetApptics {

    override suspend fun resetIfDCSwitched() {
        DebugLogger.debug("ResetApptics: resetIfDCSwitched called")
        withContext(Dispatchers.IO) {
            DebugLogger.debug("ResetApptics: Call to reset")
            // These three values must be read before clearAllPref runs, because that call wipes
            // them from the same preference file.
            val deviceId = preference.getString("randomId", null)
            val key = preference.getString("key", null)
            // If no status is stored, the ALL_TRACKING_WITHOUT_PII default is used. With the
            // retain flag set, that default then gets written as if the user had chosen it.
            val deviceTrackingStatus = preference.getInt(
                "deviceTrackingStatus",
                AppticsDeviceTrackingStateImpl.ALL_TRACKING_WITHOUT_PII
            )
            // This runs to completion before the edit below. Reversing the order would erase the
            // values being restored.
            clearAllPref()
            // Keep the device identity, the key and optionally the tracking choice across the reset.
            preference.edit {
                deviceId?.let {
                    putString("randomId", it)
                }
                key?.let {
                    putString("key", it)
                }
                // When the flag is false, no status is written, so later reads fall back to
                // whatever default the reader supplies.
                if (Apptics.retainUserPreferenceOnReset)
                    this.putInt("deviceTrackingStatus", deviceTrackingStatus)
                // base_dc is always rewritten here, even when nothing else was stored.
                putString("base_dc", context.getBaseUrl())

            }
            // Database rows are cleared after the preferences, so the stored identity survives
            // even if the table clear fails inside safeDbCall.
            //In case DC Switch is detected, database is cleared completely. Even user data is not retained
            safeDbCall(appticsDBWrapper) {
                clearAllTables()
            }
            DebugLogger.debug("ResetApptics: Reset done")
        }
    }

    override suspend fun resetForDCSwitch() {
        DebugLogger.debug("ResetApptics: resetForDCSwitch called")
        withContext(Dispatchers.IO) {
            // Unlike resetIfDCSwitched, this keeps randomId, key, deviceTrackingStatus and every
            // key not listed. Only update, sync, tracking, timezone and crash entries go.
            preference.edit {
                putString("base_dc", context.getBaseUrl())
                remove("getUpdatesFlagTime")
                remove("updatesFetchedFor")
                remove("updatesFetchedVersion")
                remove("updatesLang")
                remove("updatesInfo")
                remove("is_version_archived")
                remove("nf_status")
                remove("lastStatsSyncedTime")
                remove("lastEngagementSyncedTime")
                remove("isEngagementSyncBlocked")
                remove("lastExceptionsSyncedTime")
                remove("isExceptionSyncBlocked")
                remove("lastLogsSyncedTime")
                remove("isLogsSyncBlocked")
                remove("error_tracking_status")
                remove("engagement_tracking_status")
                remove("isLogsTrackingEnabled")
                remove("timezone_pref")
                remove("zaqData")
                remove("isLastCrashTracked")
                remove("lastCrashInfo")
                remove("isLastCrashFromJs")
                remove("isLastCrashFromPlatFormType")
                remove("isTrackingStatusDirty")
            }
            // Module preferences are cleared entirely, whereas the main file loses only the listed
            // keys.
            AppticsModule.modulesRegistry.forEach {
                it.preference.edit {
                    clear()
                }
            }
            safeDbCall(appticsDBWrapper) {
                // Only user rows are reset here; device and jwt rows stay in place.
                withTransaction {
                    userDao.resetUsers()
                }
            }
            DebugLogger.debug("ResetApptics: resetForDCSwitch done")
        }
    }


    /**
     * The main file and each module file are committed in separate edits, so the clearing is not
     * atomic across files.
     */
    override suspend fun clearAllPref() {
        withContext(Dispatchers.IO) {
            preference.edit {
                clear()
            }
            AppticsModule.modulesRegistry.forEach {
                it.preference.edit {
                    clear()
                }
            }
        }
    }

    /**
     * Nothing is preserved, not even randomId or key, unlike resetIfDCSwitched.
     */
    override suspend fun resetAll() {
        withContext(Dispatchers.IO) {
            clearAllPref()
            safeDbCall(appticsDBWrapper) {
                clearAllTables()
            }
        }
    }

    override suspend fun reset() {
        withContext(Dispatchers.IO) {
            safeDbCall(
                appticsDBWrapper,
                {
                    // The three DAO calls share one transaction, so they commit together or not at
                    // all.
                    withTransaction {
                        deviceDao.resetDevices()
                        userDao.resetUsers()
                        jwtDao.clear()
                    }
                }
            )
            DebugLogger.debug("ResetApptics: Reset completed")
        }
    }
}
