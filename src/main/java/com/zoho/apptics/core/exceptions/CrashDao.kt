/*
 * Room queries over the CrashStats table. Pending crashes are grouped by device, user and
 * first-attempt time, then fetched one row at a time within a group. Rows are pruned by sync
 * failures, retry count or age.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface CrashDao {
    @Insert
    suspend fun insert(crash: CrashStats): Long

    @Update
    suspend fun updateAll(crashes: List<CrashStats>)

    @Query("SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM CrashStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp")
    suspend fun getCrashGroups(): List<ExceptionGroups>

    /**
     * Gives one row of the group whose rowId is above fromRowId, so a caller can step through a
     * group by passing the last rowId it saw.
     */
    @Query("SELECT * FROM CrashStats WHERE deviceRowId = :deviceRowId AND firstAttemptTimestamp =:firstAttemptTimestamp AND userRowId = :userRowId AND rowId > :fromRowId AND firstAttemptTimestamp =:firstAttemptTimestamp LIMIT 1")
    suspend fun getCrash(deviceRowId: Int, userRowId: Int, fromRowId: Int, firstAttemptTimestamp : Long): CrashStats?

    @Query("SELECT * FROM CrashStats WHERE rowId IN (:rowIds)")
    suspend fun getCrashes(rowIds: List<Int>): List<CrashStats>

    @Query("UPDATE CrashStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (:ids)")
    suspend fun updateSyncFailedCounter(ids: List<Int>)

    @Query("DELETE FROM CrashStats WHERE rowId IN (:ids)")
    suspend fun deleteCrashes(ids: List<Int>)

    @Query("DELETE FROM CrashStats WHERE syncFailedCounter >= :threshold")
    suspend fun deleteCrashesWithSyncFailedThresold(threshold: Int)

    @Query("SELECT COUNT(*) FROM CrashStats")
    suspend fun count(): Int

    /**
     * Rows whose sessionStartTime is 0 are never removed by this age cutoff.
     */
    @Query("DELETE FROM CrashStats WHERE sessionStartTime < :timeInMillisBefore AND sessionStartTime != 0")
    suspend fun deleteOlderCrash(timeInMillisBefore: Long)

    @Query("DELETE FROM CrashStats WHERE retryCount >= 5")
    suspend fun deleteAttemptsExceed()

    /**
     * Lowers retryCount by one without going below zero (3 becomes 2, 0 stays 0) and stamps the
     * attempt time.
     */
    @Query("UPDATE CrashStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =:lastAttemptTime  WHERE rowId IN (:rowIds)")
    suspend fun resetAttempt(rowIds: MutableList<Int>, lastAttemptTime : Long)

    @Query("UPDATE CrashStats SET lastAttemptTimestamp = :lastAttemptTime WHERE rowId IN (:rowIds)")
    suspend fun updatePreviousSyncTime(rowIds: MutableList<Int>, lastAttemptTime: Long)
}
