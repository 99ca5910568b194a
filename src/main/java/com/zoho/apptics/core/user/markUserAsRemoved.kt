/*
 * Saves the passed user unchanged via the DAO update; it sets no removal state itself.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB

internal suspend fun AppticsDB.markUserAsRemoved(userInfo: AppticsUserInfo) {
    getUserDao().update(userInfo)
}
