package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB

/**
 * Overwrites the stored JWT info row through the DAO's update.
 */
private suspend fun updateJwtInfo(db: AppticsDB, jwtInfo: AppticsJwtInfo) {
    db.getJwtDao().update(jwtInfo)
}
