/*
 * Requests a fresh bearer token from the network for the current app, optionally against a
 * specific data center. fetchToken builds a JSON payload holding the app version id and aaid, and
 * callFetchTokenApi sends it JWT-encoded, together with the stored random UUID after RSA
 * encryption and the ids resolved for targetDc. A missing UUID, a null encryption result or an
 * exception from the network call all collapse into the same failure response, so callers only
 * ever see a token string or null. All of the work runs on Dispatchers.IO.
 */
package com.zoho.apptics.core.jwt

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.getAaId
import com.zoho.apptics.core.getApId
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getFrameworkId
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getMapId
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getRandomUUID
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.rsaEncrypt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class FreshTokenGenerator(
    private val context: Context,
    private val featureFlag: FeatureFlags,
    private val appticsNetwork: AppticsNetwork,
    private val preferences: SharedPreferences
) {

    /**
     * Passing null for targetDc leaves each id lookup to pick its own data center.
     */
    suspend fun fetchToken(targetDc: String? = null): String? {
        return withContext(Dispatchers.IO) {
            val payloadObject = JSONObject().apply {
                put("appversionid", context.getAppVersionId())
                put("aaid", context.getAaId())
            }

            val response = callFetchTokenApi(payloadObject, targetDc)
            // optString returns an empty string rather than null when a successful response has no
            // "token" field.
            if (response.isSuccess) response.dataJson.optString("token")
            else null
        }
    }

    private suspend fun callFetchTokenApi(payloadObject: JSONObject, targetDc: String? = null): AppticsResponse {
        val uuid = preferences.getRandomUUID()
        // Without a stored UUID there is nothing to encrypt, and the request is never sent.
        val encryptedId = if (uuid != null) context.rsaEncrypt(uuid,targetDc) else null
        return if (encryptedId == null) {
            AppticsResponse.apiFailureResponse()
        } else {
            // runCatching turns any exception from callWith into the failure response the caller
            // already treats as null.
            runCatching {
                appticsNetwork.callWith(
                    request = AppticsHttpService.getBearerToken(
                        mapid = context.getMapId(targetDc),
                        apid = context.getApId(targetDc),
                        uuid = encryptedId,
                        requestBody = context.getJwtEncodedPayloadString(payloadObject.toString(),targetDc),
                        portalId = getZsoId(targetDc),
                        projectID = getProjectId(targetDc),
                        frameworkId = context.getFrameworkId(targetDc),
                        appVersionId = context.getAppVersionId(targetDc),
                        targetDc = targetDc
                    )
                )
            }.getOrElse {
                AppticsResponse.apiFailureResponse()
            }
        }
    }
}
