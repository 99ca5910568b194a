/*
 * Room entity storing one non-fatal exception's JSON for a device row, user row and session, with
 * sync-failure and retry bookkeeping.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class NonFatalStats constructor(val deviceRowId: Int, val userRowId: Int,val sessionId :Long) {
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
    var nonFatalJson: String = ""
    var syncFailedCounter: Int = 0
    var sessionStartTime: Long = 0;
    var retryCount: Int = 0
    var firstAttemptTimestamp: Long = 0
    var lastAttemptTimestamp: Long = 0
}
