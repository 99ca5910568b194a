/*
 * Room data access for stored AppticsUserInfo rows, looked up by user, org and dc together, by
 * appticsUserId or by rowId. The isCurrent flag marks the current user, and getCurrentUser returns
 * at most one such row.
 */
package com.zoho.apptics.core.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
internal interface UserDao {

    /**
     * REPLACE makes an insert whose key collides overwrite the existing row rather than fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userInfo: AppticsUserInfo):Long?

    @Query("SELECT * FROM AppticsUserInfo WHERE userId = :id AND orgId = :orgId AND dc = :dc")
    suspend fun getUserWithId(id:String,orgId:String,dc:String):AppticsUserInfo?

    @Query("SELECT * FROM AppticsUserInfo WHERE appticsUserId = :appticsId")
    suspend fun getUserWithAppticsId(appticsId:String):AppticsUserInfo?

    @Query("SELECT * FROM AppticsUserInfo WHERE rowId = :id")
    suspend fun getUserWithRowId(id:Int):AppticsUserInfo?

    @Query("SELECT * FROM AppticsUserInfo WHERE isCurrent = 1 LIMIT 1")
    suspend fun getCurrentUser():AppticsUserInfo?

    @Update
    suspend fun update(userInfo: AppticsUserInfo)

    // Clears the current flag on every user, then saves the given user in the same transaction.
    @Transaction
    suspend fun updateUserAndUpdateIsCurrent(userInfo: AppticsUserInfo){
        // This must run before the update, or the flag just written for the given user would be
        // cleared too.
        updateIsCurrentToFalse()
        update(userInfo)
    }

    @Query("UPDATE AppticsUserInfo SET isCurrent = 0")
    suspend fun updateIsCurrentToFalse()

    /**
     * Blanks the three apptics ids on every row but keeps the rows, their user keys and their
     * isCurrent flags.
     */
    @Query("UPDATE AppticsUserInfo SET appticsUserId = '', appticsOrgId = '', appVersionId = ''")
    suspend fun resetUsers()

}
