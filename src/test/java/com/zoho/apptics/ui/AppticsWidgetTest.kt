/*
 * Tests the embeddable consent widget inside a host activity whose reported package name differs
 * from the test application's. That package is installed in the shadow package manager before the
 * activity is built. The test checks that the switches start from the stored tracking state, which
 * rows stay hidden, that each switch or text tap stores a new deviceTrackingStatus, and that the
 * styling setters reach the widget's titles and descriptions.
 */
package com.zoho.apptics.ui

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.R
import com.zoho.apptics.core.di.AppticsCoreGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A host screen of an app whose package is not the SDK's, embedding the widget in its layout. */
class WidgetHostActivity : Activity() {
    /**
     * Set in onCreate; reading it before the activity is set up throws.
     */
    lateinit var widget: AppticsWidget
    override fun getPackageName() = "com.example.host"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widget = AppticsWidget(this)
        setContentView(widget)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class AppticsWidgetTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val stored get() = AppticsCoreGraph.corePreference.getInt("deviceTrackingStatus", 0)

    @Test
    fun showsStoredConsentSavesEveryControlAndStylesItsTexts() {
        AppticsModule.modulesRegistry.add(PresentModule(AppticsModule.Modules.CRASH_TRACKER))
        AppticsSettings.setTrackingStatus(AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII)
        // Registers com.example.host so the package manager knows the name the host activity
        // reports.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.host"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.host" }
        })
        val widget = Robolectric.buildActivity(WidgetHostActivity::class.java).setup().get().widget
        fun switch(id: Int) = widget.findViewById<CompoundButton>(id)
        fun text(id: Int) = widget.findViewById<TextView>(id)

        // ONLY_CRASH_TRACKING_WITH_PII: crash checked, usage unchecked.
        assertTrue(switch(R.id.share_crash_switch).isChecked)
        assertFalse(switch(R.id.share_stats_switch).isChecked)
        assertEquals(View.VISIBLE, text(R.id.share_crash_title).visibility)
        // Logger module absent: its row is hidden; anonymity type 0: the user-id row too.
        assertEquals(View.GONE, text(R.id.share_logs_title).visibility)
        assertEquals(View.GONE, switch(R.id.share_email_switch).visibility)

        switch(R.id.share_stats_switch).performClick()
        // Usage on with crash on gives USAGE_AND_CRASH_TRACKING_WITH_PII; the next click turns
        // crash off, giving ONLY_USAGE_TRACKING_WITH_PII.
        assertEquals(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII.value, stored)
        // The user-id row stays hidden after a toggle too.
        assertEquals(View.GONE, switch(R.id.share_email_switch).visibility)
        switch(R.id.share_crash_switch).performClick()
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII.value, stored)

        // A title or description tap saves what the controls show.
        AppticsSettings.setTrackingStatus(AppticsTrackingState.NO_TRACKING)
        // The store now says NO_TRACKING, but the switches still show usage on and crash off, so
        // the tap stores ONLY_USAGE_TRACKING_WITH_PII.
        text(R.id.share_stats_desc).performClick()
        assertEquals(AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII.value, stored)
        switch(R.id.share_stats_switch).performClick()
        // Usage off with crash off gives NO_TRACKING, and the user-id title stays hidden.
        assertEquals(AppticsTrackingState.NO_TRACKING.value, stored)
        assertEquals(View.GONE, text(R.id.share_email_title).visibility)

        // Titles take the title colour and descriptions the hint colour; the typeface reaches the
        // descriptions.
        widget.setTitleTextColor(Color.RED)
        widget.setHintTextColor(Color.BLUE)
        widget.setTypeFace(Typeface.MONOSPACE)
        assertEquals(Color.RED, text(R.id.share_crash_title).currentTextColor)
        assertEquals(Color.BLUE, text(R.id.share_logs_desc).currentTextColor)
        assertSame(Typeface.MONOSPACE, text(R.id.share_email_desc).typeface)
    }
}
