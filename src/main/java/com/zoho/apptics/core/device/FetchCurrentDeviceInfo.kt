package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Reads the current device row, or null when none exists; same query as the WithoutLock variant,
 * so any locking differs only in the caller.
 */
internal val fetchCurrentDeviceInfo: suspend (AppticsDB) -> AppticsDeviceInfo? = { appticsDB ->
    appticsDB.getDeviceDao().getCurrentDeviceInfo()
}
