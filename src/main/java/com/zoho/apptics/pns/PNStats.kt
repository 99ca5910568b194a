/*
 * Room entity storing one push-notification status record for a device.
 */
package com.zoho.apptics.pns

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal class PNStats(
    @PrimaryKey(autoGenerate = true)
    var rowId : Int = 0,
    val deviceRowId: Int,
    val isAnon: Boolean,
    val status: Int,
    val timeStamp: Long,
    val notificationId: Long
){
    /**
     * Kept outside the constructor, so each new row starts at zero.
     */
    var syncFailedCounter = 0
}
