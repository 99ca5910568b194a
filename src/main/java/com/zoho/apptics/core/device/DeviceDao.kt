package com.zoho.apptics.core.device

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * Room DAO for device rows; the newest row by rowId is treated as the current device, so inserts
 * must always append.
 */
@Dao
internal interface DeviceDao {
    /**
     * Returns the new rowId, which event tables store as deviceRowId.
     */
    @Insert
    suspend fun insert(appticsDeviceInfo: AppticsDeviceInfo): Long

    /**
     * Matches by primary key; a row not yet inserted is left unchanged.
     */
    @Update
    suspend fun update(appticsDeviceInfo: AppticsDeviceInfo)

    /**
     * Returns null on an empty table; callers must handle a missing current device.
     */
    @Query("SELECT * FROM AppticsDeviceInfo ORDER BY rowId DESC LIMIT 1")
    suspend fun getCurrentDeviceInfo(): AppticsDeviceInfo?

    @Query("SELECT * FROM AppticsDeviceInfo WHERE rowId = :id")
    suspend fun getDeviceInfoWithRowId(id: Int): AppticsDeviceInfo?

    @Query("SELECT * FROM AppticsDeviceInfo WHERE deviceId = :deviceId ORDER BY rowId DESC LIMIT 1")
    suspend fun getDeviceInfoWithAppticsDeviceId(deviceId: String): AppticsDeviceInfo?

    @Query("SELECT uuid FROM AppticsDeviceInfo WHERE deviceId != '' AND isValid = 1 ORDER BY rowId DESC LIMIT 1")
    suspend fun getUuidForLastSyncedDevice(): String?

    @Query("SELECT * FROM AppticsDeviceInfo WHERE dc = :dc")
    suspend fun getDeviceRowIdsForDC(dc: String): List<AppticsDeviceInfo>?

    @Query("UPDATE APPTICSDEVICEINFO SET isAnonDirty = 0, isDirty = 0, isValid = 0, deviceTypeId = -1, timeZoneId = -1, modelId = -1, osVersionId = -1, deviceId = '', anonymousId = '', flagTime = 0")
    suspend fun resetDevices()

    /**
     * Get device rowIds that are no longer referenced by any event tables.
     *
     * A device is orphaned when no rows in any event table reference its rowId.
     *
     * @param currentRowId Current device rowId (always excluded)
     * @return List of orphaned device rowIds
     */
    @Query("""
        SELECT d.rowId FROM AppticsDeviceInfo d
        WHERE d.rowId != :currentRowId
        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM EngagementStats)
        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM CrashStats)
        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM NonFatalStats)
        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM ANRStats)
        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM FeedbackEntity)
        AND d.rowId NOT IN (SELECT DISTINCT deviceRowId FROM PNStats)
        """)
    /**
     * Excluding currentRowId keeps the active device even before any event references it, so
     * deleting these ids never drops the current row.
     */
    suspend fun getOrphanedDeviceRowIds(currentRowId: Int): List<Int>

    /**
     * Delete devices by rowIds.
     *
     * @param rowIds List of device rowIds to delete
     */
    @Query("DELETE FROM AppticsDeviceInfo WHERE rowId IN (:rowIds)")
    suspend fun deleteByRowIds(rowIds: List<Int>)

    /**
     * Collect non-empty deviceIds for the given device rowIds.
     *
     * @param rowIds List of device rowIds
     * @return List of Apptics device IDs
     */
    @Query("SELECT deviceId FROM AppticsDeviceInfo WHERE rowId IN (:rowIds) AND deviceId != ''")
    suspend fun getDeviceIdsForRowIds(rowIds: List<Int>): List<String>

    /**
     * Collect non-empty anonymousIds for the given device rowIds.
     *
     * @param rowIds List of device rowIds
     * @return List of anonymous device IDs
     */
    @Query("SELECT anonymousId FROM AppticsDeviceInfo WHERE rowId IN (:rowIds) AND anonymousId != ''")
    suspend fun getAnonymousIdsForRowIds(rowIds: List<Int>): List<String>
}
