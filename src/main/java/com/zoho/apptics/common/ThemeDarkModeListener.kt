/*
 * Single-method callback that receives a Boolean flag for dark mode.
 */
package com.zoho.apptics.common

interface ThemeDarkModeListener {
    fun onDarkModeChanged(isDarkMode: Boolean)
}
