/*
 * Passes a failed DC switch, with a message naming the DC, to a non-null listener.
 */
package com.zoho.apptics.common

import com.zoho.apptics.core.DCChangeListener

internal fun notifyDCChangeFailed(listener: DCChangeListener?, dcName: String) {
    listener?.onDCChangeFailed(dcName, "DC switch failed for DC: $dcName")
}
