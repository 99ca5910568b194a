/*
 * Holds the LiveData behind the tracking-consent screen: switch states for crash tracking, usage
 * tracking, user id and logs, plus visibility for the crash, logs and user-id groups. On creation
 * it derives all of them from the SettingAction's current consent state and module presence. Each
 * update method sets one switch and then calls saveState, which folds the three tracking switches
 * back into one AppticsTrackingState, writes it through SettingAction and refreshes the logs and
 * user-id controls. The remote logger switch is written straight through without saveState.
 */
package com.zoho.apptics.ui

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.common.AppticsTrackingState.*
import com.zoho.apptics.core.AnonymityTypeConsts

internal class SettingViewModel(private val settingAction: SettingAction) : ViewModel() {

    val crashTrackingSwitchState = MutableLiveData<Boolean>()
    val usageTrackingSwitchState = MutableLiveData<Boolean>()
    val userIdSwitchState = MutableLiveData<Boolean>()
    val logsSwitchState = MutableLiveData<Boolean>()
    val crashUIGroupVisibility = MutableLiveData<Int>()
    val logsUIGroupVisibility = MutableLiveData<Int>()
    val userUIGroupVisibility = MutableLiveData<Int>()

    /**
     * Order matters: the crash switch is first set from module presence, then overwritten by
     * setConsentState for every state except UNKNOWN, so under UNKNOWN it stays true when the
     * crash module exists. getUserIdState then overwrites any user-id switch value set by
     * setUpUserIdSwitch.
     */
    init {
        crashTrackingSwitchState.value = settingAction.checkCrashModuleIsPresent()
        setConsentState(settingAction.consentState)
        crashUIGroupVisibility.value = getCrashVisibilityState()
        userIdSwitchState.value = getUserIdState()
        setUpLogsControl()
    }

    /**
     * Maps consent to the user-id switch: true only for the three WITH_PII states, false for all
     * others, including NO_TRACKING and UNKNOWN.
     */
    private fun getUserIdState(): Boolean {
        return when (settingAction.consentState) {
            ONLY_USAGE_TRACKING_WITHOUT_PII -> {
                false
            }
            ONLY_USAGE_TRACKING_WITH_PII -> {
                true
            }
            USAGE_AND_CRASH_TRACKING_WITHOUT_PII -> {
                false
            }
            USAGE_AND_CRASH_TRACKING_WITH_PII -> {
                true
            }
            ONLY_CRASH_TRACKING_WITHOUT_PII -> {
                false
            }
            ONLY_CRASH_TRACKING_WITH_PII -> {
                true
            }
            NO_TRACKING -> {
                false
            }
            UNKNOWN -> {
                false
            }
        }
    }

    // UNKNOWN leaves the user-id group visibility unset and the usage switch off, as the layout
    // shows it, so saveState can read it.
    private fun setConsentState(consentState: AppticsTrackingState) {
        return when (consentState) {
            ONLY_USAGE_TRACKING_WITHOUT_PII -> {
                crashTrackingSwitchState.value = false
                usageTrackingSwitchState.value = true
                setUpUserIdSwitch(false)
            }
            ONLY_USAGE_TRACKING_WITH_PII -> {
                crashTrackingSwitchState.value = false
                usageTrackingSwitchState.value = true
                setUpUserIdSwitch(true)
            }
            USAGE_AND_CRASH_TRACKING_WITHOUT_PII -> {
                crashTrackingSwitchState.value = true
                usageTrackingSwitchState.value = true
                setUpUserIdSwitch(false)
            }
            USAGE_AND_CRASH_TRACKING_WITH_PII -> {
                crashTrackingSwitchState.value = true
                usageTrackingSwitchState.value = true
                setUpUserIdSwitch(true)
            }
            ONLY_CRASH_TRACKING_WITHOUT_PII -> {
                crashTrackingSwitchState.value = true
                usageTrackingSwitchState.value = false
                setUpUserIdSwitch(false)
            }
            ONLY_CRASH_TRACKING_WITH_PII -> {
                crashTrackingSwitchState.value = true
                usageTrackingSwitchState.value = false
                setUpUserIdSwitch(true)
            }
            NO_TRACKING -> {
                crashTrackingSwitchState.value = false
                usageTrackingSwitchState.value = false
                userUIGroupVisibility.value = View.GONE
            }

            else -> {
                usageTrackingSwitchState.value = false
            }
        }
    }

    fun setRemoteLoggerEnabled(state: Boolean) {
        settingAction.setRemoteLoggerEnabled(state)
    }

    fun updateUserIdSwitchState(state: Boolean) {
        userIdSwitchState.value = state
        saveState()
    }

    /**
     * Like the other two update methods, this saves at once, so each toggle writes a new consent
     * state.
     */
    fun updateTrackingState(state: Boolean) {
        usageTrackingSwitchState.value = state
        saveState()
    }

    fun updateCrashTrackingSwitchState(state: Boolean) {
        crashTrackingSwitchState.value = state
        saveState()
    }

    /**
     * With anonymityType NONE the user-id group is hidden and the switch is left as it was;
     * otherwise the group shows and the switch takes withPII.
     */
    private fun setUpUserIdSwitch(withPII: Boolean) {
        if (settingAction.anonymityType == AnonymityTypeConsts.NONE) {
            userUIGroupVisibility.value = View.GONE
        } else {
            userUIGroupVisibility.value = View.VISIBLE
            userIdSwitchState.value = withPII
        }
    }

    private fun getCrashVisibilityState(): Int {
        return if (settingAction.checkCrashModuleIsPresent()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Runs at start and after each save; logsSwitchState is set only when the logger module is
     * present, so otherwise it may stay null.
     */
    private fun setUpLogsControl() {
        if (settingAction.checkLoggerIsPresent()) {
            logsUIGroupVisibility.value = View.VISIBLE
            logsSwitchState.value = settingAction.remoteLoggerState
        } else {
            logsUIGroupVisibility.value = View.GONE
        }
    }

    /**
     * Builds the state from the three switches, for example crash on, usage off and user id on
     * gives ONLY_CRASH_TRACKING_WITH_PII; with crash and usage both off the user-id switch is
     * ignored and the result is NO_TRACKING. Each !! requires that switch to already hold a value.
     */
    private fun saveState() {
        val state = if (crashTrackingSwitchState.value!!) {
            if (usageTrackingSwitchState.value!!) {
                if (userIdSwitchState.value!!) {
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII
                } else {
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
                }
            } else {
                if (userIdSwitchState.value!!) {
                    AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII
                } else {
                    AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII
                }
            }

        } else {
            if (usageTrackingSwitchState.value!!) {
                if (userIdSwitchState.value!!) {
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII
                } else {
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII
                }
            } else {
                AppticsTrackingState.NO_TRACKING
            }
        }
        // Persists through SettingAction; the logs group is checked again each time because module
        // presence and logger state are read live.
        settingAction.setTrackingStatus(state)
        setUpLogsControl()
        // Shows the user-id group for any state other than NO_TRACKING, unless anonymityType is 0,
        // as when the screen opens.
        if (state == AppticsTrackingState.NO_TRACKING || settingAction.anonymityType == AnonymityTypeConsts.NONE) {
            userUIGroupVisibility.value = View.GONE
        } else {
            userUIGroupVisibility.value = View.VISIBLE
        }
    }

}
