/*
 * Passes a mapped device id unchanged to jwtDao.getJwtInfo and returns its nullable JWT info.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.getJwtInfoForMappedDeviceId(mappedDeviceId: String): AppticsJwtInfo? {
    return jwtDao.getJwtInfo(mappedDeviceId)
}
