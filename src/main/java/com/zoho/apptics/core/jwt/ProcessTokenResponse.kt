package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.safeDbCall

/**
 * Returns the new token on success, or null when the request failed or the registration was
 * rejected and reset.
 */
internal suspend fun TokenRefresher.processTokenResponse(response: AppticsResponse, jwtInfo: AppticsJwtInfo): String? {
    return if (response.isSuccess) {
        val token = with(response.dataJson) {
            // Anonymous sessions read "anon_token"; a missing key yields an empty string, not
            // null.
            if (jwtInfo.isAnonymous) optString("anon_token") else optString("token")
        }
        // An empty token is returned but never stored, so the saved JWT stays unchanged.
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
