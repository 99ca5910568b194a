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
 * Builds the exception report request from the device, user and retry information,
 * sends it through [network] with `callWith(true, ...)` and then stores the attempt
 * timestamp for the reported rows.
 */
internal suspend fun ExceptionManagerImpl.makeRequestWithAuthUsingPreFetchedValues(network : AppticsNetwork, token: String, appticsDeviceInfo: AppticsDeviceInfo, user: AppticsUserInfo?, exceptionType: ExceptionType, crashRowIds: ArrayList<Int>, crashStatsArray: JSONArray): AppticsResponse {
    // Read before the timestamp update below, so the request carries the previous attempt's retry
    // count and timestamps; null on a first attempt.
    val lastTime = exceptionType.getRetryInfo(crashRowIds)
    // Captured before the network call, so the stored attempt time is when sending started.
    val currentTime = getCurrentTime()
    val debugViewEnabled = AppticsModule.isDebugViewEnabled()
    val reportTokenParam = "Bearer $token"
    val platformId = exceptionType.value
    val appticsMapId = appticsDeviceInfo.appticsMapId
    val apid = appticsDeviceInfo.appticsApid
    val packageName = context.packageName
    // A known user sends device, user and org ids; without a user only the anonymous id is sent,
    // so the two identities never go together.
    val deviceIdParam = if (user != null) appticsDeviceInfo.deviceId else null
    // A blank org id is sent as null rather than as an empty value.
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
        // The data centre is sent only when it is non-empty and differs from the base URL.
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
    val response = network.callWith(true, request)
    // Runs whatever the response says, so a failed send still counts as an attempt; it is skipped
    // only if the call throws.
    updatePreviousTimestampToDatabase(crashRowIds, currentTime, exceptionType)
    return response
}
