package com.zoho.apptics.core.engage

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.network.AppticsResponse

internal suspend fun AppticsDB.updateEngagementsWithResponse(
    appticsResponse: AppticsResponse,
    engagementRowId: Int, engagementManager: AppticsEngagementManagerImpl
) {
    // A successful upload deletes the row so it is not sent again.
    if (appticsResponse.isSuccess()) {
        engagementDao.deleteEngagement(engagementRowId)
    } else {
        engagementDao.updateSyncFailedCounter(engagementRowId)
        // Unknown host and throttling also give back one retry, so these failures use up attempts
        // more slowly than others.
        if (appticsResponse.statusCode == AppticsResponse.StatusCodes.UNKNOWN_HOST || appticsResponse.statusCode == AppticsResponse.StatusCodes.URL_THROTTLING_ERROR) {
            // Reset the engagement stats attempt for unknown host or throttling
            DebugLogger.debug("Engagement sync failed for rowId ${engagementRowId} with status code ${appticsResponse.statusCode}")
            engagementManager.resetAttempt(engagementRowId)
        }

    }
}
