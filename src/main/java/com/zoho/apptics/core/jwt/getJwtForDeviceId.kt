/*
 * Fetches the stored JWT info for a device id, or null when jwtDao returns none.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.getJwtForDeviceId(deviceId: String): AppticsJwtInfo? {
    return jwtDao.getJwtInfo(deviceId)
}
