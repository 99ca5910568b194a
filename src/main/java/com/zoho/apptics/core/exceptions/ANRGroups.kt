/*
 * One distinct device, user and first-attempt key from the grouping query.
 */
package com.zoho.apptics.core.exceptions

class ANRGroups(

    val deviceRowId: Int,

    val userRowId: Int,

    val firstAttemptTimestamp: Long
)
