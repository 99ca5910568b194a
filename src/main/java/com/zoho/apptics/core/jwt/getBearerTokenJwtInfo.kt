/*
 * Reads the stored JWT info for a device id through jwtDao.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.getBearerTokenJwtInfo(deviceId: String): AppticsJwtInfo? {
    return jwtDao.getJwtInfo(deviceId)
}
