/*
 * Passes the given user info unchanged to userDao's update call.
 */
package com.zoho.apptics.core.user

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.userDao

internal suspend fun AppticsDB.addOrgTrackingStatus(appticsUserInfo: AppticsUserInfo) {
    userDao.update(appticsUserInfo)
}
