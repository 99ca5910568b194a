/*
 * Callback contract that receives an activity lifecycle event together with the activity it
 * concerns.
 */
package com.zoho.apptics.core.lifecycle

import android.app.Activity

interface ActivityLifeCycleListener {
    fun onLifeCycleEvent(event: ActivityLifeCycleEvents, activity: Activity)
}
