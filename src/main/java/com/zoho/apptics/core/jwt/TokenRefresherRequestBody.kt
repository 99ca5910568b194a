package com.zoho.apptics.core.jwt

import android.util.Base64
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.rsaDecrypt
import com.zoho.apptics.core.rsaEncrypt
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.di.AppticsCoreGraph
import org.json.JSONArray
import org.json.JSONObject

/**
 * Any exception inside yields null through getOrNull.
 */
private suspend fun TokenRefresher.getRefreshTokenRequestBody(targetDc: String, info: AppticsJwtInfo): JSONObject? = runCatching {
    val jsonObject = JSONObject()
    jsonObject.put("appversionid", getAppVersionId(context, targetDc))
    jsonObject.put("aaid", getAaId(context, targetDc))
    // An empty auth token means no session exists yet, so the device identifies itself by an
    // encrypted uuid instead of a session token.
    if (info.authToken == "") {
        val deviceInfo = getDeviceInfo(info)
        // A null from either database call returns null from the whole function, so no partial
        // body is sent.
        appticsDB.safeDbCall(deviceInfo) ?: return null
        val registeredInApptics = appticsDB.safeDbCall(deviceInfoRegisteredInApptics()) ?: return null
        jsonObject.put("uuid", rsaEncrypt(context, registeredInApptics, targetDc))
        // Anonymous devices send the refresh id as deviceid and the mapped device id as
        // anondeviceid, and never include userids.
        if (info.isAnonymous) {
            jsonObject.put("deviceid", info.mappedIdForRefresh)
            jsonObject.put("anondeviceid", info.mappedDeviceId)
            jsonObject.put("time", info.anonymousIdTime)
            return@runCatching jsonObject
        }
        jsonObject.put("deviceid", info.mappedDeviceId)
        val mappedUserIds = info.mappedUserIds
        if (mappedUserIds.isNotEmpty()) {
            val userIds = JSONArray()
            mappedUserIds.forEach {user->
                val userInfo = AppticsCoreGraph.appticsUserManager.getUserWithAppticsId(user)
                // Only users known to this SDK (not migrated from the old SDK) are sent
                if (userInfo != null && !userInfo.fromOldSDK) {
                    userIds.put(user)
                }
            }
            // "userids" is left out rather than sent empty when every mapped user was filtered
            // out.
            if (userIds.length() > 0) {
                jsonObject.put("userids", userIds)
            }
            return@runCatching jsonObject
        }
        return@runCatching jsonObject
    } else {
        // The token is split on "." and the second segment is Base64-decoded as JSON, so a token
        // with fewer than two segments or an unparsable payload throws and the whole body becomes
        // null.
        val rawToken = Base64.decode(info.authToken.split(".")[1], Base64.DEFAULT)
        val decodedJson = JSONObject(String(rawToken))
        val sessionToken = decodedJson.getString("sessionToken")
        val decryptedToken = rsaDecrypt(context, sessionToken, targetDc)
        // When the session token cannot be decrypted, the body falls back to the device uuid, as
        // for an empty auth token.
        if (decryptedToken != null) {
            jsonObject.put("sessionToken", rsaEncrypt(context, decryptedToken, targetDc))
            if (info.isAnonymous) {
                jsonObject.put("deviceid", info.mappedIdForRefresh)
                jsonObject.put("anondeviceid", info.mappedDeviceId)
                jsonObject.put("time", info.anonymousIdTime)
                return@runCatching jsonObject
            }
            jsonObject.put("deviceid", info.mappedDeviceId)
            if (info.mappedUserIds.isNotEmpty()) {
                val userIds = JSONArray()
                // With a decryptable session token, every mapped user id is sent without the
                // old-SDK filter.
                info.mappedUserIds.forEach { userId ->
                    userIds.put(userId)
                }
                jsonObject.put("userids", userIds)
            }
            return@runCatching jsonObject
        } else {
            appticsDB.safeDbCall(getDeviceInfoFallback(info)) ?: return null
            val registeredInApptics = appticsDB.safeDbCall(deviceInfoRegisteredInApptics()) ?: return null
            jsonObject.put("uuid", rsaEncrypt(context, registeredInApptics, targetDc))
            if (info.isAnonymous) {
                jsonObject.put("deviceid", info.mappedIdForRefresh)
                jsonObject.put("anondeviceid", info.mappedDeviceId)
                jsonObject.put("time", info.anonymousIdTime)
                return@runCatching jsonObject
            }
            jsonObject.put("deviceid", info.mappedDeviceId)
            if (info.mappedUserIds.isNotEmpty()) {
                val userIds = JSONArray()
                info.mappedUserIds.forEach {user->
                    val userInfo = AppticsCoreGraph.appticsUserManager.getUserWithAppticsId(user)
                    if (userInfo != null && !userInfo.fromOldSDK) {
                        userIds.put(user)
                    }
                }
                if (userIds.length() > 0) {
                    jsonObject.put("userids", userIds)
                }
                return@runCatching jsonObject
            }
            return@runCatching jsonObject
        }
    }
}.getOrNull()
