// Stand-in for com.google.android.material.color.DynamicColors.
package com.google.android.material.color

import android.app.Activity
import android.os.Build

object DynamicColors {
    /** On API 31+ overlays the activity theme with the framework's wallpaper-derived accent colours. */
    @JvmStatic
    fun applyToActivityIfAvailable(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.theme.applyStyle(android.R.style.ThemeOverlay_DeviceDefault_Accent_DayNight, true)
        }
    }
}
