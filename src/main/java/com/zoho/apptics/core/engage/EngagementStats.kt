/*
 * Room entity for one engagement record tied to device and user rows, with its JSON payload and
 * sync counters.
 */
package com.zoho.apptics.core.engage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal data class EngagementStats(
    val deviceRowId: Int,
    val userRowId: Int,
) {

    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0

    /**
     * A value of 0 exempts the row from deleteOlderData.
     */
    var sessionStartTime: Long = 0

    var statsJson: String = ""

    var syncFailedCounter = 0

    var retryCount = 0

    var firstAttemptTimestamp = 0L

    var lastAttemptTimestamp = 0L

}
