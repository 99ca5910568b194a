/*
 * Keeps one JWT record per mapped device id in the database and hands out bearer tokens from it.
 * addOrUpdateToken and updateUserPrivilege write records, and getBearerToken reads them, returning
 * the stored token while it is under an hour old and otherwise refreshing it or fetching a fresh
 * one over the network. Every database access goes through safeDbCall, and the three token methods
 * run on the IO dispatcher.
 */
package com.zoho.apptics.core.jwt

import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.safeDbCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AppticsJwtManagerImpl (
    private val appticsDB: AppticsDBWrapper,
    private val freshTokenGenerator: FreshTokenGenerator,
    private val tokenRefresher: TokenRefresher
): AppticsJwtManager {

    /**
     * Makes getBearerToken calls run one at a time, across all device ids, so parallel callers
     * never fetch or refresh at once.
     */
    private val mutex = Mutex()

    override suspend fun getJWTforDeviceId(deviceId: String): AppticsJwtInfo?{
        return safeDbCall(appticsDB) { getJwtInfoForMappedDeviceId(deviceId) }
    }

    override suspend fun addOrUpdateToken(
        mappedDeviceId: String,
        token: String,
        fetchedTime: Long,
        mappedIdForRefreshing: String,
        anonymousIdTime: Long
    ) {
        withContext(Dispatchers.IO){
            val info = safeDbCall(appticsDB) { getJwtInfoForMappedDeviceId(mappedDeviceId) }
            if (info != null){
                info.authToken = token
                info.fetchedTimeInMillis = fetchedTime
                // A zero anonymousIdTime keeps the stored value.
                anonymousIdTime.takeIf { it != 0L }?.run {
                    info.anonymousIdTime = this
                }
                // An empty refresh id keeps the stored mapping.
                if (mappedIdForRefreshing.isNotEmpty()){
                    info.mappedIdForRefresh = mappedIdForRefreshing
                }
                safeDbCall(appticsDB) { saveJwtInfo(info) }
            }else{
                // A new record counts as anonymous exactly when a refresh mapping id is supplied.
                safeDbCall(appticsDB) { insertJwtInfo(
                    mappedDeviceId = mappedDeviceId,
                    token = token,
                    fetchedTime = fetchedTime,
                    isAnonymous = mappedIdForRefreshing.isNotEmpty(),
                    mappedIdForRefreshing = mappedIdForRefreshing,
                    anonymousIdTime = anonymousIdTime
                ) }
            }
        }
    }

    override suspend fun updateUserPrivilege(appticsDeviceId: String, appticsUserId: String, token: String) {
        withContext(Dispatchers.IO){
            val info = safeDbCall(appticsDB) { getJwtInfoForMappedDeviceId(appticsDeviceId) }
            // Missing or anonymous records are left unchanged, so user ids are only attached to
            // non-anonymous devices.
            if (info == null || info.isAnonymous){
                return@withContext
            }
            info.mappedUserIds.add(appticsUserId)
            info.authToken = token
            safeDbCall(appticsDB) { saveJwtInfo(info) }
        }

    }

    override suspend fun getBearerToken(
        deviceId: String,
        doRefresh: Boolean,
        dontFetchFromNetwork: Boolean,
        targetDc: String?
    ): String? {
        return withContext(Dispatchers.IO){
            mutex.withLock {
                val info = safeDbCall(appticsDB) { getJwtInfoForMappedDeviceId(deviceId) }
                if (info == null){
                    // With no stored record and network use disallowed, null comes back without
                    // any request.
                    if (dontFetchFromNetwork) return@withContext null
                    val freshToken = freshTokenGenerator.fetchToken(targetDc)
                    if (!freshToken.isNullOrEmpty()){
                        return@withContext freshToken
                    }
                }else{
                    // Tokens fetched an hour or more ago are refreshed
                    val tokenTime = getCurrentTime() - info.fetchedTimeInMillis
                    // For example, a token fetched 3,600,000 ms ago is refreshed, while one
                    // fetched 3,599,999 ms ago is returned as stored, unless doRefresh forces a
                    // refresh.
                    if (tokenTime >= 3600000L || doRefresh){
                        if (dontFetchFromNetwork) return@withContext null
                        val refreshedToken = tokenRefresher.refreshToken(info, targetDc)
                        if (!refreshedToken.isNullOrEmpty()){
                            return@withContext refreshedToken
                        }
                    }else{
                        return@withContext info.authToken
                    }
                }
                // Reached when a fetch or refresh gives null or empty, so a failure yields null
                // rather than the old token.
                null
            }
        }

    }

}
