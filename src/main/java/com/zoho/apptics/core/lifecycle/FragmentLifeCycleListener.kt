/*
 * Callback contract that receives a fragment lifecycle event together with the fragment it
 * concerns.
 */
package com.zoho.apptics.core.lifecycle

import androidx.fragment.app.Fragment

interface FragmentLifeCycleListener {
    fun onLifeCycleEvent(event: FragmentLifeCycleEvents, fragment: Fragment)
}
