package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.exceptions.ExceptionManagerImpl.ExceptionType
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo
import org.json.JSONArray

/**
 * Sends the captured exceptions in a single request and stores the attempt timestamp
 * for the reported rows.
 *
 * @param network Network interface used to send the request
 * @param token Authentication token, sent as a bearer token
 * @param appticsDeviceInfo Device and application metadata
 * @param user User information (null if anonymous)
 * @param exceptionType Type of the reported exceptions
 * @param crashRowIds Database IDs of the reported records, used for the retry information
 * @param crashStatsArray Exception records to be sent
 *
 * @return the response of the request
 */
internal suspend fun ExceptionManagerImpl.makeNetworkRequestWithAuth(network : AppticsNetwork, token: String, appticsDeviceInfo: AppticsDeviceInfo, user: AppticsUserInfo?, exceptionType: ExceptionType, crashRowIds: ArrayList<Int>, crashStatsArray: JSONArray): AppticsResponse {
    // Fetched first so the request reports the retry state from before this attempt; the update
    // after the call then records this attempt for the next retry.
    val lastTime = exceptionType.getRetryInfo(crashRowIds)
    // Taken before sending, so the stored timestamp marks when this attempt started.
    val currentTime = getCurrentTime()
    val debugViewEnabled = AppticsModule.isDebugViewEnabled()
    val reportTokenParam = "Bearer $token"
    val platformId = exceptionType.value
    val appticsMapId = appticsDeviceInfo.appticsMapId
    val apid = appticsDeviceInfo.appticsApid
    val packageName = context.packageName
    // Identity depends on the user: with a user, device, user and org ids are sent and the
    // anonymous id is null; without one, only the anonymous id is sent.
    val deviceIdParam = if (user != null) appticsDeviceInfo.deviceId else null
    // An org id that is blank is dropped to null.
    val orgIdParam = if (user != null && user.appticsOrgId.isNotBlank()) user.appticsOrgId else null
    val anonymousIdParam = if (user == null) appticsDeviceInfo.anonymousId else null
    val userIdParam = if (user != null) user.appticsUserId else null
    val statsQueryParam = buildExceptionPayloadString(crashStatsArray, appticsDeviceInfo)
    val zsoId = getZsoId(appticsDeviceInfo.dc)
    val projectId = getProjectId(appticsDeviceInfo.dc)
    val appticsFrameworkId = appticsDeviceInfo.appticsFrameworkId
    val appticsAppVersionId = appticsDeviceInfo.appticsAppVersionId
    val retryCount = lastTime?.retryCount
    val firstAttemptTimestamp = lastTime?.firstAttemptTimestamp
    val lastAttemptTimestamp = lastTime?.lastAttemptTimestamp
    val dc = appticsDeviceInfo.dc.let {
        // An empty data centre, or one equal to the base URL, is passed as null.
        if (it.isNotEmpty() && it != getBaseUrl(context)) it else null
    }
    val request = AppticsHttpService.sendExceptions(
        debugViewEnabled,
        platformId,
        reportTokenParam,
        appticsMapId,
        apid,
        null,
        packageName,
        deviceIdParam,
        anonymousIdParam,
        orgIdParam,
        userIdParam,
        statsQueryParam,
        zsoId,
        projectId,
        appticsFrameworkId,
        appticsAppVersionId,
        retryCount,
        firstAttemptTimestamp,
        lastAttemptTimestamp,
        dc
    )
    // Unlike the pre-fetched variant, this call leaves the first argument of callWith at its
    // default.
    val response = network.callWith(request = request)
    // Stored even when the response reports a failure, so each send counts towards the retry
    // information.
    updatePreviousTimestampToDatabase(crashRowIds, currentTime, exceptionType)
    return response
}
