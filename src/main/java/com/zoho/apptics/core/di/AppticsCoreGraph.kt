/*
 * Holds the SDK's shared dependencies as one process-wide object: each is built on first access
 * through Kotlin's synchronized lazy delegates, either by a factory function or by a constructor
 * fed from other properties of this object. Reading one property therefore builds everything it
 * depends on. For example, the first read of appticsAuthProtocol builds the network, JWT, device,
 * user and reset objects it takes. appContext must be assigned before any property whose
 * initializer reads it, directly or through a dependency, is first touched, or the lateinit read
 * throws.
 */
package com.zoho.apptics.core.di

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsDBWrapperImpl
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.CrashListener
import com.zoho.apptics.core.DBKey
import com.zoho.apptics.core.DebugView
import com.zoho.apptics.core.LiveTrack
import com.zoho.apptics.core.ResetApptics
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceManagerImpl
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl
import com.zoho.apptics.core.engage.AppticsEngagementManagerImpl
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.ANRManager
import com.zoho.apptics.core.exceptions.ANRManagerImpl
import com.zoho.apptics.core.exceptions.AppticsUncaughtExceptionHandler
import com.zoho.apptics.core.exceptions.ExceptionManager
import com.zoho.apptics.core.exceptions.ExceptionManagerImpl
import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.feedback.FeedbackManagerImpl
import com.zoho.apptics.core.feedback.IZAFeedbackManager
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.jwt.FreshTokenGenerator
import com.zoho.apptics.core.jwt.TokenRefresher
import com.zoho.apptics.core.lifecycle.LifeCycleDispatcher
import com.zoho.apptics.core.migration.AppticsMigration
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdates
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsAuthProtocolImpl
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.quartz.ScreenRecordingEventBus
import com.zoho.apptics.core.remotelogging.RemoteLogsManager
import com.zoho.apptics.core.sync.SyncManager
import com.zoho.apptics.core.user.AppticsUserManager
import com.zoho.apptics.pns.ZANotificationIdReceiver

/**
 * Suppressed because appContext, a Context, is stored in a field of a static singleton.
 */
@SuppressLint("StaticFieldLeak")
internal object AppticsCoreGraph {

    /**
     * Must be set before any Context-dependent lazy is first read; each of those initializers
     * reads the value once and keeps it, so a later reassignment does not reach instances already
     * built.
     */
    lateinit var appContext: Context

    /**
     * Lets callers check whether appContext has been assigned without triggering the exception
     * that reading an unset lateinit property throws.
     */
    val isInitialized get() = ::appContext.isInitialized

    val featureFlag: FeatureFlags by lazy { FeatureFlagFactory() }

    val appticsMigration: AppticsMigration by lazy { AppticsMigrationFactory() }

    val appticsNetwork: AppticsNetwork by lazy { AppticsNetworkFactory() }

    val dbKey: DBKey by lazy { DBKeyFactory() }

    /**
     * Reads dbKey first, so the key is resolved before the database wrapper is constructed.
     */
    val appticsDB: AppticsDBWrapper by lazy { AppticsDBWrapperImpl(dbKey, appContext) }

    val debugView: DebugView by lazy { DebugViewFactory() }

    val liveTrackImpl: LiveTrack by lazy { LiveTrackImplFactory() }

    val corePreference: SharedPreferences by lazy { CorePreferenceFactory() }

    val resetManager: ResetApptics by lazy { ResetManagerFactory() }

    val jwtManager: AppticsJwtManager by lazy { JwtManagerFactory() }

    /**
     * One shared instance passed to the device, engagement, exception, ANR and feedback managers,
     * so all of them work from the same tracking state.
     */
    val appticsDeviceTrackingState: AppticsDeviceTrackingStateImpl by lazy {
        AppticsDeviceTrackingStateImpl(appContext, corePreference, appticsDB)
    }

    /**
     * The first read also builds the network, database, JWT manager, tracking state, migration and
     * preferences if they do not exist yet.
     */
    val appticsDeviceManager: AppticsDeviceManager by lazy {
        AppticsDeviceManagerImpl(
            appContext,
            appticsNetwork,
            appticsDB,
            jwtManager,
            appticsDeviceTrackingState,
            appticsMigration,
            corePreference
        )
    }

    val appticsPushManager: ZANotificationIdReceiver by lazy { NotificationServiceManagerFactory() }

    val appticsUserManager: AppticsUserManager by lazy { AppticsUserManagerFactory() }

    /**
     * Takes the device and user managers, so its first read also builds them and their own
     * dependencies.
     */
    val appticsAuthProtocol: AppticsAuthProtocol by lazy {
        AppticsAuthProtocolImpl(
            appticsNetwork,
            jwtManager,
            appticsDeviceManager,
            appticsUserManager,
            resetManager
        )
    }

    val appticsEngagementManager: EngagementManager by lazy {
        AppticsEngagementManagerImpl(
            appContext,
            appticsDB,
            appticsAuthProtocol,
            appticsDeviceManager,
            appticsUserManager,
            appticsDeviceTrackingState,
            corePreference
        )
    }

    val appticsExceptionManager: ExceptionManager by lazy {
        ExceptionManagerImpl(
            appContext,
            appticsDB,
            appticsAuthProtocol,
            appticsDeviceManager,
            appticsUserManager,
            appticsDeviceTrackingState,
            corePreference
        )
    }

    /**
     * Gets the same dependencies as the exception manager except corePreference, which is not
     * passed here.
     */
    val appticsANRManager: ANRManager by lazy {
        ANRManagerImpl(
            appContext,
            appticsDB,
            appticsAuthProtocol,
            appticsDeviceManager,
            appticsUserManager,
            appticsDeviceTrackingState
        )
    }

    val appticsFeedbackManager: IZAFeedbackManager by lazy {
        FeedbackManagerImpl(
            appContext,
            appticsDB,
            appticsDeviceManager,
            appticsDeviceTrackingState,
            appticsUserManager,
            appticsAuthProtocol
        )
    }

    val remoteLogsManager: RemoteLogsManager by lazy { RemoteLogsManagerFactory() }

    /**
     * Unlike the other dependencies, this is created eagerly when the object itself is first
     * initialized.
     */
    val screenRecordingEventBus = ScreenRecordingEventBus()

    val appticsModuleUpdates: AppticsModuleUpdates by lazy { AppticsModuleUpdatesFactory() }

    val syncManager: SyncManager by lazy { SyncManagerFactory() }

    /**
     * The initializer runs only once, so the live tracker is added as an app lifecycle listener
     * only on the first read of this property. apply returns the dispatcher itself, which becomes
     * the stored value.
     */
    val appticsLifeCycleDispatcher: LifeCycleDispatcher by lazy {
        val lifeCycleDispatcher = LifeCycleDispatcher(
            appContext,
            appticsEngagementManager,
            appticsModuleUpdates,
            syncManager,
            debugView
        )
        // Live tracking listens to app lifecycle once the dispatcher exists
        lifeCycleDispatcher.apply {
            AppticsModule.addAppLifecyleListener(liveTrackImpl)
        }
    }

    val tokenGenerator: FreshTokenGenerator by lazy { TokenGeneratorFactory() }

    val tokenRefresher: TokenRefresher by lazy { TokenRefresherFactory() }

    /**
     * Captured once, when this object is first initialized, so it holds whatever default handler
     * was set at that moment; a handler installed afterwards does not change it.
     */
    internal val systemExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    val appticsUncaughtExceptionHandler: AppticsUncaughtExceptionHandler by lazy { AppticsUncaughtExceptionHandlerFactory() }

    val crashListener: CrashListener by lazy { CrashListenerFactory() }

}
