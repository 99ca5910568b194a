/*
 * Looks up JWT info for an Apptics device id via jwtDao. The result may be null.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.getJwtInfoForAppticsDeviceId(appticsDeviceId: String): AppticsJwtInfo? {
    return jwtDao.getJwtInfo(appticsDeviceId)
}
