package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

/**
 * The id may be null; the DAO query decides what a null matches.
 */
suspend fun AppticsDB.getUserWithAppticsId(appticsUserId: String?)
        :AppticsUserInfo? =
        this.getUserDao().getUserWithAppticsId(appticsUserId)
