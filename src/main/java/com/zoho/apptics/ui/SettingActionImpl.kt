/*
 * Implements SettingAction by handing each read and write to shared singletons: AppticsModule for
 * anonymity type and module ids, AppticsCoreGraph for usage tracking and the remote logs manager,
 * and AppticsSettings for consent status. It keeps no state of its own, so each getter reflects
 * the current global value.
 */
package com.zoho.apptics.ui

import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph

internal class SettingActionImpl : SettingAction {

    override val anonymityType: Int
        get() = AppticsModule.anonymityType

    override fun getIsUsageTrackingEnabled(): Boolean {
        return AppticsCoreGraph.appticsDeviceTrackingState.isUsageTrackingEnabled
    }

    override val remoteLoggerState: Boolean
        get() = AppticsCoreGraph.remoteLogsManager.isEnabled()

    override val consentState: AppticsTrackingState
        get() = AppticsSettings.getTrackingStatus()

    override fun checkLoggerIsPresent(): Boolean {
        // A module counts as present when AppticsModule returns any non-null id for it.
        return AppticsModule.getModuleId(AppticsModule.Modules.LOGGER) != null
    }

    override fun checkCrashModuleIsPresent(): Boolean {
        return AppticsModule.getModuleId(AppticsModule.Modules.CRASH_TRACKER) != null
    }

    override fun setTrackingStatus(trackingState: AppticsTrackingState) {
        AppticsSettings.setTrackingStatus(trackingState)
    }

    override fun setRemoteLoggerEnabled(state: Boolean) {
        AppticsCoreGraph.remoteLogsManager.setEnabled(state)
    }

}
