/*
 * Passes the caller's edited AppticsJwtInfo unchanged to jwtDao.update to store it.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.updateStoredJwtInfo(jwtInfo: AppticsJwtInfo){
    jwtDao.update(jwtInfo)
}
