/*
 * Room entity holding one ANR record as JSON, with device and user row ids, counters, and attempt
 * timestamps.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ANRStats(
    val deviceRowId: Int,
    val userRowId: Int,
    val timeStamp: Long
) {

    /**
     * Room assigns rowId on insert, since autoGenerate treats the default 0 as unset.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0

    var anrJson: String = ""

    var syncFailedCounter: Int = 0

    var sessionStartTime: Long = 0

    var retryCount: Int = 0

    var firstAttemptTimestamp: Long = 0

    var lastAttemptTimestamp: Long = 0
}
