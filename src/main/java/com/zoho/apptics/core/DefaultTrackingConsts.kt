/*
 * Integer flags marking default tracking as enabled (1) or disabled (0).
 */
package com.zoho.apptics.core

object DefaultTrackingConsts {
  const val ENABLED: Int = 1
    const val DISABLED: Int = 0
}
