/*
 * Declares a registry of AppticsDataProcessor instances keyed by a dc name, reachable one at a
 * time through getProcessor or all together through allProcessors. It also lists dc names and
 * repeats the string properties a single processor has.
 */
package com.zoho.apptics.core

interface AppticsDataProcessorRegistry {

    fun getProcessor(dcName: String): AppticsDataProcessor?
    val allProcessors: Map<String, AppticsDataProcessor>

    val DCNames:List<String>

    val appticsZak: String
    val appticsBaseUrl: String
    val appticsAppId: String
    val appticsBgSync: String
    val appticsMode: String
    val appticsShowLogs: String
    val appticsDefaultState: String
    val appticsAnonymityType: String
    val appticsAaid: String
    val appticsApid: String
    val appticsRsaKey: String

    val appticsMapId: String
    val appticsFrameworkId: String
    val appticsAppVersionId: String
    val appticsAppReleaseVersionId: String
    val appticsPlatformId: String
    val appticsPortalId: String
    val appticsProjectId: String
    val defaultDC: String
    val supportedDCs:Array<String>
}
