package com.zoho.apptics.core

/**
 * All operations suspend, so callers must run them from a coroutine.
 */
interface ResetApptics {
    /**
     * Reset if common Prefs is reseted
     */
    suspend fun resetIfDCSwitched()

    /**
     * Reset core preference
     */
    suspend fun reset()
    /**
     * Reset data and cache
     */
    suspend fun resetForDCSwitch()

    /**
     *Clear all user traits and device details
     */
    suspend fun clearAllPref()

    /**
     *Reset all from [ResetApptics.reset] ,  [ResetApptics.resetIfDCSwitched] , [ResetApptics.clearAllPref] ,[ResetApptics.resetForDCSwitch]
     */
    suspend fun resetAll()
}
