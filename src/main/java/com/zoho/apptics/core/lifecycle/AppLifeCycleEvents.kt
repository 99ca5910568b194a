/*
 * Lists the app-wide lifecycle events: start, stop, and background pause and resume.
 */
package com.zoho.apptics.core.lifecycle

enum class AppLifeCycleEvents {
    ON_START, ON_STOP, ON_BG_PAUSE, ON_BG_RESUME
}
