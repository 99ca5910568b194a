/*
 * Room access to stored ANR records. Rows are inserted, grouped by device, user and first-attempt
 * time, and read one at a time within a group. Rows are then marked as failed or retried, and
 * pruned by failure count, retry count or session age.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ANRDao {

    @Insert
    suspend fun insert(anrStats: ANRStats): Long

    /**
     * Each result is one distinct key, which callers can pass to getANR.
     */
    @Query("SELECT deviceRowId, userRowId,firstAttemptTimestamp FROM ANRStats GROUP BY deviceRowId, userRowId,firstAttemptTimestamp")
    suspend fun getANRGroups(): List<ANRGroups>

    @Query("UPDATE ANRStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (:ids)")
    suspend fun updateSyncFailedCounter(ids: List<Int>)

    /**
     * Returns one row of the group whose rowId exceeds fromRowId, or null when none is left, so
     * passing the last handled rowId steps through the group.
     */
    @Query("SELECT * FROM ANRStats WHERE  deviceRowId = :deviceRowId AND userRowId = :userRowId AND firstAttemptTimestamp =:firstAttemptTimestamp AND rowId > :fromRowId LIMIT 1")
    suspend fun getANR(
        deviceRowId: Int,
        userRowId: Int,
        fromRowId: Int,
        firstAttemptTimestamp: Long
    ): ANRStats?

    @Query("DELETE FROM ANRStats WHERE rowId in (:ids)")
    suspend fun deleteANR(ids: List<Int>)

    /**
     * The threshold is inclusive: with threshold 3, a row with counter 3 is deleted.
     */
    @Query(value = "DELETE FROM ANRStats WHERE syncFailedCounter >=:threshold")
    suspend fun deleteANRWithSyncFailedThreshold(threshold: Int)

    /**
     * Rows whose sessionStartTime is 0 are never removed here, however old.
     */
    @Query("DELETE FROM ANRStats WHERE sessionStartTime < :timeInMillisBefore AND sessionStartTime != 0")
    suspend fun deleteOldANR(timeInMillisBefore: Long)

    @Query("SELECT COUNT(*) FROM ANRStats")
    suspend fun count(): Int

    @Query("SELECT * FROM ANRStats WHERE rowId IN (:rowIds)")
    suspend fun getANRs(rowIds: List<Int>): List<ANRStats>

    @Query("DELETE FROM ANRStats WHERE retryCount >= 5")
    suspend fun deleteAttemptsExceed()

    /**
     * Decrements retryCount but floors it at 0 (2 becomes 1, 0 stays 0), and stamps the attempt
     * time.
     */
    @Query("UPDATE ANRStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =:lastAttemptTime  WHERE rowId IN (:rowIds)")
    suspend fun resetAttempt(rowIds: List<Int>, lastAttemptTime: Long)

    @Update
    suspend fun updateAll(anrStats: List<ANRStats>)

    @Query(value = "UPDATE ANRStats SET lastAttemptTimestamp = :lastAttemptTime WHERE rowId IN (:rowIds)")
    suspend fun updatePreviousSyncTime(rowIds: List<Int>, lastAttemptTime: Long)
}
