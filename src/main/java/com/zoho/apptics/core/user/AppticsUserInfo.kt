package com.zoho.apptics.core.user

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["userId", "orgId", "dc"], unique = true)])
internal data class AppticsUserInfo(val userId: String, val appVersionId: String, var isCurrent: Boolean) {

    /**
     * Room treats 0 as unset here and assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0

    var appticsUserId = ""

    var orgId = ""

    var appticsOrgId = ""

    var fromOldSDK = false

    var isCustomerTracked = true

    var userProperties: String? = null

    var dc = ""

}
