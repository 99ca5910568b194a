/*
 * Turns a server reply body into a success flag, a status code and a data object. The constructor
 * reads the JSON "result" field: "success" takes the "data" object, and "failure" maps
 * "error_code" to a StatusCodes value. Any other result, a null body or unparsable text yields
 * UNKNOWN_FAILURE. The companion factories build bodiless replies and then overwrite the flag and
 * code.
 */
package com.zoho.apptics.core.network

import org.json.JSONObject

class AppticsResponse(private val rawResponse: String? = null) {

    var isSuccess: Boolean = false
    var statusCode: StatusCodes = StatusCodes.NONE
    /**
     * Stays an empty object unless the reply was a success; it is never null.
     */
    var dataJson: JSONObject = JSONObject()

    init {
        try {
            if (rawResponse != null) {
                val respJson = JSONObject(rawResponse)
                // optString returns an empty string when "result" is missing, so that case falls
                // to the else branch.
                when (respJson.optString("result")) {
                    "success" -> {
                        isSuccess = true
                        statusCode = StatusCodes.SUCCESS
                        // A success without a "data" object still gets an empty JSONObject, so
                        // readers get an object rather than null.
                        dataJson = respJson.optJSONObject("data") ?: JSONObject()
                    }
                    "failure" -> {
                        isSuccess = false
                        // E.g. {"result":"failure","error_code":"INVALID_TOKEN"} gives
                        // REFRESH_TOKEN_EXPIRED; any unlisted code gives UNKNOWN_FAILURE.
                        statusCode = when (respJson.optString("error_code")) {
                            "INVALID_DATA" -> StatusCodes.INVALID_DATA
                            "INVALID_UUID" -> StatusCodes.INVALID_UUID
                            "INVALID_TOKEN" -> StatusCodes.REFRESH_TOKEN_EXPIRED
                            "URL_ROLLING_THROTTLES_LIMIT_EXCEEDED" -> StatusCodes.URL_THROTTLING_ERROR
                            "INVALID_ATTEMPT" -> StatusCodes.INVALID_ATTEMPT
                            "SESSION_TOKEN_EXPIRED" -> StatusCodes.SESSION_TOKEN_EXPIRED
                            else -> StatusCodes.UNKNOWN_FAILURE
                        }
                    }
                    else -> {
                        isSuccess = false
                        statusCode = StatusCodes.UNKNOWN_FAILURE
                    }
                }
            } else {
                isSuccess = false
                statusCode = StatusCodes.UNKNOWN_FAILURE
            }
        } catch (e: Exception) {
            // Text that is not a JSON object makes the JSONObject constructor throw JSONException,
            // which is caught here.
            isSuccess = false
            statusCode = StatusCodes.UNKNOWN_FAILURE
        }
    }

    /**
     * NONE is only the field default, since every constructor path replaces it; within this class,
     * UNKNOWN_HOST is set only by unknownHostResponse.
     */
    enum class StatusCodes {
        NONE, SUCCESS, UNKNOWN_HOST, UNKNOWN_FAILURE, URL_THROTTLING_ERROR, SESSION_TOKEN_EXPIRED, REFRESH_TOKEN_EXPIRED, INVALID_UUID, INVALID_DATA, INVALID_ATTEMPT
    }

    companion object {
        /**
         * Runs the null-body path first, which gives UNKNOWN_FAILURE, then apply overrides it to a
         * success whose dataJson stays empty.
         */
        fun dummySuccessResponse(): AppticsResponse {
            return AppticsResponse(null).apply {
                this.isSuccess = true
                this.statusCode = StatusCodes.SUCCESS
            }
        }

        fun apiFailureResponse(): AppticsResponse {
            return AppticsResponse(null).apply {
                this.isSuccess = false
                this.statusCode = StatusCodes.UNKNOWN_FAILURE
            }
        }

        fun unknownHostResponse(): AppticsResponse {
            return AppticsResponse(null).apply {
                this.isSuccess = false
                this.statusCode = StatusCodes.UNKNOWN_HOST
            }
        }
    }
}
