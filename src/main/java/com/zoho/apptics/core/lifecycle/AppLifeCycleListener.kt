/*
 * Callback contract for app-level lifecycle events, which carry no activity or fragment.
 */
package com.zoho.apptics.core.lifecycle

interface AppLifeCycleListener {
    fun onLifeCycleEvent(event: AppLifeCycleEvents)
}
