// Stand-in for com.zoho.quartz (Zoho's screen recorder, not public): the types and the theme setting the SDK uses.
package com.zoho.quartz

import com.zoho.quartz.ui.theme.QuartzTheme

object Quartz {
    private var theme: QuartzTheme? = null

    /** The theme the recorder's screens use; kept until replaced. */
    @JvmStatic fun setTheme(theme: QuartzTheme) { this.theme = theme }
    @JvmStatic fun getTheme(): QuartzTheme? = theme
}
