/*
 * Base class for feature modules that share one process-wide core: each subclass names itself,
 * supplies optional lifecycle listeners and onInit, and reaches managers held in AppticsCoreGraph
 * through lazy or computed properties. initModule runs shared setup (device, user, crash handler,
 * lifecycle dispatcher, tracking defaults) once per process and then the subclass's onInit. The
 * companion object holds state shared by every module: listener lists, session timing, device
 * readings recomputed on each access, and tracking flags stored in core preferences. Equality and
 * hashing use moduleName alone, so a set of modules holds at most one per name.
 */
package com.zoho.apptics.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl
import com.zoho.apptics.core.device.DeviceOrientations
import com.zoho.apptics.core.device.DeviceType
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.ANRManager
import com.zoho.apptics.core.exceptions.AppticsCrashCallback
import com.zoho.apptics.core.exceptions.ExceptionManager
import com.zoho.apptics.core.feedback.IZAFeedbackManager
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener
import com.zoho.apptics.core.quartz.ScreenRecordingEventBus
import com.zoho.apptics.core.remotelogging.RemoteLogsManager
import com.zoho.apptics.pns.ZANotificationIdReceiver

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.sync.Mutex

import org.json.JSONObject

abstract class AppticsModule {

    /**
     * Drives equality, hashing, registry lookup by getModuleId and the name of this module's
     * preference file.
     */
    abstract val moduleName:Modules

    /**
     * Called at the end of every initModule call, after the shared setup, even when that setup was
     * skipped.
     */
    abstract fun onInit()

    /**
     * Cache for preference; null until preference is first read.
     */
    private var modulePreferences: SharedPreferences? = null
    abstract val moduleAppLifeCycle:AppLifeCycleListener?

    abstract val moduleActivityLifeCycle:ActivityLifeCycleListener?

    abstract val moduleFragmentLifeCycle: FragmentLifeCycleListener?


    internal val engagementManager: EngagementManager by lazy { AppticsCoreGraph.appticsEngagementManager }
    /**
     * Resolved from AppticsCoreGraph on first access and kept afterwards, so the graph must be
     * populated before any of these lazy managers is touched.
     */
    internal val anrManager: ANRManager by lazy { AppticsCoreGraph.appticsANRManager }
    protected val exceptionManager:ExceptionManager by lazy { AppticsCoreGraph.appticsExceptionManager }
    protected val feedbackManager: IZAFeedbackManager by lazy { AppticsCoreGraph.appticsFeedbackManager }
    protected val notificationIdReceiver:ZANotificationIdReceiver by lazy { AppticsCoreGraph.appticsPushManager }
    val remoteLogsManager: RemoteLogsManager by lazy { AppticsCoreGraph.remoteLogsManager }


    /**
     * Read from AppticsCoreGraph on each access rather than stored, so setContext before graph
     * initialization is reflected here.
     */
    val context:Context get() = AppticsCoreGraph.appContext
    /**
     * Null when the lifecycle dispatcher holds no current activity or its reference's get returns
     * null, so callers must handle null.
     */
    protected val currentActivity: Activity?
        get() = AppticsCoreGraph.appticsLifeCycleDispatcher.currentActivity?.get()


    protected val ratingsModuleConfiguration: SharedFlow<JSONObject?>
        get() = AppticsCoreGraph.appticsModuleUpdates.rateUsResponse
    /**
     * Suspends while the module updates component fetches; the result may be null.
     */
    protected suspend fun getColdUpdatesForModule(module: Modules):JSONObject? = AppticsCoreGraph.appticsModuleUpdates.fetchUpdatesForModule(module)
    protected val appUpdateModuleConfiguration:LiveData<JSONObject?> get() = AppticsCoreGraph.appticsModuleUpdates.appUpdatesResponse
    protected val crossPromoModuleConfiguration:LiveData<JSONObject?> get() = AppticsCoreGraph.appticsModuleUpdates.crossPromoResponse
    protected val rcModuleConfiguration:LiveData<JSONObject?> get() = AppticsCoreGraph.appticsModuleUpdates.remoteConfigResponse

    internal val screenRecordingEventBus: ScreenRecordingEventBus get() = AppticsCoreGraph.screenRecordingEventBus

     protected fun addCrashObserver(callBack: AppticsCrashCallback){
        AppticsCoreGraph.appticsUncaughtExceptionHandler.addCrashListener(callBack)
     }
    /**
     * True only when a session is active and the dispatcher is not in its grace period; an active
     * session still in grace reports false.
     */
    protected fun isAppInForeground(): Boolean {
        return with(AppticsCoreGraph.appticsLifeCycleDispatcher){
            isSessionActive && !isInGrace
        }

    }
    /**
     * Writes the companion flag, so the value is seen by every module, not just this one.
     */
    protected fun setQuartzStatus(status:Boolean){
        isQuartzEnabled = status
    }
    protected fun removeCrashObserver(callBack: AppticsCrashCallback){
        AppticsCoreGraph.appticsUncaughtExceptionHandler.removeCrashListener(callBack)
    }

     /**
      * Opens the file named by moduleName.prefFileName on first use and caches it in
      * modulePreferences for later reads.
      */
     val preference:SharedPreferences get() =modulePreferences ?: context.getSharedPref(moduleName.prefFileName).also { modulePreferences = it }

    internal fun initModule(currentActivity: Activity? = null) {
        // getAndSet(true) is process-wide, so only the first caller across all module instances
        // runs the shared setup; later calls go straight to onInit and their currentActivity
        // argument is not passed on.
        if (!isInitialized.getAndSet(true)) {
            with(AppticsCoreGraph) {
                appticsDeviceManager.init()
                appticsUserManager.init()
                appticsUncaughtExceptionHandler.addCrashListener(crashListener)
                appticsLifeCycleDispatcher.init(currentActivity)

                // Both defaults are read before the tracking state below, which depends on them.
                defaultTrackingStatus = context.getDefaultTrackingState()
                anonymityType = context.getAnonymityType()

                // Derive the initial tracking state from the configured defaults
                appticsDeviceTrackingState.apply {
                    // Only an unset (NONE) state is derived here, so a state already chosen is
                    // kept. Example: default ENABLED with anonymity NONE gives
                    // ALL_TRACKING_WITH_PII, ENABLED with any other anonymity gives
                    // ALL_TRACKING_WITHOUT_PII, any other default gives DO_NOT_TRACK.
                    if(currentTrackingState == AppticsDeviceTrackingStateImpl.NONE){
                        currentTrackingState = (
                            if (defaultTrackingStatus == DefaultTrackingConsts.ENABLED) {
                                if (anonymityType == AnonymityTypeConsts.NONE) {
                                    AppticsDeviceTrackingStateImpl.ALL_TRACKING_WITH_PII
                                } else {
                                    AppticsDeviceTrackingStateImpl.ALL_TRACKING_WITHOUT_PII
                                }
                            } else {
                                AppticsDeviceTrackingStateImpl.DO_NOT_TRACK
                            }
                        )
                    }
                }
            }
        }
        // Runs on every call, so subclass onInit must tolerate being invoked more than once.
        onInit()
    }




    internal companion object {
        /**
         * Two seconds; isValidSession requires at least this much time since the session start.
         */
        private const val VALID_SESSION_TIME_IN_MILLIS = 2 * 1000L
        /**
         * A set keyed by moduleName through equals and hashCode, so registering a second instance
         * with the same name is ignored.
         */
        internal val modulesRegistry = mutableSetOf<AppticsModule>()
        private val isInitialized: AtomicBoolean = AtomicBoolean(false)
        private val initMutex: Mutex = Mutex()
        private val lock = Object()

        /**
         * Shared listener lists; the add functions below skip entries already present.
         */
        internal val appLifecycleListeners: ArrayList<AppLifeCycleListener> = arrayListOf()
        internal val activityLifecycleListeners:ArrayList<ActivityLifeCycleListener> = arrayListOf()
        internal val fragmentLifeCycleListener:ArrayList<FragmentLifeCycleListener> = arrayListOf()

        /**
         * Returns the moduleId of the registered module with that name, or null when none is
         * registered; a registered REMOTE_CONFIG yields 2, a registered ANALYTICS yields -1.
         */
        fun getModuleId(module: Modules): Int? = modulesRegistry.find {
            it.moduleName == module
        }?.moduleName?.moduleId

        /**
         * Zero means no session has started; isValidSession treats it as invalid.
         */
        var sessionStartTime: Long = 0L
            internal set
        var lastPauseTimestamp: Long = 0L
            internal set
        private var isValidSession: Boolean = false
        /**
         * Example: start at 10,000 ms and now 11,500 ms gives 1,500 ms elapsed, below 2,000, so
         * false; at 12,000 ms it becomes true.
         */
        fun isValidSession(): Boolean {
            if (sessionStartTime == 0L) return false
            return (System.currentTimeMillis() - sessionStartTime) >= VALID_SESSION_TIME_IN_MILLIS
        }
        /**
         * Recomputed from the application context on each read, as are the device readings below.
         */
        val isConnected: Boolean
            get() = AppticsCoreGraph.appContext.isConnected()
        var isQuartzEnabled: Boolean = false
            private set

        val totalRAM: String
            get() = AppticsCoreGraph.appContext.getTotalRAM()

        val edgeStatus: String
            get() = AppticsCoreGraph.appContext.getEdgeStatus()

        val orientation: DeviceOrientations
            get() = AppticsCoreGraph.appContext.getOrientation()

        val serviceProvider: String
            get() = AppticsCoreGraph.appContext.getServiceProvider()

        /**
         * Persisted in core preferences and true when never set; apply writes asynchronously,
         * while reads see the new value at once.
         */
        var errorTrackingStatus: Boolean
            get() = AppticsCoreGraph.corePreference.getBoolean("error_tracking_status", true)
            set(value) {
                AppticsCoreGraph.corePreference.edit().putBoolean("error_tracking_status", value).apply()
            }

         var engagementTrackingStatus: Boolean
            get() = AppticsCoreGraph.corePreference.getBoolean("engagement_tracking_status", true)
            set(value) {
                AppticsCoreGraph.corePreference.edit().putBoolean("engagement_tracking_status", value).apply()
            }

         /**
          * False until explicitly stored.
          */
         var isCurrentVersionArchived: Boolean
            get() = AppticsCoreGraph.corePreference.getBoolean("is_version_archived", false)
            set(value) {
                AppticsCoreGraph.corePreference.edit().putBoolean("is_version_archived", value).apply()
            }


        val networkStatus: Int
            get() = AppticsCoreGraph.appContext.getNetworkStatus()

        val appVersionName: String
            get() = AppticsCoreGraph.appContext.getAppVersionName()

        val deviceType: DeviceType
            get() = AppticsCoreGraph.appContext.getDeviceType()

        val currentOsVersion: String
            get() = getOsVersion()


         val ROM: String
            get() = getTotalROM()

        val countryName: String
            get() = AppticsCoreGraph.appContext.getCountryName()

        val showLogState: Boolean
            get() = getShowLog()

        val batteryLevel: Int
            get() = AppticsCoreGraph.appContext.getBatteryLevel()

        var singleAppRecordingState: Boolean = true
            internal set

        var batteryLevelIn = 0
            internal set

        /**
         * Stays -1 until the first initModule reads the configured default.
         */
        var defaultTrackingStatus = -1
            private set

        var anonymityType = -1
            private set

        /**
         * Assigning null leaves the stored time zone unchanged, so it cannot be cleared through
         * this setter.
         */
        var timeZoneString: String?
            get() = AppticsCoreGraph.corePreference.getString("timezone_pref", null)
            set(value) {
                value?.let {
                    AppticsCoreGraph.corePreference.edit().putString("timezone_pref", value).apply()
                }
            }

        var locale: Locale? = null
            internal set
        var themeRes = 0
            internal set
        var popupThemeRes = 0
            internal set
        var dynamicTheming: Boolean = false
            internal set
        var statusBarAppearance: Boolean = false
            internal set
        var localDataEncryption: Boolean = false
        var isDebugViewEnabled: Boolean = false
            internal set

        var isLiveTrackingEnabled: Boolean = true
            internal set

        /**
         * The contains check makes repeated registration of the same listener a no-op.
         */
        internal fun addAppLifecyleListener(listener: AppLifeCycleListener) {
            if (!appLifecycleListeners.contains(listener)) {
                appLifecycleListeners.add(listener)
            }
        }

        internal fun addActivityLifecycleListener(listener: ActivityLifeCycleListener) {
            if (!activityLifecycleListeners.contains(listener)) {
                activityLifecycleListeners.add(listener)
            }
        }

        internal fun addFragmentLifeCycleListener(listener: FragmentLifeCycleListener) {
            if (!fragmentLifeCycleListener.contains(listener)) {
                fragmentLifeCycleListener.add(listener)
            }
        }

        /**
         * Enqueues one StatsSyncWorker under a unique name with REPLACE, so each call cancels any
         * pending request and restarts the 5-minute initial delay. The work waits for a connected
         * network and a battery that is not low, and retries back off exponentially starting at 60
         * minutes. An IllegalStateException, such as WorkManager not being available, is logged
         * instead of thrown.
         */
        internal fun scheduleWork() {
            try {
                val constraints: Constraints =
                    Constraints.Builder().setRequiresBatteryNotLow(true).setRequiredNetworkType(
                        NetworkType.CONNECTED).build()
                val statsSyncWorker: OneTimeWorkRequest =
                    OneTimeWorkRequestBuilder<StatsSyncWorker>().setConstraints(constraints).setInitialDelay(5,
                        TimeUnit.MINUTES)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL,
                            60, TimeUnit.MINUTES).addTag(
                            "AppticsStatsSync").build()
                WorkManager.getInstance(AppticsCoreGraph.appContext).enqueueUniqueWork(
                    "AppticsStatsSync",
                    ExistingWorkPolicy.REPLACE, statsSyncWorker)
            } catch (ex: IllegalStateException) {
                DebugLogger.error("AppticsModule", ex)
            }
        }

        /**
         * Only takes effect before AppticsCoreGraph is initialized; later calls leave the existing
         * context in place.
         */
        fun setContext(context: Context) {
            if(!AppticsCoreGraph.isInitialized){
                AppticsCoreGraph.appContext = context
            }
        }
    }


    /**
     * moduleId is what getModuleId reports, key is an identifier string and prefFileName names the
     * file opened by preference.
     */
    enum class Modules(val moduleId:Int,val key:String,val prefFileName:String){
        ANALYTICS(-1,"","analytics_settings"),
        CRASH_TRACKER(-1,"","apptics_crash_settings"),
        IN_APP_FEEDBACK(-1,"","feedback_settings"),
        QUARTZ(-1,"",""),
        IN_APP_UPDATE(3,"appupdate","appticsAppUpdateFileName"),
        IN_APP_RATING(1,"rateus","inAppRatingsSettings"),
        REMOTE_CONFIG(2,"remoteconfig","rc_settings"),
        CROSS_PROMOTION(7, "crosspromo", ""),
        LOGGER(-1,"",""),
        PUSH_NOTIFICATION(-1,"","")
    }

    /**
     * Two modules are equal when their moduleName matches; null or a non-module is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other != null) return other is AppticsModule && other.moduleName == moduleName
        return false
    }

    /**
     * Consistent with equals, so modules with the same name collide in modulesRegistry.
     */
    override fun hashCode(): Int {
        return moduleName.hashCode()
    }
}
