/*
 * Gets a fresh auth token for a stored JWT record: it builds a request body, sends it to the token
 * endpoint and saves the returned token in the database. refreshToken drives the flow. It builds
 * the first body from the record as stored, then blanks the stored token and persists that, and
 * only then calls the network. Because the token is already blank, every retry body takes the
 * device-uuid branch of the builder rather than the session-token branch. processTokenResponse
 * either stores a non-empty token with its fetch time or resets local state when the server
 * rejects the data.
 */
package com.zoho.apptics.core.jwt

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.ResetApptics
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.getRandomUUID
import com.zoho.apptics.core.rsaEncrypt
import com.zoho.apptics.core.getMapId
import com.zoho.apptics.core.getApId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getFrameworkId
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.rsaDecrypt
import com.zoho.apptics.core.deviceDao
import com.zoho.apptics.core.jwtDao
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The preferences supply the random UUID sent with each token call, and appticsResetManager is
 * used only when the server rejects the request.
 */
internal class TokenRefresher(
    private val context: Context,
    private val appticsDB: AppticsDBWrapper,
    private val featureFlags: FeatureFlags,
    private val appticsNetwork: AppticsNetwork,
    private val preferences: SharedPreferences,
    private val appticsResetManager: ResetApptics
) {
    /**
     * Returns the new token, or null when no body can be built or the call fails. At most one
     * retry is made, and only for the INVALID_DATA and REFRESH_TOKEN_EXPIRED statuses.
     */
    suspend fun refreshToken(jwtInfo: AppticsJwtInfo, targetDc: String? = null): String? {
        return withContext(Dispatchers.IO) {
            // The body is built before the token is cleared, so a stored session token can still
            // be used for the first attempt.
            val authTokenRequestBody = getRefreshTokenRequestBody(jwtInfo, targetDc) ?: return@withContext null
            // From here on, the saved record has an empty token, so later body builds include the
            // encrypted device uuid instead of a session token.
            jwtInfo.authToken = ""
            appticsDB.safeDbCall { updateJwtInfo(this, jwtInfo) }
            val response = callFetchTokenApi(authTokenRequestBody, targetDc)
            // INVALID_DATA may mean some mapped user ids came from the old SDK. Those ids are
            // marked so that the retry body leaves them out.
            if (response.statusCode == AppticsResponse.StatusCodes.INVALID_DATA) {
                var usersFetchedFromOldSDK = false
                for (userZuid in jwtInfo.mappedUserIds) {
                    try {
                        // Only numeric ids count as old-SDK ids. For example, "12345" parses and
                        // is marked, while "abc" throws and is skipped.
                        userZuid.toLong()
                        AppticsCoreGraph.appticsUserManager.markUserIdAsObtainedFromOldSDK(userZuid)
                        usersFetchedFromOldSDK = true
                    } catch (e: Exception) {
                        // Non-numeric ids are skipped.
                    }
                }
                // If no id was marked, control falls through to processResponse, where
                // INVALID_DATA triggers a reset.
                if (usersFetchedFromOldSDK) {
                    val retryRequestBody = getRefreshTokenRequestBody(jwtInfo, targetDc)
                    return@withContext retryRequestBody?.let {
                        val response = callFetchTokenApi(it, targetDc)
                        processResponse(response, jwtInfo)
                    }
                }
            }
            // The retry body is built from the now-empty token, so it authenticates with the
            // device uuid.
            if (response.statusCode == AppticsResponse.StatusCodes.REFRESH_TOKEN_EXPIRED) {
                val retryRequestBody = getRefreshTokenRequestBody(jwtInfo, targetDc)
                return@withContext retryRequestBody?.let {
                    val response = callFetchTokenApi(it, targetDc)
                    processResponse(response, jwtInfo)
                }
            }
            return@withContext processResponse(response, jwtInfo)
        }
    }
    /**
     * Public entry that runs processTokenResponse on the IO dispatcher.
     */
    suspend fun processResponse(

        response: AppticsResponse,

        jwtInfo: AppticsJwtInfo,

    ): String? {

        return withContext(

            Dispatchers.IO) {

            processTokenResponse(response, jwtInfo)

        }

    }

    /**
     * Public entry that runs the private builder on the IO dispatcher. The private builder takes
     * the same arguments in the opposite order.
     */
    suspend fun getRefreshTokenRequestBody(

        jwtInfo: AppticsJwtInfo,

        targetDc: String? = null

    ): JSONObject? {

        return withContext(

            Dispatchers.IO) {

            getRefreshTokenRequestBody(targetDc, jwtInfo)

        }

    }
    private suspend fun callFetchTokenApi(request: JSONObject, targetDc: String? = null): AppticsResponse {
        // If either the UUID or its encryption is null, the call returns a failure response and
        // the network is never reached.
        val uuid = preferences.getRandomUUID()
        val encryptedUUID = uuid?.let { context.rsaEncrypt(it, targetDc) } ?: return AppticsResponse.apiFailureResponse()
        // Any exception thrown by the request, and any null result, becomes apiFailureResponse, so
        // callers always get a response object.
        return runCatching {
            appticsNetwork.callWith(
                request = AppticsHttpService.getBearerToken(
                    context.getMapId(targetDc = targetDc),
                    context.getApId(targetDc = targetDc),
                    encryptedUUID,
                    context.getJwtEncodedPayloadString(request.toString(), targetDc = targetDc),
                    getZsoId(targetDc),
                    getProjectId(targetDc),
                    context.getFrameworkId(targetDc),context.getAppVersionId(targetDc), targetDc
                )
            )

        }.getOrNull() ?: AppticsResponse.apiFailureResponse()
    }

    private suspend fun updateJwtInfo(db: AppticsDB, jwtInfo: AppticsJwtInfo) {
        db.getJwtDao().update(jwtInfo)
    }

    private suspend fun processTokenResponse(response: AppticsResponse, jwtInfo: AppticsJwtInfo): String? {
        return if (response.isSuccess) {
            // Anonymous records read "anon_token" and all others read "token". optString yields an
            // empty string when the key is absent.
            val token = with(response.dataJson) {
                if (jwtInfo.isAnonymous) optString("anon_token") else optString("token")
            }
            // An empty token is not saved, but it is still returned to the caller as "" because
            // the response was a success.
            if (token.isNotEmpty()) {
                with(jwtInfo) {
                    fetchedTimeInMillis = getCurrentTime()
                    authToken = token
                }
                appticsDB.safeDbCall { jwtDao.update(jwtInfo) }
            }
            token
        } else if (response.statusCode == AppticsResponse.StatusCodes.INVALID_DATA || response.statusCode == AppticsResponse.StatusCodes.INVALID_ATTEMPT) {
            // The server rejected the stored registration, so local state is reset.
            appticsResetManager.reset()
            null
        } else {
            null
        }
    }

    /**
     * Has three branches: empty stored token, readable session token, and unreadable session
     * token. The first and last send the encrypted device uuid. Any exception makes the whole
     * builder return null.
     */
    private suspend fun getRefreshTokenRequestBody(targetDc: String?, info: AppticsJwtInfo): JSONObject? = runCatching {
        val jsonObject = JSONObject()
        jsonObject.put("appversionid", context.getAppVersionId(targetDc))
        jsonObject.put("aaid", context.getAaId(targetDc))
        if (info.authToken == "") {
            // The device info itself is unused. A missing row only aborts the build with null.
            appticsDB.safeDbCall(getDeviceInfo(info)) ?: return null
            val registeredInApptics = appticsDB.safeDbCall(lastSyncedDeviceUuidLookup) ?: return null
            jsonObject.put("uuid", context.rsaEncrypt(registeredInApptics, targetDc))
            // Anonymous bodies carry the refresh id, the device id and the anonymous id time, and
            // never any user ids.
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
                // If every user was filtered out, "userids" is left out entirely rather than sent
                // as an empty array.
                if (userIds.length() > 0) {
                    jsonObject.put("userids", userIds)
                }
                return@runCatching jsonObject
            }
            return@runCatching jsonObject
        } else {
            // Index 1 is the payload segment of a dot-separated JWT. A token without a dot throws,
            // and runCatching turns that into null.
            val rawToken = Base64.decode(info.authToken.split(".")[1], Base64.DEFAULT)
            val decodedJson = JSONObject(String(rawToken))
            val sessionToken = decodedJson.getString("sessionToken")
            // The session token is decrypted with the local key and then re-encrypted for the
            // target data centre before it is sent.
            val decryptedToken = context.rsaDecrypt(sessionToken, targetDc)
            if (decryptedToken != null) {
                jsonObject.put("sessionToken", context.rsaEncrypt(decryptedToken, targetDc))
                if (info.isAnonymous) {
                    jsonObject.put("deviceid", info.mappedIdForRefresh)
                    jsonObject.put("anondeviceid", info.mappedDeviceId)
                    jsonObject.put("time", info.anonymousIdTime)
                    return@runCatching jsonObject
                }
                jsonObject.put("deviceid", info.mappedDeviceId)
                // In this branch, every mapped user id is sent without the old-SDK filter.
                if (info.mappedUserIds.isNotEmpty()) {
                    val userIds = JSONArray()
                    info.mappedUserIds.forEach { userId ->
                        userIds.put(userId)
                    }
                    jsonObject.put("userids", userIds)
                }
                return@runCatching jsonObject
            } else {
                // Decryption failed, so the body falls back to the same device-uuid form used when
                // the token is empty.
                appticsDB.safeDbCall(getDeviceInfo(info)) ?: return null
                val registeredInApptics = appticsDB.safeDbCall(lastSyncedDeviceUuidLookup) ?: return null
                jsonObject.put("uuid", context.rsaEncrypt(registeredInApptics, targetDc))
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
                    // As in the empty-token branch, the array is added only when at least one user
                    // passed the filter.
                    if (userIds.length() > 0) {
                        jsonObject.put("userids", userIds)
                    }
                    return@runCatching jsonObject
                }
                return@runCatching jsonObject
            }
        }
    }.getOrNull()

    /**
     * Anonymous records look up the device by the refresh id and others by the mapped device id.
     * The returned lambda is run through safeDbCall.
     */
    private fun getDeviceInfo(jwtInfo: AppticsJwtInfo): suspend (AppticsDB) -> AppticsDeviceInfo? = { db: AppticsDB ->
        db.deviceDao.getDeviceInfoWithAppticsDeviceId(if (jwtInfo.isAnonymous) jwtInfo.mappedIdForRefresh else jwtInfo.mappedDeviceId)
    }
}
