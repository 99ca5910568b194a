package com.zoho.apptics.core.network

import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.user.AppticsUserInfo

/**
 * [AppticsNetwork] Object can invoke most apis using this protocol
 * - To invoke auth required APIs
 */
internal interface AppticsAuthProtocol {
    /**
     * A userRowId of -1 is the default, which is what lets the request lambda receive a null
     * AppticsUserInfo; the String argument is supplied by the implementation.
     */
    suspend fun makeNetworkRequestWithAuth(
        deviceRowId: Int, userRowId: Int = -1,
        networkRequest: suspend (AppticsNetwork, String, AppticsDeviceInfo, AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse

     /**
      * This has the same shape as makeNetworkRequestWithAuth, so callers can switch between the
      * two without changing their request lambda.
      */
     suspend fun makeRequestWithAuthUsingPreFetchedValues(
        deviceRowId: Int, userRowId: Int = -1,
        networkRequest: suspend (AppticsNetwork, String, AppticsDeviceInfo, AppticsUserInfo?) -> AppticsResponse
    ): AppticsResponse
}
