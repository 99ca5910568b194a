package com.zoho.apptics.core

import androidx.room.withTransaction

private suspend fun AppticsDB.resetForDcSwitch() {
    // The transaction keeps the user reset atomic against other writes.
    withTransaction {
        resetDcSwitchUsers()
    }
}
