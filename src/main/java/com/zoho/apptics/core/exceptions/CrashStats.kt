/*
 * One stored crash report: the device and user row ids, the crash JSON, and the counters and
 * timestamps that the DAO's retry and pruning queries read.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal data class CrashStats(val deviceRowId: Int, val userRowId: Int){
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
    var crashJson : String = ""
    var syncFailedCounter : Int = 0
    var sessionStartTime : Long = 0
    var retryCount : Int = 0
    var firstAttemptTimestamp : Long = 0
    var lastAttemptTimestamp : Long = 0
}
