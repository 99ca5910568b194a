/*
 * Row shape returned by the grouping query, one per distinct device, user and first-attempt time.
 */
package com.zoho.apptics.core.exceptions

internal class ExceptionGroups(val deviceRowId : Int, val userRowId : Int, val firstAttemptTimestamp : Long){

}
