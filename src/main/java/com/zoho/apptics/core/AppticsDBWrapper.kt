/*
 * Declares a suspending accessor that returns an AppticsDB instance.
 */
package com.zoho.apptics.core

internal interface AppticsDBWrapper{
    suspend fun getInstance(): AppticsDB
}
