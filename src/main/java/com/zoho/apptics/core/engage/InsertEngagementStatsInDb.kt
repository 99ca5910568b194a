package com.zoho.apptics.core.engage

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.safeDbCall
import org.json.JSONObject

/**
 * 
 * This method recollects the engagement information and forms Engagement object and
 * insert it into the Database for sending information to server
 * 
 */
suspend fun AppticsEngagementManagerImpl.insertEngagementStatsInDb(previousUserRowId: Int?, trackingState: Int, statsJson : JSONObject) {
    // A device row id of -1 means it is not cached yet, so the device info is loaded; if none
    // exists the stats are dropped without inserting.
    var currentDeviceRowId = appticsDeviceManager.currentDeviceRowId
    if (currentDeviceRowId == -1) {
        currentDeviceRowId = appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return
    }
    var currentUserRowId = appticsUserManager.currentUserRowId.get()
    // A previous user row id, when given, overrides the current user so the stats stay with the
    // user they were recorded under.
    if (previousUserRowId != null) {
        currentUserRowId = previousUserRowId
    } else if (currentUserRowId == -1) {
        // If no current user can be found, the id stays -1 and the stats are stored without a
        // user.
        currentUserRowId = appticsUserManager.getCurrentUser()?.rowId ?: -1
    }
    // Tracking states 4 and 5 store the stats without a user
    if(trackingState == 4 || trackingState == 5) currentUserRowId = -1
    val engagementStats =  EngagementStats(currentDeviceRowId, currentUserRowId)
    engagementStats.statsJson = statsJson.toString()
    // The stats are stamped with the session start time at insert time, not the time they were
    // collected.
    engagementStats.sessionStartTime = AppticsModule.sessionStartTime
    DebugLogger.debug("Engagement Stats:${engagementStats.statsJson}")
    appticsDb.safeDbCall { engagementDao.insert(engagementStats) }
    DebugLogger.debug("Engagement Stats insert into Database")
}
