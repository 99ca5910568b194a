/*
 * Runs Apptics API calls with a bearer token after checking that the stored device record, and
 * optionally a user record, is complete. Both entry points take row ids and treat a user row id of
 * -1 as no user. On the IO dispatcher they pass the network, token, device and user to the
 * caller's request lambda. The pre-fetched path fails fast on any gap. The full path first syncs
 * the device and user with retries, resets Apptics on INVALID_DATA or INVALID_ATTEMPT, and retries
 * once with a new token after SESSION_TOKEN_EXPIRED.
 */
package com.zoho.apptics.core.network

import com.zoho.apptics.core.ResetApptics
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of AppticsAuthProtocol with network operations, JWT management, and error handling.
 * 
 * Handles authentication flow, JWT renewal on session token expiry, and resetting Apptics on invalid data.
 */
internal class AppticsAuthProtocolImpl(
    private val appticsNetwork: AppticsNetwork,
    private val appticsJwtManager: AppticsJwtManager,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsUserManager: AppticsUserManager,
    private val appticResetManager: ResetApptics
) : AppticsAuthProtocol {

    /**
     * Returns apiFailureResponse without calling networkRequest when the device or user record is
     * missing or incomplete, or when no token comes back; otherwise it returns networkRequest's
     * result with no reset or retry.
     */
    override suspend fun makeRequestWithAuthUsingPreFetchedValues(
        deviceRowId: Int,
        userRowId: Int,
        networkRequest: suspend (AppticsNetwork, String, AppticsDeviceInfo, AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            
            val appticsDeviceInfo = appticsDeviceManager.getDeviceInfoWithId(deviceRowId) ?: return@withContext AppticsResponse.apiFailureResponse()
            if (!appticsDeviceInfo.isValidDevice()) {
                return@withContext AppticsResponse.apiFailureResponse()
            }
            
            var appticsUserInfo: AppticsUserInfo? = null
            if (userRowId != -1) {
                // With a real user row, a missing user record fails the call.
                appticsUserInfo = appticsUserManager.getUserWithRowId(userRowId) ?: return@withContext AppticsResponse.apiFailureResponse()
                appticsUserInfo.let {
                    // Rejects a user whose appticsUserId is present but empty, or who has an orgId
                    // but a blank appticsOrgId; a null appticsUserId passes this check.
                    if ((it.appticsUserId?.isEmpty() == true) || (!it.orgId.isNullOrBlank() && it.appticsOrgId.isBlank())) {
                        return@withContext AppticsResponse.apiFailureResponse()
                    }
                }
            }
            
            // The token subject depends on whether there is a user: with a user row the deviceId
            // is used, and with -1 the anonymousId.
            val userId = if (userRowId != -1) appticsDeviceInfo.deviceId else appticsDeviceInfo.anonymousId

            // Requests the token with dontFetchFromNetwork = true; a null token fails the call.
            val bearerToken = appticsJwtManager.getBearerToken(userId, dontFetchFromNetwork = true)
                ?: return@withContext AppticsResponse.apiFailureResponse()

            return@withContext networkRequest(appticsNetwork, bearerToken, appticsDeviceInfo, appticsUserInfo)
        }
    }

    // A device record is usable only when all its server-assigned ids are present.
    private fun AppticsDeviceInfo.isValidDevice(): Boolean {
        return modelId != -1L && osVersionId != -1L && deviceId.isNotEmpty() && timeZoneId != -1L && deviceTypeId != -1L
    }

    /**
     * Unlike the pre-fetched path, this one syncs before sending and reacts to failure codes. For
     * example, a SESSION_TOKEN_EXPIRED reply leads to one more token request and a second
     * networkRequest call.
     */
    override suspend fun makeNetworkRequestWithAuth(
        deviceRowId: Int,
        userRowId: Int,
        networkRequest: suspend (AppticsNetwork, String, AppticsDeviceInfo, AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse {
        return withContext(Dispatchers.IO) {
            
            val appticsDeviceInfo = appticsDeviceManager.getDeviceInfoWithId(deviceRowId) ?: return@withContext AppticsResponse.apiFailureResponse()

            // A failed device sync result is returned to the caller unchanged, so its status code
            // is passed up; the user sync below works the same way.
            var appticsDeviceInfoSyncResult = appticsDeviceManager.syncDeviceWithRetry()
            when(appticsDeviceInfoSyncResult.isSuccess){
                true->{

                }
                false->{
                    return@withContext appticsDeviceInfoSyncResult
                }
            }

            var appticsUserInfo: AppticsUserInfo? = null
            if(userRowId != -1) {
                var appticsUserSyncResult = appticsUserManager.syncUserWithRetry(userRowId)
                when (appticsUserSyncResult.isSuccess) {
                    true -> {

                    }

                    false -> {
                        return@withContext appticsUserSyncResult
                    }
                }
                // This is read after the user sync and may be null; a null user is passed to
                // networkRequest rather than failing the call.
                appticsUserInfo = appticsUserManager.getUserWithRowId(userRowId)
            }

            // Current device info is required even when the stored record is valid and it goes
            // unused; a null here fails the call.
            val currentDeviceInfo = appticsDeviceManager.getCurrentDeviceInfo() ?: return@withContext AppticsResponse.apiFailureResponse()
            // The stored record is used only if it has every server id, otherwise the current
            // device info is used.
            val validDeviceInfo = if (appticsDeviceInfo.isValidDevice()) {
                appticsDeviceInfo // Cached record - use it directly, continue with current flow
            } else {
                currentDeviceInfo // Fallback to fresh current device info, continue with current flow
            }
            
            // Final validation to ensure we have all required fields using AppticsDeviceInfo parameters
            val requiredFieldsNull = validDeviceInfo.asMetaJson() == null
            if (requiredFieldsNull) return@withContext AppticsResponse.apiFailureResponse()
            
            val userId = if (userRowId != -1) validDeviceInfo.deviceId else validDeviceInfo.anonymousId
            // The device's dc value becomes the target dc for the token request.
            val orgId = validDeviceInfo.dc
            val bearerToken = appticsJwtManager.getBearerToken(userId, targetDc = orgId)
                ?: return@withContext AppticsResponse.apiFailureResponse()
            val networkResponse = networkRequest(appticsNetwork, bearerToken, validDeviceInfo, appticsUserInfo)

            if (!networkResponse.isSuccess){
                when(networkResponse.statusCode){
                    AppticsResponse.StatusCodes.INVALID_DATA,
                    AppticsResponse.StatusCodes.INVALID_ATTEMPT-> {
                        // After the reset, the failing response still falls through to the when
                        // below and is returned unchanged.
                        appticResetManager.reset()
                    }
                    else -> Unit
                }
            }
            if (networkResponse.isSuccess) return@withContext networkResponse

            when (networkResponse.statusCode) {
                AppticsResponse.StatusCodes.SESSION_TOKEN_EXPIRED -> {
                    val newUserId = if (userRowId != -1) validDeviceInfo.deviceId else validDeviceInfo.anonymousId
                    val newOrgId = validDeviceInfo.dc
                    // Passes true as the second argument, unlike the first token request for this
                    // call.
                    val newBearerToken = appticsJwtManager.getBearerToken(newUserId, true, targetDc = newOrgId)
                        ?: return@withContext AppticsResponse.apiFailureResponse()
                    // This retry's response is returned without checking, so a second expiry is
                    // neither retried nor followed by a reset.
                    return@withContext networkRequest(appticsNetwork, newBearerToken, validDeviceInfo, appticsUserInfo)
                }
                else -> {
                    return@withContext networkResponse
                }
            }
        }
    }
}
