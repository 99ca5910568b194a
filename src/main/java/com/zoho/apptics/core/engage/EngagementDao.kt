/*
 * Room data access for stored EngagementStats rows: insert and update, walk backwards by rowId,
 * count sync failures and retries, and purge rows that failed too often or are too old.
 */
package com.zoho.apptics.core.engage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface EngagementDao {
    @Insert
    suspend fun insert(engagementStats: EngagementStats)

    @Update
    suspend fun update(engagementStats: EngagementStats)

    /**
     * Returns the row just below the given rowId, so callers can step from newest to oldest; with
     * rows 3, 5 and 9 and rowId 9 it yields 5, and null below the lowest row.
     */
    @Query("SELECT * FROM EngagementStats WHERE rowId < :rowId ORDER BY rowId DESC LIMIT 1")
    suspend fun fetchEngagement(rowId: Int): EngagementStats?

    @Query("SELECT * FROM EngagementStats ORDER BY rowId DESC LIMIT 1")
    suspend fun fetchEngagement(): EngagementStats?

    @Query("SELECT * FROM EngagementStats WHERE rowId = :rowId")
    suspend fun getEngagement(rowId: Int): EngagementStats?

    @Query("UPDATE EngagementStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId = :rowId")
    suspend fun updateSyncFailedCounter(rowId: Int)

    @Query("DELETE FROM EngagementStats WHERE rowId = :rowId")
    suspend fun deleteEngagement(rowId: Int)

    @Query("DELETE FROM EngagementStats WHERE syncFailedCounter >= :threshold")
    suspend fun deleteWithSyncFailedThreshold(threshold: Int)

    /**
     * Rows whose sessionStartTime is still 0 are never removed by this age cutoff.
     */
    @Query("DELETE FROM EngagementStats WHERE sessionStartTime < :timeInMillisBefore AND sessionStartTime != 0")
    suspend fun deleteOlderData(timeInMillisBefore: Long)

    @Query("DELETE FROM EngagementStats WHERE retryCount >= 5")
    suspend fun deleteAttemptsExceed()

    /**
     * Lowers retryCount by one but never below zero, so 2 becomes 1 and 0 stays 0, while also
     * stamping the attempt time.
     */
    @Query("UPDATE EngagementStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = :lastAttemptTime WHERE rowId = :rowId")
    suspend fun resetAttempt(rowId: Int, lastAttemptTime: Long)

    @Query("UPDATE EngagementStats SET lastAttemptTimestamp = :lastAttemptTime WHERE rowId = :rowId")
    suspend fun updatePreviousSyncTime(rowId: Int, lastAttemptTime: Long)

    @Query("SELECT COUNT(*) FROM EngagementStats")
    suspend fun count(): Int
}
