package com.zoho.apptics.common

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.quartz.Quartz
import com.zoho.quartz.ui.theme.ColorScheme
import com.zoho.quartz.ui.theme.QuartzTheme
import com.zoho.quartz.ui.theme.UiMode
import java.util.Locale

object AppticsSettings {

    /**
     * Use this method to define the tracking state of app.
     * AppticsTrackingState
     * @param trackingState
     */
    fun setTrackingStatus(trackingState: AppticsTrackingState) {
        // Only the int is stored, so NO_TRACKING and UNKNOWN are saved identically and read back
        // as NO_TRACKING.
        AppticsCoreGraph.appticsDeviceTrackingState.currentTrackingState = trackingState.value
    }

    /**
     * Use this method to get the tracking status of app.
     * Falls back to [AppticsTrackingState.UNKNOWN] when no state matches the stored value.
     */
    fun getTrackingStatus(): AppticsTrackingState {
        val value = AppticsCoreGraph.appticsDeviceTrackingState.currentTrackingState
        // find returns the first constant in declaration order, so a stored -1 maps to
        // NO_TRACKING, never UNKNOWN, because both share -1.
        var trackingState = AppticsTrackingState.values().find { it.value == value }

        // UNKNOWN is only returned here, for a stored value that matches no constant.
        if (trackingState == null) {
            trackingState = AppticsTrackingState.UNKNOWN
        }
        return trackingState
    }

    /**
     * Use this method to set locale for switching app's screen recording language to
     * hindi or any international language
     */
    fun setLocale(locale: Locale) {
        AppticsModule.locale = locale
    }

    /**
     * This method will override the default existing theme with your own theme.
     * so adding new attributes into that theme, will help you to customise screen
     * recording UI as per your liking.
     */
    fun setThemeRes(themeRes: Int) {
        AppticsModule.themeRes = themeRes
    }

    /**
     * Use this method if you wish to enable dynamic theming
     */
    fun enableDynamicTheming() {
        AppticsModule.dynamicTheming = true
    }

    /**
     * Use this method to set whether the status bar has a light appearance.
     * @param isLight
     */
    fun setStatusBarAppearance(isLight: Boolean) {
        AppticsModule.statusBarAppearance = isLight
    }

    /**
     * One slot held by this object: each setter call replaces the previous listener, and passing
     * null removes it.
     */
    private var themeDarkModeListener: ThemeDarkModeListener? = null
    /**
     * Override theme dark mode listener to receive callbacks on upcoming appearance
     * of dark/ light mode.
     */
    fun setThemeDarkModeListener(listener: ThemeDarkModeListener?) {
        themeDarkModeListener = listener
    }

    fun getThemeDarkModeListener(): ThemeDarkModeListener? {
        return themeDarkModeListener
    }

    /**
     * Wraps the lambda in a ThemeDarkModeListener and replaces any listener set earlier through
     * either method.
     */
    fun darkModeStateListener(isDarkMode: ((Boolean) -> Unit)) {
        setThemeDarkModeListener(object : ThemeDarkModeListener {
            override fun onDarkModeChanged(isDarkModeEnabled: Boolean) {
                isDarkMode(isDarkModeEnabled)
            }
        })
    }

    /**
     * This method will help to apply popup theme dynamically programmatically at any time.
     */
    fun setPopupThemeRes(popupThemeRes: Int) {
        AppticsModule.popupThemeRes = popupThemeRes
    }

    /**
     * Goes straight to Quartz rather than AppticsModule; light and dark schemes are both passed so
     * uiMode can choose between them.
     */
    fun setScreenRecordingModuleTheme(lightColorScheme: ColorScheme, darkColorScheme: ColorScheme, uiMode: UiMode) {
        Quartz.setTheme(QuartzTheme(lightColorScheme, darkColorScheme, uiMode))
    }

    /**
     * This method will help to exclude single app from a session.
     */
    fun setSingleAppScreenRecordingStatus(status: Boolean) {
        AppticsModule.singleAppRecordingState = status
    }
}
