/*
 * Room row for one feedback; feedbackId defaults to -1, and failed syncs are counted.
 */
package com.zoho.apptics.core.feedback

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class FeedbackEntity(val deviceRowId:Int,val userRowId:Int) {
    @PrimaryKey(autoGenerate = true)
    var rowId:Int=0
    var feedbackId:Long =-1L
    var feedInfoJson:String =""
    var guestMam:String =""
    var syncFailedCounter = 0
}
