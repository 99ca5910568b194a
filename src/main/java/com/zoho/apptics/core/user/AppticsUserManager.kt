/*
 * Declares operations to add, look up, remove and sync users stored as AppticsUserInfo rows, plus
 * reading and writing org tracking status. The current user is kept as a row id, and lookups can
 * go by userId with orgId, by apptics id or by row id.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.common.AppticsUser
import com.zoho.apptics.core.network.AppticsResponse
import java.util.concurrent.atomic.AtomicInteger

internal interface AppticsUserManager {

    /**
     * Held in an AtomicInteger so the row id can be read and replaced from several threads without
     * a lock.
     */
    var currentUserRowId: AtomicInteger

    fun init()

    fun setUserChangeListener(listener: AppticsUserChangeListener)

    fun setOnUserChangeListener(listener: AppticsUserChangeListener)

    suspend fun getCurrentUser(): AppticsUserInfo?

    suspend fun removeUser(userId: String, orgId: String?)

    suspend fun markUserIdAsObtainedFromOldSDK(appticsUserId: String)

    suspend fun addUser(userId: String, orgId: String? = null, userProps: AppticsUser.AppticsUserProperty? = null)

    suspend fun getUserWithId(id: String, orgId: String?): AppticsUserInfo?

    suspend fun getUserWithAppticsId(appticsId: String): AppticsUserInfo?

    suspend fun getUserWithRowId(rowId: Int): AppticsUserInfo?

    suspend fun syncUserWithRetry(userRowId: Int, notifyUserChange: Boolean = false): AppticsResponse

    suspend fun addOrgTrackingStatus(isEnabled: Boolean, appticsUserInfo: AppticsUserInfo?)

    suspend fun getOrgTrackingStatus() : Boolean

}
