/*
 * Receives user-change callbacks, either as a removal flag or a stored row id.
 */
package com.zoho.apptics.core.user

internal interface AppticsUserChangeListener {

    suspend fun onUserChange(isRemoval: Boolean = false)

    suspend fun onUserChange(userRowId: Int)
}
