package com.zoho.apptics.core.device

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.user.AppticsUserInfo

/**
 * Inserts a migrated user record through the user DAO rather than the device DAO.
 */
internal class MigratedUserInfoInsertCall(private val migratedUser: AppticsUserInfo){

    suspend operator fun invoke(db : AppticsDB) : Long {
        // Returns the user DAO's insert result as a Long, unchanged.
        return db.getUserDao().insert(migratedUser)
    }

}
