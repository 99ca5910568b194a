package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsDB

/**
 * 
 * Reset the attempt value of the given engagement row
 */
suspend fun AppticsDB.resetEngagementAttempt(engagementRowId:Int, manager: AppticsEngagementManagerImpl) {
    // The attempt is reset together with the previous sync timestamp taken from the manager.
    engagementDao.resetAttempt(engagementRowId, manager.getPreviousSyncTimestamp())
}
