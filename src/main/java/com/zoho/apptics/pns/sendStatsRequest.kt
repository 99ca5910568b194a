/*
 * Uploads a batch of notification stats: the caller's JSON gets the device meta attached, is
 * gzipped into a string body and is sent with identifiers drawn from the device info. isAnon
 * chooses between the device id and the anonymous id, so each call reports under exactly one of
 * them. The target base URL override follows the same data center rule as registration. The
 * response goes back to the caller, which can hand it to updateStatsAfterSend to delete or mark
 * the sent rows.
 */
package com.zoho.apptics.pns

import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.gzippedString
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo

import org.json.JSONObject

internal suspend fun AppticsNetwork.sendStatsRequest(statsJson: JSONObject,
                                                     manager: NotificationServiceManager,
                                                     token: String,
                                                     deviceInfo: AppticsDeviceInfo,
                                                     userInfo: AppticsUserInfo?,
                                                     isAnon: Boolean): AppticsResponse {

    // This mutates the caller's JSONObject, replacing any existing meta key, and the non-null
    // assertion throws if the device info yields no meta JSON.
    statsJson.put("meta",deviceInfo.asMetaJson()!!)
    // Gzipping must come after meta is added, or the body would be sent without it.
    val payloadString = manager.context.gzippedString(statsJson.toString())
    val header = "Bearer $token"
    val mapId = deviceInfo.appticsMapId
    val apId = deviceInfo.appticsApid
    val deviceId =  if (!isAnon) deviceInfo.deviceId else null
    val anonymousId = if (isAnon) deviceInfo.anonymousId else null
    val zsoId = getZsoId(deviceInfo.dc)
    val projectId = getProjectId(deviceInfo.dc)
    val appVersionId = deviceInfo.appticsAppVersionId
    val appticsFrameworkId = deviceInfo.appticsFrameworkId
    val dc = deviceInfo.dc
    // For example, a non-empty dc that differs from getBaseUrl() is forwarded as targetDc;
    // otherwise null is passed.
    val customBaseUrl = if (dc.isNotEmpty() && dc != manager.context.getBaseUrl()) dc else null

    // encoding keeps its default, application/gzip, which matches the gzipped body.
    val request =
        AppticsHttpService.sendPushNotificationStats(
            authToken = header,
            mapId = mapId,
            apId = apId,
            requestBody = payloadString,
            deviceId = deviceId,
            anonDeviceId = anonymousId,
            portalId = zsoId,
            projectID = projectId,
            frameworkId = appticsFrameworkId,
            appVersionId = appVersionId,
            targetDc = customBaseUrl)

    // The raw response is returned without inspection.
    return callWith(request = request)
}
