/*
 * Reads one user by its integer row id through the user DAO.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.getUserWithRowId(rowId: Int): AppticsUserInfo?
        = this.getUserDao().getUserWithRowId(rowId)
