package com.zoho.apptics.core

import androidx.room.withTransaction

private suspend fun AppticsDB.resetInTransaction() {
    // One Room transaction means the reset is applied fully or not at all.
    withTransaction {
        resetAppticsData(this)
    }
}
