package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.device.AppticsDeviceInfo

/**
 * Anonymous tokens look up the device by mappedIdForRefresh, others by mappedDeviceId; the lambda
 * yields null when no row matches.
 */
internal fun deviceInfoLookup2(jwtInfo: AppticsJwtInfo): suspend (AppticsDB) -> AppticsDeviceInfo? = { db: AppticsDB ->
    db.deviceDao.getDeviceInfoWithAppticsDeviceId(if (jwtInfo.isAnonymous) jwtInfo.mappedIdForRefresh else jwtInfo.mappedDeviceId)
}
