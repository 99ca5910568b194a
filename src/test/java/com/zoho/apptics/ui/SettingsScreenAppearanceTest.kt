/*
 * Checks that AppticsSettings values set before the settings screen opens shape it: the host theme
 * replaces the screen's own, the locale and a light status bar apply, and the dark-mode listener
 * hears the night mode. The "night" qualifier puts the test device in dark mode.
 */
package com.zoho.apptics.ui

import android.os.Looper
import android.util.TypedValue
import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.common.AppticsSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "night")
class SettingsScreenAppearanceTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    @Test
    fun hostThemeLocaleStatusBarAndDarkModeListenerApply() {
        val heard = mutableListOf<Boolean>()
        AppticsSettings.setThemeRes(android.R.style.Theme_Material_NoActionBar)
        AppticsSettings.setLocale(Locale.FRANCE)
        AppticsSettings.setStatusBarAppearance(true)
        // The listener collects every value it hears; under the "night" qualifier it must hear
        // true exactly once.
        AppticsSettings.darkModeStateListener { heard += it }

        val screen = Robolectric.buildActivity(AppticsAnalyticsSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The host theme (dark Material), not the light AppticsSettingsTheme.
        val light = TypedValue()
        screen.theme.resolveAttribute(android.R.attr.isLightTheme, light, true)
        // isLightTheme resolves to 0 when false, so 0 means the dark host theme is in use.
        assertEquals(0, light.data)
        assertEquals(Locale.FRANCE, screen.resources.configuration.locales[0])
        // setStatusBarAppearance(true) must set the light-status-bar bit in the window's system
        // bar appearance.
        assertTrue(screen.window.insetsController!!.systemBarsAppearance and
            android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS != 0)
        assertEquals(listOf(true), heard)
        // None of these settings may make the screen finish.
        assertFalse(screen.isFinishing)
    }
}
