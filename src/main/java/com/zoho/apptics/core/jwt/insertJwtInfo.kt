/*
 * Builds an AppticsJwtInfo from the given token fields and inserts it through jwtDao.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.jwtDao

internal suspend fun AppticsDB.insertJwtInfo(
    mappedDeviceId: String,
    token: String,
    fetchedTime: Long,
    isAnonymous: Boolean,
    mappedIdForRefreshing: String,
    anonymousIdTime: Long
){
    jwtDao.insert(AppticsJwtInfo(
        mappedDeviceId,
        token,
        fetchedTime,
        isAnonymous,
    ).apply {
        // The refresh id and anonymous-id time are set inside apply, so they are already on the
        // object when insert receives it.
        this.mappedIdForRefresh = mappedIdForRefreshing
        this.anonymousIdTime = anonymousIdTime
    })
}
