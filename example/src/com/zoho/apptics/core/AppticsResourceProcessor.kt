package com.zoho.apptics.core

/**
 * The example host's configuration for one data centre, in the place of the class the host build
 * generates from apptics-config.json / {dc}-apptics-config.json. The SDK creates it by name with
 * no arguments (the default data centre); the registry creates one per data centre.
 *
 * The base URL and the RSA public key come from system properties, which the run sets from the
 * backend it starts: "apptics.baseUrl" / "apptics.rsaKey" for "us", "apptics.baseUrl.eu" /
 * "apptics.rsaKey.eu" for "eu".
 */
class AppticsResourceProcessor(val dcName: String = DEFAULT_DC) : AppticsDataProcessor {

    private val isDefault get() = dcName == DEFAULT_DC

    // The default data centre must be configured; another one without its property has no address.
    private fun setting(name: String): String =
        if (isDefault) System.getProperty(name) ?: throw IllegalStateException("System property $name is not set")
        else System.getProperty("$name.$dcName").orEmpty()

    /**
     * Both values are getters, so the property is read on every access and may be set after this
     * object exists. Trailing slashes are cut, so a base ending in "//" loses both.
     */
    override val appticsBaseUrl: String get() = setting("apptics.baseUrl").trimEnd('/')
    override val appticsRsaKey: String get() = setting("apptics.rsaKey")

    // HS256 key: at least 32 bytes.
    override val appticsZak: String = if (isDefault) "example-zak-us-5f0c2d9b7a41e3c8b6d2f4a9e1c7b305" else "example-zak-eu-93b1e6f2c8d04a7f5e2b9c1d6a3f8e74"
    override val appticsAppId: String = "com.example.host"
    override val appticsBgSync: String = "true"
    override val appticsMode: String = "release"
    override val appticsShowLogs: String = "true"
    override val appticsDefaultState: String = DefaultTrackingConsts.ENABLED.toString()
    override val appticsAnonymityType: String = AnonymityTypeConsts.NONE.toString()
    override val appticsAaid: String = "ex-aaid-3101"
    override val appticsApid: String = "ex-apid-4101"
    /**
     * Map and portal ids differ per data centre; the other ids are shared by both.
     */
    override val appticsMapId: String = if (isDefault) "ex-map-2101" else "ex-map-2102"
    override val appticsFrameworkId: String = "1"
    override val appticsAppVersionId: String = "5101"
    override val appticsAppReleaseVersionId: String = "6101"
    override val appticsPlatformId: String = "1"
    override val appticsPortalId: String = if (isDefault) "ex-portal-us" else "ex-portal-eu"
    override val appticsProjectId: String = "ex-project-7101"

    companion object {
        /**
         * The no-argument constructor the SDK uses takes this value, so isDefault is true for it.
         */
        const val DEFAULT_DC = "us"
        const val SECOND_DC = "eu"
    }
}
