package com.zoho.apptics.core.network

/**
 * Interface for network operations that execute Apptics API requests.
 */
interface AppticsNetwork {
    /**
     * withAggressiveTimeout defaults to false, so callers opt in explicitly.
     */
    suspend fun callWith(
        withAggressiveTimeout : Boolean = false, request: AppticsRequest
    ) : AppticsResponse
}
