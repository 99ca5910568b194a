package com.zoho.apptics.core

private suspend fun AppticsDB.clearAllData() {
    // Empties every table, user rows included; nothing survives this call.
    clearAllTables()
}
