/*
 * Checks the settings screen with only the core present: no host application, no backend and
 * nothing stored, so the tracking state reads UNKNOWN, and the first crash toggle then stores
 * ONLY_CRASH_TRACKING_WITHOUT_PII.
 */
package com.zoho.apptics.ui

import android.os.Looper
import android.widget.CompoundButton
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.R
import com.zoho.apptics.core.di.AppticsCoreGraph
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingViewModelTest {

    /** No module ever initialised (the core alone), so no state is stored: UNKNOWN. */
    @Test
    fun unknownStateScreenSavesTheFirstToggle() {
        // No @Config names a host application here, so the test gives the core graph its context
        // by hand.
        AppticsCoreGraph.appContext = RuntimeEnvironment.getApplication()
        assertEquals(AppticsTrackingState.UNKNOWN, AppticsSettings.getTrackingStatus())

        val screen = Robolectric.buildActivity(AppticsAnalyticsSettingsActivity::class.java).setup().get()
        // Idles the main looper so the screen has read the state before the click.
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<CompoundButton>(R.id.share_crash_switch).performClick()

        // From UNKNOWN, turning crash on gives the without-PII crash-only state.
        assertEquals(AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII, AppticsSettings.getTrackingStatus())
    }
}
