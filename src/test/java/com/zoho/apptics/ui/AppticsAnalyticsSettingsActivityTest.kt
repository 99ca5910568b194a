/*
 * Tests the consent settings screen as a host app opens it. PresentModule adds a module of any
 * kind to AppticsModule.modulesRegistry, which the screen reads to decide which rows to show.
 * openSettings starts the activity by class name through the manifest and idles the main looper so
 * the screen has loaded the stored state. The first test checks that the switches mirror the
 * stored tracking state, that each click stores a new deviceTrackingStatus and sets
 * isTrackingStatusDirty, and that the back action finishes the screen; the second checks the logs
 * row and its switch.
 */
package com.zoho.apptics.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import com.example.host.ExampleApplication
import com.example.host.MainActivity
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.R
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A module of the given kind, registered as Apptics.init registers one found on the classpath. */
internal class PresentModule(override val moduleName: Modules) : AppticsModule() {
    /**
     * Null listeners and an empty onInit: the module does nothing beyond being present in the
     * registry.
     */
    override val moduleAppLifeCycle: AppLifeCycleListener? = null
    override val moduleActivityLifeCycle: ActivityLifeCycleListener? = null
    override val moduleFragmentLifeCycle: FragmentLifeCycleListener? = null
    override fun onInit() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsAnalyticsSettingsActivityTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val prefs get() = AppticsCoreGraph.corePreference

    /** Starts the screen the way a host does: an Intent naming the class, resolved through the manifest. */
    @Suppress("UNCHECKED_CAST")
    private fun openSettings(): Activity {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Under Robolectric startActivity only records the Intent; nextStartedActivity reads it
        // back.
        host.startActivity(Intent().setClassName(host, "com.zoho.apptics.ui.AppticsAnalyticsSettingsActivity"))
        val intent = shadowOf(host).nextStartedActivity
        // resolveActivity gives null when no manifest entry matches the class name, which the
        // assert reports.
        val info = host.packageManager.resolveActivity(intent, 0)
        assertNotNull("activity not declared in the manifest", info)
        val clazz = Class.forName(info!!.activityInfo.name) as Class<Activity>
        // Idling runs the main-thread work posted during setup before any view is checked.
        return Robolectric.buildActivity(clazz, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun Activity.switch(id: Int) = findViewById<CompoundButton>(id)

    @Test
    fun showsStoredConsentSavesTogglesAndGoesBack() {
        AppticsModule.modulesRegistry.add(PresentModule(AppticsModule.Modules.CRASH_TRACKER))
        AppticsSettings.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII)
        // Cleared after setTrackingStatus so the check below shows that opening the screen writes
        // nothing.
        prefs.edit().putBoolean("isTrackingStatusDirty", false).commit()

        val screen = openSettings()
        assertTrue(screen.switch(R.id.share_crash_switch).isChecked)
        assertEquals(View.VISIBLE, screen.switch(R.id.share_crash_switch).visibility)
        assertTrue(screen.switch(R.id.share_stats_switch).isChecked)
        assertTrue(screen.switch(R.id.share_email_switch).isChecked)
        // Opening the screen stores nothing.
        assertFalse(prefs.getBoolean("isTrackingStatusDirty", false))

        screen.switch(R.id.share_crash_switch).performClick()
        // From USAGE_AND_CRASH_TRACKING_WITH_PII, turning crash off keeps usage with PII:
        // ONLY_USAGE_TRACKING_WITH_PII.
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII.value, prefs.getInt("deviceTrackingStatus", 0))
        assertTrue(prefs.getBoolean("isTrackingStatusDirty", false))
        // Anonymity type 0: the user-id row stays hidden, as when the screen opened.
        assertEquals(View.GONE, screen.switch(R.id.share_email_switch).visibility)

        screen.switch(R.id.share_stats_switch).performClick()
        // Turning usage off too, with crash already off, gives NO_TRACKING.
        assertEquals(AppticsTrackingState.NO_TRACKING.value, prefs.getInt("deviceTrackingStatus", 0))
        assertEquals(View.GONE, screen.switch(R.id.share_email_switch).visibility)
        // With no tracking the user-id title is hidden as well as its switch.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.share_email_title).visibility)

        screen.findViewById<View>(R.id.toolbar_back_action).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun logsRowOnlyWithLoggerModuleAndItsSwitchTogglesRemoteLogging() {
        // Remote logging counts only while usage is tracked.
        AppticsSettings.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII)
        val logger = PresentModule(AppticsModule.Modules.LOGGER)
        AppticsModule.modulesRegistry.remove(logger)
        // The logs row must be hidden while no logger module is registered.
        assertEquals(View.GONE, openSettings().findViewById<View>(R.id.share_logs_title).visibility)

        AppticsModule.modulesRegistry.add(logger)
        // The finally block takes the logger module out even when an assert fails, so later tests
        // don't see its row.
        try {
            AppticsCoreGraph.remoteLogsManager.setEnabled(false)
            val screen = openSettings()
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.share_logs_title).visibility)
            assertEquals(View.VISIBLE, screen.switch(R.id.share_logs_switch).visibility)
            // Unchecked because remote logging was disabled just before the screen opened.
            assertFalse(screen.switch(R.id.share_logs_switch).isChecked)
            screen.switch(R.id.share_logs_switch).performClick()
            // Each click flips the manager's switch; usage is tracked here, so isEnabled can
            // answer true.
            assertTrue(AppticsCoreGraph.remoteLogsManager.isEnabled())
            screen.switch(R.id.share_logs_switch).performClick()
            assertFalse(AppticsCoreGraph.remoteLogsManager.isEnabled())
        } finally {
            AppticsModule.modulesRegistry.remove(logger)
        }
    }
}
