package com.zoho.apptics.core.moduleupdates

import android.os.Build
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getDeviceLocale
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import org.json.JSONObject

/**
 * Builds a single-module request that asks for the full update state whatever was fetched before.
 */
private suspend fun AppticsModuleUpdatesImpl.fetchUpdatesForModuleResponse(
    service: AppticsNetwork,
    authToken: String,
    dispatchDeviceInfo: AppticsDeviceInfo,
    module: AppticsModule.Modules
): AppticsResponse {
    val requiredModuleId = module.moduleId

    val body = JSONObject().apply {
        put("appversionid", dispatchDeviceInfo.appticsAppVersionId)
        put("osversionid", dispatchDeviceInfo.osVersionId)
        // A flag time of zero, unlike the dispatch request's stored flagTime, requests updates
        // without any earlier reference time.
        put("flagtime", 0L)
        put("apilevel", Build.VERSION.SDK_INT)
        put(
            "languagecode",
            AppticsModule.locale?.toString() ?: context.getDeviceLocale()
        )
        // Only this module's id is requested.
        put("moduleids", listOf(requiredModuleId))
    }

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
        appticsUserManager.getCurrentUser()?.appticsOrgId,
        // The data center is sent only when it differs from the default base URL.
        dispatchDeviceInfo.dc.takeIf {
            it.isNotEmpty() && it != context.getBaseUrl()
        }
    )
    return service.callWith(call = call)
}
