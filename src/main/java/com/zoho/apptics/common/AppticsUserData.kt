/*
 * Bundles a user id with an optional org id and user property.
 */
package com.zoho.apptics.common

data class AppticsUserData(
    val userId: String,
    val orgId: String?,
    val userProperty: AppticsUser.AppticsUserProperty?
)
