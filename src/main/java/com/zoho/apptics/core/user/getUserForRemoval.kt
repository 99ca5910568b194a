/*
 * Fetches a stored user by id, org id and the context's base URL; a null org id is passed as
 * empty.
 */
package com.zoho.apptics.core.user

import android.content.Context
import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.getBaseUrl

internal suspend fun AppticsDB.getUserForRemoval(userId: String, orgId: String?, context: Context)
        =getUserDao().getUserWithId(userId, orgId ?: "", context.getBaseUrl())
