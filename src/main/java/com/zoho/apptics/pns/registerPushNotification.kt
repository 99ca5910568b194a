/*
 * Builds the request that registers this device for push notifications and sends it on this
 * network, returning the response unchanged. Every identifier comes from the device info: the
 * notification type decides whether the device id or the anonymous id is sent. The token travels
 * only as a bearer authorization header. The device's data center value becomes a target base URL
 * override when it differs from the app's configured base URL.
 */
package com.zoho.apptics.pns

import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo

internal suspend fun AppticsNetwork.registerPushNotification(token: String,
                                                             deviceInfo: AppticsDeviceInfo,
                                                             userInfo: AppticsUserInfo?,
                                                             currentNFType: NotificationServiceManager.NFType,
                                                             notificationId: String,
                                                             manager: NotificationServiceManager): AppticsResponse {

    val header = "Bearer $token"
    val mapId = deviceInfo.appticsMapId
    val apId = deviceInfo.appticsApid
    // Only one identifier is filled per type: WITH_ID sends the device id, ANON the anonymous id,
    // and a type that is neither leaves both null.
    val deviceId = if (NotificationServiceManager.NFType.WITH_ID == currentNFType) deviceInfo.deviceId else null
    val anonymousId = if (NotificationServiceManager.NFType.ANON == currentNFType) deviceInfo.anonymousId else null
    val zsoId = getZsoId(deviceInfo.dc)
    val projectId = getProjectId(deviceInfo.dc)
    val appVersionId = deviceInfo.appticsAppVersionId
    val appticsFrameworkId = deviceInfo.appticsFrameworkId
    val dc = deviceInfo.dc
    // An empty dc, or one equal to the configured base URL, gives null, so no override is passed;
    // only a distinct non-empty dc is forwarded.
    val customBaseUrl = if (dc.isNotEmpty() && dc != manager.context.getBaseUrl()) dc else null

    val request =
        AppticsHttpService.registerForNotification(
            header,
            mapId,
            apId,
            notificationId,
            deviceId,
            anonymousId,
            zsoId,
            projectId,
            appticsFrameworkId,
            appVersionId,
            customBaseUrl)

    // No status check happens here; the caller decides what success or failure means.
    return callWith(request = request)

}
