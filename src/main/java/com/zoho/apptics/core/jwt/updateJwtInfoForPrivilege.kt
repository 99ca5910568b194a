/*
 * Stores an AppticsJwtInfo that the caller has already modified by passing it to jwtDao.update.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.updateJwtInfoForPrivilege(jwtInfo: AppticsJwtInfo) {
    jwtDao.update(jwtInfo)
}
