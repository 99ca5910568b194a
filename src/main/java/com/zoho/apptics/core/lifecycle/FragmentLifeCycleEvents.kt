/*
 * Names the two fragment lifecycle points, start and stop, that fragment listeners receive.
 */
package com.zoho.apptics.core.lifecycle

enum class FragmentLifeCycleEvents {
    ON_START, ON_STOP
}
