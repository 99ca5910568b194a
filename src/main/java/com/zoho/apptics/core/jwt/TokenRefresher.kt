package com.zoho.apptics.core.jwt

import android.content.Context
import android.content.SharedPreferences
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
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class TokenRefresher(
    private val context: Context,
    private val appticsDB: AppticsDBWrapper,
    private val featureFlags: FeatureFlags,
    private val appticsNetwork: AppticsNetwork,
    private val preferences: SharedPreferences,
    private val appticsResetManager: ResetApptics
) {
    /**
     * Returns null when no request body can be built; targetDc is passed to every lookup so body,
     * keys and ids come from the same data centre.
     */
    suspend fun refreshToken(jwtInfo: AppticsJwtInfo, targetDc: String? = null): String? {
        return withContext(Dispatchers.IO) {
            val authTokenRequestBody = getRefreshTokenRequestBody(jwtInfo, targetDc) ?: return@withContext null
            // The cached token is blanked in memory and in the database before the network call,
            // so a failed refresh leaves no stale token in use.
            jwtInfo.authToken = ""
            appticsDB.safeDbCall(clearAuthTokenBlock(jwtInfo))
            val response = callFetchTokenApi(authTokenRequestBody, targetDc)
            if (response.statusCode == AppticsResponse.StatusCodes.INVALID_DATA) {
                var usersFetchedFromOldSDK = false
                // Only ids that parse as a Long are re-marked as coming from the old SDK; any
                // other id is skipped by the catch.
                for (userZuid in jwtInfo.mappedUserIds) {
                    try {
                        userZuid.toLong()
                        AppticsCoreGraph.appticsUserManager.markUserIdAsObtainedFromOldSDK(userZuid)
                        usersFetchedFromOldSDK = true
                    } catch (e: Exception) {
                        // Non-numeric ids are skipped.
                    }
                }
                // The retry runs only if at least one id was re-marked, because that changes the
                // rebuilt request body; otherwise the INVALID_DATA response falls through to
                // processResponse.
                if (usersFetchedFromOldSDK) {
                    val retryRequestBody = getRefreshTokenRequestBody(jwtInfo, targetDc)
                    // A null rebuilt body makes the whole refresh return null instead of
                    // processing the first response.
                    return@withContext retryRequestBody?.let {
                        val response = callFetchTokenApi(it, targetDc)
                        processResponse(response, jwtInfo)
                    }
                }
            }
            if (response.statusCode == AppticsResponse.StatusCodes.REFRESH_TOKEN_EXPIRED) {
                // One retry with a freshly built body; a second REFRESH_TOKEN_EXPIRED is passed to
                // processResponse and not retried again.
                val retryRequestBody = getRefreshTokenRequestBody(jwtInfo, targetDc)
                return@withContext retryRequestBody?.let {
                    val response = callFetchTokenApi(it, targetDc)
                    processResponse(response, jwtInfo)
                }
            }
            return@withContext processResponse(response, jwtInfo)
        }
    }
    suspend fun processResponse(

        response: AppticsResponse,

        jwtInfo: AppticsJwtInfo,

    ): String? {

        return withContext(

            Dispatchers.IO) {

            processResponseBlock(response, appticsDB, context, appticsResetManager, jwtInfo)

        }

    }

    suspend fun getRefreshTokenRequestBody(

        jwtInfo: AppticsJwtInfo,

        targetDc: String? = null

    ): JSONObject? {

        return withContext(

            Dispatchers.IO) {

            getRefreshTokenRequestBodyBlock(context, appticsDB, targetDc, jwtInfo)

        }

    }
    private suspend fun callFetchTokenApi(request: JSONObject, targetDc: String? = null): AppticsResponse {
        val uuid = preferences.getRandomUUID()
        // Without a stored UUID, or if encryption yields null, no request is sent and an API
        // failure response is returned.
        val encryptedUUID = uuid?.let { context.rsaEncrypt(it, targetDc) } ?: return AppticsResponse.apiFailureResponse()
        // Exceptions thrown by the network call, or a null result, become an API failure response,
        // so callers always get a response object.
        return runCatching {
            appticsNetwork.callWith(
                request = AppticsHttpService.getBearerToken(
                    context.getMapId(dcName = targetDc),
                    context.getApId(dcName = targetDc),
                    encryptedUUID,
                    context.getJwtEncodedPayloadString(request.toString(), dcName = targetDc),
                    getZsoId(targetDc),
                    getProjectId(targetDc),
                    context.getFrameworkId(targetDc),context.getAppVersionId(targetDc), targetDc
                )
            )

        }.getOrNull() ?: AppticsResponse.apiFailureResponse()
    }
}
