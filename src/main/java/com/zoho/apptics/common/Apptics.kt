/*
 * Sets up the Apptics SDK as one global object. init stores the application context and restores
 * the saved data center or picks a default one. It then loads each optional feature module by
 * reflection, registers its lifecycle listeners and initializes it. The public switches are plain
 * global fields that init and flush read at call time, so they must be set before those calls.
 * setDC, flush and persistInMemData run their work in IO coroutines and return at once, and setDC
 * does nothing until AppticsCoreGraph reports that it is initialized.
 */
package com.zoho.apptics.common

import android.app.Activity
import android.app.Application
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsModule.Modules
import com.zoho.apptics.core.DCChangeListener
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.LiveTrackImpl
import com.zoho.apptics.core.dc.AppticsDCSwitcher
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.initDefaultDCFromRegistry
import com.zoho.apptics.core.isUserDCConfigured
import com.zoho.apptics.core.swapDataProcessorForDC
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Apptics {

    @JvmStatic
    var retainUserPreferenceOnReset = false
    /**
     * Read only by init: when true, init compares the stored "base_dc" with the current base URL
     * to decide whether modules start through the reset path.
     */
    @JvmStatic
    var resetOnDCSwitch = false
    /**
     * When true, flush does nothing until corePreference reports a configured user DC.
     */
    @JvmStatic
    var syncOnlyToUserDC: Boolean = false
    @JvmStatic
    var debugDeviceName: String? = null

    /**
     * Session resume window in milliseconds.
     *
     * Value: 10000 ms (10 seconds) by default
     */
    @JvmStatic
    var sessionResumeWindowMs: Long = 10000L

    /**
     * Both public overloads lead to the private init; only the Activity form passes an activity on
     * to each module's initModule.
     */
    fun init(application: Application) {
        init(application, null)
    }

    fun init(activity: Activity) {
        init(activity.application, activity)
    }

    /**
     * The IO coroutine is started and not awaited, so the caller gets no signal when processing
     * finishes.
     */
    fun persistInMemData() {
        CoroutineScope(Dispatchers.IO).launch {
            AppticsCoreGraph.appticsEngagementManager.processInMemEngagements()
        }
    }

    fun disableLiveTracking(){
        AppticsModule.isLiveTrackingEnabled = false
    }

    /**
     * Writes the interval's duration into a global on LiveTrackImpl, so the value is shared by the
     * whole process.
     */
    fun setLiveTrackingInterval(syncInterval: SyncInterval){
        LiveTrackImpl.SYNC_INTERVAL = syncInterval.duration
    }

    /**
     * Sets the data center where Apptics server resides for data synchronization.
     *
     * Calls made before [init] are ignored and the listener is notified of the failure.
     *
     * @param dc DCType to switch to
     * @param listener notified on the main thread whether the switch succeeded
     */
    @JvmStatic
    @JvmOverloads
    fun setDC(dc: DCType, listener: DCChangeListener? = null) {
        // On this early exit the failure callback is still posted to Main, so the listener hears
        // back on the main thread on every path.
        if (!AppticsCoreGraph.isInitialized) {
            DebugLogger.error("Apptics - setDC called before init(). Ignoring.")
            if (listener != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    listener.onDCChangeFailed(dc.dc, "Apptics not initialized")
                }
            }
            return
        }
        val dcName = dc.dc
        DebugLogger.debug("Apptics - setDC called with DCType: $dcName")

        // Both outcomes are handed back on Main; if no listener is given, the result is dropped.
        CoroutineScope(Dispatchers.IO).launch {
            val success = AppticsDCSwitcher.performDCSwitch(dcName)

            if (success) {
                withContext(Dispatchers.Main) {
                    listener?.onDCChanged(dcName)
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener?.onDCChangeFailed(
                        dcName,
                        "Failed to switch to DC: $dcName"
                    )
                }
            }
        }
    }

    /**
     * Syncs pending engagement data and remote logs.
     */
    fun flush() {
        // For example, with syncOnlyToUserDC true and no user DC, it returns before any coroutine
        // starts and nothing is synced.
        if (syncOnlyToUserDC && !AppticsCoreGraph.corePreference.isUserDCConfigured()) {
            DebugLogger.debug("Apptics - flush: Blocked - syncOnlyToUserDC enabled but no user DC configured.")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // coroutineScope runs the engagement flush and the log sync at the same time and ends
            // only when both finish; if one child fails, the other is cancelled.
            coroutineScope {
                launch { AppticsCoreGraph.appticsEngagementManager.flush() }
                launch { AppticsCoreGraph.remoteLogsManager.syncLogs() }
            }
        }
    }

    private fun init(application: Application, activity: Activity?) {
        // The context is set first because later steps read it through AppticsCoreGraph, for
        // example getBaseUrl in the reset check.
        AppticsCoreGraph.appContext = application

        val corePreference = AppticsCoreGraph.corePreference
        val savedDcName = corePreference.getString("dc_name", null)

        // A non-empty saved "dc_name" is used; a null or empty value falls back to the registry
        // default.
        if (!savedDcName.isNullOrEmpty()) {
            swapDataProcessorForDC(savedDcName)
        } else {
            initDefaultDCFromRegistry()
        }

        // Every Modules value is tried. A class that is not in the app fails inside
        // registerModuleWithName and is only logged, so only modules whose class loads reach the
        // registry.
        Modules.values().forEach {

            when (it) {
                Modules.ANALYTICS -> registerModuleWithName("com.zoho.apptics.analytics.AnalyticsModuleImpl")
                Modules.CRASH_TRACKER -> registerModuleWithName("com.zoho.apptics.crash.AppticsCrashTracker")
                Modules.QUARTZ -> registerModuleWithName("com.zoho.apptics.feedback.screenRecord.QuartzModuleImpl")
                Modules.IN_APP_FEEDBACK -> registerModuleWithName("com.zoho.apptics.feedback.AppticsFeedbackModuleImpl")
                Modules.IN_APP_UPDATE -> registerModuleWithName("com.zoho.apptics.appupdates.AppUpdateModuleImpl")
                Modules.IN_APP_RATING -> registerModuleWithName("com.zoho.apptics.rateus.AppticsInAppRatings")
                Modules.REMOTE_CONFIG -> registerModuleWithName("com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl")
                Modules.CROSS_PROMOTION -> registerModuleWithName("com.zoho.apptics.crosspromotion.AppticsCrossPromotion")
                Modules.LOGGER -> registerModuleWithName("com.zoho.apptics.logger.AppticsLoggerModuleImpl")
                Modules.PUSH_NOTIFICATION -> registerModuleWithName("com.zoho.apptics.pns.AppticsPushNotification")
                else -> {}
            }
        }

        // Modules are initialized directly only when the stored base DC matches the current one.
        val isDCResetOnInit = if (resetOnDCSwitch) {
            // For example, with resetOnDCSwitch true: a null "base_dc" (nothing stored) means
            // reset, a stored value equal to the current base URL means no reset, and any other
            // value means reset.
            val previousDC = corePreference.getString("base_dc", null)
            !(previousDC != null && previousDC == AppticsCoreGraph.appContext.getBaseUrl())
        } else {
            false
        }

        if (isDCResetOnInit) {
            // When a reset is due, module init is posted to the main thread instead of running
            // inline, so init() returns before any module is initialized; initModules resets the
            // stored data first.
            CoroutineScope(Dispatchers.Main).launch {
                initModules(activity)
            }
        } else {
            // Modules start on the caller's thread in the order they were registered, which is the
            // order of the Modules values.
            AppticsModule.modulesRegistry.forEach {
                it.initModule(activity)
            }
        }

    }

    private fun registerModuleWithName(moduleClassName: String, isObjectType: Boolean = true) {
        try {
            // Reads the static INSTANCE field of the named class. A missing class, a missing field
            // or a failed cast is caught below.
            val module =  Class.forName(moduleClassName).getDeclaredField("INSTANCE").get(null) as AppticsModule
            module.moduleAppLifeCycle?.run { AppticsModule.addAppLifecyleListener(this) }
            module.moduleActivityLifeCycle?.run { AppticsModule.addActivityLifecycleListener(this) }
            module.moduleFragmentLifeCycle?.run{ AppticsModule.addFragmentLifeCycleListener(this) }
            // A module is added to the registry only after its listeners are registered; if any
            // step above throws, the module gets neither.
            AppticsModule.modulesRegistry.add(module)
        } catch (e: Exception) {
            DebugLogger.error("Apptics", e)
        }
    }
}
