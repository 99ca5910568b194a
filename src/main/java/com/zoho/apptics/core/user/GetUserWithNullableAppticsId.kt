package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

/**
 * The id may be null; a null id matches no row, as in the DAO query.
 */
internal suspend fun AppticsDB.getUserWithAppticsId(appticsUserId: String?)
        :AppticsUserInfo? =
        appticsUserId?.let { this.getUserDao().getUserWithAppticsId(it) }
