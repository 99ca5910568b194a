package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo
import org.json.JSONArray

suspend fun AppticsNetwork.sendANR(
    token: String,
    deviceInfo: AppticsDeviceInfo,
    userInfo: AppticsUserInfo?,
    impl: ANRManagerImpl,
    processedRows: ArrayList<Int>,
    anrJSONArray: JSONArray
): AppticsResponse {
    // Read before the request is built, so the retry count and attempt timestamps describe the
    // attempts made before this one.
    val anrStatsWithAttemptForSync = impl.updateAndGetANRStatsDataForSync(processedRows)

    // Captured before the call, so the stored timestamp marks when this sync began, not when the
    // response arrived.
    val syncTime = getCurrentTime()

    return callWith(
        request = AppticsHttpService.sendExceptions(
            AppticsModule.isDebugViewEnabled(),
            ExceptionManagerImpl.ExceptionType.ANR.value,
            "Bearer $token",
            deviceInfo.appticsMapId,
            deviceInfo.appticsApid,
            packageName = impl.context.packageName,
            deviceId = deviceInfo.deviceId.takeIf { userInfo != null },
            anonymousId = deviceInfo.anonymousId.takeIf { userInfo == null },
            orgId = userInfo?.appticsOrgId?.takeIf { it.isNotBlank() },
            userId = userInfo?.appticsUserId,
            body = impl.buildExceptionPayload(
                anrJSONArray, deviceInfo
            ),
            zsoId = getZsoId(deviceInfo.dc),
            projectId = getProjectId(deviceInfo.dc),
            frameworkId = deviceInfo.appticsFrameworkId,
            appVersionId = deviceInfo.appticsAppVersionId,
            retryCount = anrStatsWithAttemptForSync?.retryCount,
            firstAttemptTimestamp = anrStatsWithAttemptForSync?.firstAttemptTimestamp,
            lastAttemptTimestamp = anrStatsWithAttemptForSync?.lastAttemptTimestamp,
            dc = deviceInfo.dc.takeIf { it.isNotEmpty() && it != getBaseUrl(impl.context) }

        )
    ).also {
        // Runs after every response, whether the call succeeded or failed, so each attempt is
        // recorded.
        impl.updatePreviousSyncANRStatsTimestampToDatabase(processedRows, syncTime)
    }
}
