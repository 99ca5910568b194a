package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB

/**
 * Runs the same DAO query as fetchCurrentDeviceInfo; the name signals callers use it where no lock
 * is taken around the read.
 */
internal val fetchCurrentDeviceInfoWithoutLock: suspend (AppticsDB) -> AppticsDeviceInfo? = { appticsDB ->
    appticsDB.getDeviceDao().getCurrentDeviceInfo()
}
