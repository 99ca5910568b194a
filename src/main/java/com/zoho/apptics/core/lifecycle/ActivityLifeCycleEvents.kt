/*
 * Names the two activity lifecycle points, start and stop, that activity listeners receive.
 */
package com.zoho.apptics.core.lifecycle

enum class ActivityLifeCycleEvents {
    ON_START, ON_STOP
}
