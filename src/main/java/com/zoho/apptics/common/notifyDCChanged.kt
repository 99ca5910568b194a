/*
 * Passes the DC name to the listener's change callback and ignores a null listener.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.DCChangeListener

internal fun notifyDCChanged(listener: DCChangeListener?, dcName: String) {
    listener?.onDCChanged(dcName)
}
