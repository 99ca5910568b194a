/*
 * Room access to stored AppticsJwtInfo rows, looked up by mappedDeviceId and removable in bulk by
 * either of their two id columns.
 */
package com.zoho.apptics.core.jwt

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface JwtDao {
    @Insert
    suspend fun insert(jwtInfo: AppticsJwtInfo)

    @Update
    suspend fun update(jwtInfo: AppticsJwtInfo)

    @Query("SELECT * FROM AppticsJwtInfo WHERE mappedDeviceId LIKE :deviceId")
    suspend fun getJwtInfo(deviceId: String): AppticsJwtInfo?

    @Query("DELETE FROM AppticsJwtInfo")
    suspend fun clear()

    /**
     * A row goes if either its mappedDeviceId or its mappedIdForRefresh is in the list.
     */
    @Query("DELETE FROM AppticsJwtInfo WHERE mappedDeviceId IN (:deviceIds) OR mappedIdForRefresh IN (:deviceIds)")
    suspend fun deleteByDeviceIds(deviceIds: List<String>)
}
