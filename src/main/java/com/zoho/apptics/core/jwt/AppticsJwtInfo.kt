package com.zoho.apptics.core.jwt

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One bearer token per mapped device id. Anonymous tokens are refreshed through
 * mappedIdForRefresh; mappedUserIds is stored comma-joined through Converters.
 */
@Entity
internal data class AppticsJwtInfo(
    @PrimaryKey val mappedDeviceId: String,
    var authToken: String,
    var fetchedTimeInMillis: Long,
    val isAnonymous: Boolean
) {

    /**
     * 0 means not set. addOrUpdateToken treats a zero as no new value.
     */
    var anonymousIdTime: Long = 0L

    /**
     * Empty means none.
     */
    var mappedIdForRefresh: String = ""

    var mappedUserIds: ArrayList<String> = ArrayList()

}
