/*
 * Maps each data-centre name to its own AppticsResourceProcessor. Every registry-level setting is
 * answered by the processor stored under defaultDC. The map is built once. The getters are get()
 * properties that read through on each access, so a value such as the base URL reflects the system
 * property at the time it is read.
 */
package com.zoho.apptics.core

import com.zoho.apptics.core.AppticsResourceProcessor.Companion.DEFAULT_DC
import com.zoho.apptics.core.AppticsResourceProcessor.Companion.SECOND_DC

/**
 * The example host's data centres, in the place of the registry the host build generates when
 * several {dc}-apptics-config.json files are present. The SDK creates it by name with no
 * arguments. The registry-level fields are those of the default data centre.
 */
class AppticsResourceProcessorRegistry : AppticsDataProcessorRegistry {

    /**
     * A linkedMapOf keeps insertion order, so DCNames and supportedDCs list "us" before "eu".
     */
    override val allProcessors: Map<String, AppticsDataProcessor> = linkedMapOf(
        DEFAULT_DC to AppticsResourceProcessor(DEFAULT_DC),
        SECOND_DC to AppticsResourceProcessor(SECOND_DC),
    )

    /**
     * Returns null for any name not in the map rather than falling back to the default data
     * centre.
     */
    override fun getProcessor(dcName: String): AppticsDataProcessor? = allProcessors[dcName]

    override val DCNames: List<String> get() = allProcessors.keys.toList()
    override val defaultDC: String = DEFAULT_DC
    /**
     * Rebuilt from the map keys on each read, so it holds the same names in the same order as
     * DCNames.
     */
    override val supportedDCs: Array<String> get() = DCNames.toTypedArray()

    /**
     * getValue throws if defaultDC were missing from the map; both take their value from
     * DEFAULT_DC, so the entry is present.
     */
    private val default: AppticsDataProcessor get() = allProcessors.getValue(defaultDC)

    /**
     * Fields that the processor stores as constants, such as appticsZak, come back as the
     * default's values. appticsBaseUrl and appticsRsaKey re-read system properties on each call
     * and throw when the default's property is unset.
     */
    override val appticsZak: String get() = default.appticsZak
    override val appticsBaseUrl: String get() = default.appticsBaseUrl
    override val appticsAppId: String get() = default.appticsAppId
    override val appticsBgSync: String get() = default.appticsBgSync
    override val appticsMode: String get() = default.appticsMode
    override val appticsShowLogs: String get() = default.appticsShowLogs
    override val appticsDefaultState: String get() = default.appticsDefaultState
    override val appticsAnonymityType: String get() = default.appticsAnonymityType
    override val appticsAaid: String get() = default.appticsAaid
    override val appticsApid: String get() = default.appticsApid
    override val appticsRsaKey: String get() = default.appticsRsaKey
    override val appticsMapId: String get() = default.appticsMapId
    override val appticsFrameworkId: String get() = default.appticsFrameworkId
    override val appticsAppVersionId: String get() = default.appticsAppVersionId
    override val appticsAppReleaseVersionId: String get() = default.appticsAppReleaseVersionId
    override val appticsPlatformId: String get() = default.appticsPlatformId
    override val appticsPortalId: String get() = default.appticsPortalId
    override val appticsProjectId: String get() = default.appticsProjectId
}
