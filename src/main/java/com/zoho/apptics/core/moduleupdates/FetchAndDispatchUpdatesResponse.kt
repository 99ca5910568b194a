package com.zoho.apptics.core.moduleupdates

import android.os.Build
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.user.AppticsUserInfo
import org.json.JSONObject

/**
 * Builds one update request for every module id in modulesToFetch and returns the raw network
 * response without parsing it.
 */
private suspend fun AppticsModuleUpdatesImpl.fetchAndDispatchUpdatesResponse(
    service: AppticsNetwork,
    authToken: String,
    dispatchDeviceInfo: AppticsDeviceInfo,
    user: AppticsUserInfo?,
    requestedLocale: String,
    modulesToFetch: List<Int>
): AppticsResponse {
    val body = JSONObject().apply {
        put("appversionid", dispatchDeviceInfo.appticsAppVersionId)
        put("osversionid", dispatchDeviceInfo.osVersionId)
        // flagTime is read from the receiver, so the server sees the last recorded flag time
        // instead of a fixed value.
        put("flagtime", flagTime)
        put("apilevel", Build.VERSION.SDK_INT)
        put("languagecode", requestedLocale)
        put("moduleids", modulesToFetch)
    }

    // The JSON body travels only as a JWT-encoded payload, encoded for the device's data center.
    val call = AppticsHttpService.getUpdates(
        "Bearer $authToken",
        dispatchDeviceInfo.appticsMapId,
        dispatchDeviceInfo.appticsApid,
        dispatchDeviceInfo.deviceId,
        context.getJwtEncodedPayloadString(body.toString(), dispatchDeviceInfo.dc),
        getZsoId(dispatchDeviceInfo.dc),
        getProjectId(dispatchDeviceInfo.dc),
        dispatchDeviceInfo.appticsFrameworkId,
        dispatchDeviceInfo.appticsAppVersionId,
        user?.appticsOrgId,
        // The data center is sent only when it differs from the default base URL.
        dispatchDeviceInfo.dc.takeIf {
            it.isNotEmpty() && it != context.getBaseUrl()
        }
    )
    return service.callWith(call = call)
}
