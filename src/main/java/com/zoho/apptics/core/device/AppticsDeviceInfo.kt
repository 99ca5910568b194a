/*
 * Holds one device's hardware, app and Apptics identifiers as a Room-persisted row, and turns them
 * into two JSON payloads. The registration body carries raw descriptive values and needs nothing
 * else to be set. Once the server replies, updateDeviceWithDeviceRegisterResponse stores the
 * returned numeric ids and device id. Only after that can asMetaJson pass validation and build the
 * id-based meta payload. The isDirty and isAnonDirty flags are only stored here.
 */
package com.zoho.apptics.core.device

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity
data class AppticsDeviceInfo (
    val uuid : String,
    val model : String,
    val deviceType : String,
    val appVersionName : String,
    val appVersionCode : String,
    val serviceProvider : String,
    val timeZone : String,
    val ram : String,
    val rom : String,
    val osVersion : String,
    val screenWidth : String,
    val screenHeight : String,
    val appticsAppVersionId : String,
    val appticsAppReleaseVersionId : String,
    val appticsPlatformId : String,
    val appticsFrameworkId : String,
    val appticsAaid : String,
    val appticsApid : String,
    val appticsMapId : String,
    val appticsRsaKey : String,
    val dc : String = ""
) {
    var os : String = "android"
    var flagTime : Long = 0L
    var isValid = false
    var isDirty = true
    var isAnonDirty = true
    /**
     * An rowId of 0 lets Room assign a fresh key when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId : Int = 0
    /**
     * A value of -1 means this id has not come back from registration yet, and it makes validate
     * reject the meta payload.
     */
    var osVersionId : Long= -1
    var timeZoneId : Long= -1
    var modelId : Long= -1
    var deviceId = ""
    var anonymousId = ""
    var deviceTypeId : Long= -1

    /**
     * Sends descriptive strings such as model and osVersion rather than ids, so it can be built
     * before any registration response exists.
     */
    fun getDeviceRegistrationBodyJson() : JSONObject {
        var bodyJson = JSONObject()
        bodyJson.put("appversionid",appticsAppVersionId)
        bodyJson.put("platformid",appticsPlatformId)
        bodyJson.put("aaid",appticsAaid)
        bodyJson.put("apid",appticsApid)
        bodyJson.put("frameworkid",appticsFrameworkId)
        bodyJson.put("devicetype",deviceType)
        bodyJson.put("model",model)
        bodyJson.put("osversion",osVersion)
        bodyJson.put("serviceprovider",serviceProvider)
        bodyJson.put("timezone",timeZone)
        bodyJson.put("ram",ram)
        bodyJson.put("rom",rom)
        bodyJson.put("screenwidth",screenWidth)
        bodyJson.put("screenheight",screenHeight)
        return bodyJson
    }

    /**
     * Returns null instead of throwing when validation fails, so callers must handle an
     * unregistered device or an oversized payload.
     */
    fun asMetaJson(): JSONObject? {
        val payloadJson = JSONObject()
        payloadJson.put("platformid", appticsPlatformId)
        payloadJson.put("devicetypeid", deviceTypeId)
        payloadJson.put("apid", appticsApid)
        payloadJson.put("aaid", appticsAaid)
        payloadJson.put("appversionid", appticsAppVersionId)
        payloadJson.put("appreleaseversionid", appticsAppReleaseVersionId)
        payloadJson.put("osversionid", osVersionId)
        payloadJson.put("modelid", modelId)
        payloadJson.put("frameworkid", appticsFrameworkId)
        payloadJson.put("timezoneid", timeZoneId)
        val isValidMetaData = validate(payloadJson)
        if (isValidMetaData) return payloadJson
        return null

    }
    private fun validate(metaJson :JSONObject): Boolean{

        // The limit applies to the serialized character count, so a 10001-character payload is
        // rejected even when every id is set.
        if(metaJson.toString().length > DEVICE_INFO_MAX_SIZE) return false

        // The -1 sentinels set by the register response mean the server omitted that id; any of
        // them, or an empty device id, makes the meta unusable.
        if (deviceTypeId == -1L || timeZoneId == -1L || modelId == -1L || osVersionId == -1L || deviceId.isEmpty() || osVersion.isEmpty())return false
        return true
    }

    fun updateDeviceWithDeviceRegisterResponse(responseData: JSONObject, doCheckForAnonymousId: Boolean = true) {
        // A missing deviceid leaves an empty string, which validate later rejects.
        deviceId = responseData.optString("deviceid") ?: ""
        osVersionId = responseData.optLong("osversionid",-1)
        timeZoneId = responseData.optLong("timezoneid",-1)
        modelId = responseData.optLong("modelid",-1)
        deviceTypeId = responseData.optLong("devicetypeid",-1)
        // Set whenever a response is applied, whether or not the ids were present; asMetaJson
        // checks the ids on its own.
        isValid = true
        // When false, any anonymousId already stored is kept unchanged.
        if(doCheckForAnonymousId){
            anonymousId = responseData.optString("anonymousid") ?: ""
        }
    }

    companion object{
        @Ignore
        const val DEVICE_INFO_MAX_SIZE = 10000
    }
}
