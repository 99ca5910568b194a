/*
 * Room row for one attachment file of a feedback, flagged by kind, counting failed sync attempts.
 */
package com.zoho.apptics.core.feedback

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class AttachmentEntity(val feedbackRowId: Int) {
    @PrimaryKey(autoGenerate = true)
    var rowId:Int=0
    var fileUri:String =""
    var isLogFile = false
    var isDiagnosticsFile = false
    var isImageFile=false
    var syncFailedCounter:Int = 0
}
