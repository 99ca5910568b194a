package com.zoho.apptics.core.engage

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo
import org.json.JSONObject

/**
 * Builds and sends one gzipped engagement batch for the given row, then records the time taken
 * just before the call as that row's previous sync time.
 */
internal suspend fun AppticsEngagementManagerImpl.sendEngagementRequest(
    payload: JSONObject, engagementRowId: Int,
    network: AppticsNetwork,
    token: String, deviceInfo: AppticsDeviceInfo,
    userInfo: AppticsUserInfo?
): AppticsResponse {

    // Attaches device meta before serializing, so it is part of the compressed body; the !! throws
    // if asMetaJson returns null.
    payload.put("meta", deviceInfo.asMetaJson()!!)
    val data = payload.toString()
    val body = context.gzippedString(data, deviceInfo.dc)
    // Read before the request is built, so the retry count and attempt timestamps sent come from
    // this call's update of the row.
    val engagementData = updateAndGetEngagementData(engagementRowId)
    // Captured before the network call, so the stored sync time marks when this attempt started
    // rather than when it finished.
    val previousSyncEngagementStatsTimestamp = getCurrentTime()
    // The legacy and current endpoints take the same headers; only the target call differs, chosen
    // from the payload.
    val request = if (isLegacyApiTracking(payload)) {
        AppticsHttpService.sendLegacyApiEngagements(
            isDebugViewEnabled = AppticsModule.isDebugViewEnabled(),
            authorization = "Bearer $token",
            appticsMapId = deviceInfo.appticsMapId,
            appticsAPID = deviceInfo.appticsApid,
            deviceId = if (userInfo == null) null else deviceInfo.deviceId,
            appticsAnonymousId = if (userInfo == null) deviceInfo.anonymousId else null,
            orgId = if (userInfo == null || userInfo.appticsOrgId.isBlank()) {
                // A blank org id is sent as absent, the same as having no user.
                null
            } else {
                userInfo.appticsOrgId
            },
            appticsUserId = userInfo?.appticsUserId,
            body = body,
            appticsZSOID = getZsoId(deviceInfo.dc),
            appticsProjectId = getProjectId(deviceInfo.dc),
            appticsFrameworkID = deviceInfo.appticsFrameworkId,
            appticsAppVersionID = deviceInfo.appticsAppVersionId,
            retryCount = engagementData?.retryCount,
            firstAttemptTimestamp = engagementData?.firstAttemptTimestamp,
            lastAttemptTimestamp = engagementData?.lastAttemptTimestamp,
            dc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != context.getBaseUrl() }
        )
    } else {
        AppticsHttpService.sendEngagements(
            isDebugViewEnabled = AppticsModule.isDebugViewEnabled(),
            authorization = "Bearer $token",
            appticsMapId = deviceInfo.appticsMapId,
            appticsAPID = deviceInfo.appticsApid,
            deviceId = if (userInfo == null) null else deviceInfo.deviceId,
            appticsAnonymousId = if (userInfo == null) deviceInfo.anonymousId else null,
            orgId = if (userInfo == null || userInfo.appticsOrgId.isBlank()) {
                null
            } else {
                userInfo.appticsOrgId
            },
            appticsUserId = userInfo?.appticsUserId,
            body = body,
            appticsZSOID = getZsoId(deviceInfo.dc),
            appticsProjectId = getProjectId(deviceInfo.dc),
            appticsFrameworkID = deviceInfo.appticsFrameworkId,
            appticsAppVersionID = deviceInfo.appticsAppVersionId,
            retryCount = engagementData?.retryCount,
            firstAttemptTimestamp = engagementData?.firstAttemptTimestamp,
            lastAttemptTimestamp = engagementData?.lastAttemptTimestamp,
            dc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != context.getBaseUrl() }
        )
    }
    // The timestamp is written after the call returns, whatever the response is.
    return network.callWith(request)
        .apply {
            updatePreviousSyncEngagementStatsTimestampToDatabase(
                engagementRowId,
                previousSyncEngagementStatsTimestamp
            )
        }
}
