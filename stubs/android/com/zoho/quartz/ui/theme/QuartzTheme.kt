// Stand-in for com.zoho.quartz.ui.theme (QuartzTheme, ColorScheme, UiMode).
package com.zoho.quartz.ui.theme

enum class UiMode { LIGHT, DARK, SYSTEM }

data class ColorScheme(val primary: Int, val onPrimary: Int, val surface: Int, val onSurface: Int)

data class QuartzTheme(val lightColorScheme: ColorScheme, val darkColorScheme: ColorScheme, val uiMode: UiMode)
