/*
 * Writes the given JWT info through the database's jwtDao update, as a suspending extension call.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.saveJwtInfo(jwtInfo: AppticsJwtInfo) = jwtDao.update(jwtInfo)
