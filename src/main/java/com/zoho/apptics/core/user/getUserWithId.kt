/*
 * Runs the same DAO lookup as getUserForRemoval but declares a nullable AppticsUserInfo result; a
 * null org id is passed as empty.
 */
package com.zoho.apptics.core.user

import android.content.Context
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.getBaseUrl

internal suspend fun AppticsDB.getUserWithId(id: String, orgId: String?, context: Context): AppticsUserInfo?
        = this.getUserDao().getUserWithId(id, orgId ?: "", context.getBaseUrl())
