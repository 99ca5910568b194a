package com.zoho.apptics.core

internal suspend fun AppticsDB.resetDcSwitchUsers() {
    // Only the users are reset here; the caller supplies the transaction.
    userDao.resetUsers()
}
