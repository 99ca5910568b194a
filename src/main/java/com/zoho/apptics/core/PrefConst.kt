package com.zoho.apptics.core

object PrefConst {

    /**
     * Keys below are stored in this preference file; renaming a value orphans data already saved
     * under the old key.
     */
    const val CORE_PREF_FILE = "apptics-core"
    const val TRACKING_STATUS = "deviceTrackingStatus"
    const val TRACKING_STATUS_IS_DIRTY = "isTrackingStatusDirty"
    const val GET_UPDATES_FLAG_TIME = "getUpdatesFlagTime"
    const val UPDATES_FETCHED_FOR = "updatesFetchedFor"
    const val UPDATES_FETCHED_VERSION = "updatesFetchedVersion"
    const val UPDATE_FETCHED_LANG = "updatesLang"
    const val TIME_ZONE_PREFERENCE = "timezone_pref"
    const val IS_VERSION_ARCHIVED = "is_version_archived"
    const val ERROR_TRACKING_STATUS = "error_tracking_status"
    const val ENGAGEMENT_TRACKING_STATUS = "engagement_tracking_status"
    const val RANDOM_ID = "randomId"
    /**
     * Marks whether app migrated from old library version
     */
    const val MIGRATION_STATUS = "isMigratedFromOldSDK"

    /**@suppress*/
    const val LAST_STATS_SYNCED_TIME = "lastStatsSyncedTime"
    /**@suppress*/
    const val ENGAGEMENT_SYNCED_TIME = "lastEngagementSyncedTime"
    /**@suppress*/
    const val IS_ENGAGEMENT_SYNC_BLOCKED = "isEngagementSyncBlocked"
    /**
     * Paired with IS_EXCEPTIONS_SYNC_BLOCKED.
     */
    const val EXCEPTIONS_SYNCED_TIME = "lastExceptionsSyncedTime"
    /**@suppress*/
    const val IS_EXCEPTIONS_SYNC_BLOCKED = "isExceptionSyncBlocked"
    /**@suppress*/
    const val LOGS_SYNCED_TIME = "lastLogsSyncedTime"
    /**@suppress*/
    const val IS_LOGS_SYNC_BLOCKED = "isLogsSyncBlocked"
    /**@suppress*/
    const val IS_LAST_CRASH_TRACKED = "isLastCrashTracked"
    /**@suppress*/
    const val LAST_CRASH_INFO = "lastCrashInfo"
    /**@suppress*/
    const val IS_LAST_CRASH_FROM_JS = "isLastCrashFromJs"
    /**
     * Stored next to IS_LAST_CRASH_FROM_JS for the last recorded crash.
     */
    const val IS_LAST_CRASH_FROM_PLATFORM_TYPE = "isLastCrashFromPlatFormType"

    /**
     * Preference key to save nf status json
     */
    const val NF_STATUS = "nf_status"

    /**
     * Preference key to save updates info
     */
    const val UPDATES_INFO = "updatesInfo"

    /**
     * Preference key to save logs tracking status
     */
    const val IS_LOGS_TRACKING_ENABLED = "isLogsTrackingEnabled"
    /**
     * Preference key to save encryption status
     */
    const val IS_ENC = "is_enc"
    /**
     * Preference key to save encryption key
     */
    const val KEY = "key"
    /**
     * Preference key to save base dc
     */
    const val BASE_DC = "base_dc"
    /**
     * Preference key to save dc name
     */
    const val DC_NAME = "dc_name"
    /**
     * Key for zaqData.
     */
    const val ZAQ_DATA = "zaqData"
}
