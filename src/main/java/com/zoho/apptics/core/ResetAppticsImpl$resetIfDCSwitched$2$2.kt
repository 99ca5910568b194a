package com.zoho.apptics.core

//In case DC Switch is detected, database is cleared completely. Even user data is not retained
private suspend fun AppticsDB.clearTablesIfDcSwitched() {
    clearAllTables()
}
