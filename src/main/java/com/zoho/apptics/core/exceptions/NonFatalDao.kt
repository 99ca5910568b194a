/*
 * Room data-access interface over the NonFatalStats table. Rows are grouped by device, user and
 * first-attempt timestamp, and each group is read one row at a time by passing a rowId back into
 * getNonFatal. Sync bookkeeping raises failure counters and stamps attempt times by rowId, while
 * several deletes prune rows by session, age, failure count or retry count. getNonFatals and
 * resetAttempt are not suspending, so the caller chooses their thread.
 */
package com.zoho.apptics.core.exceptions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface NonFatalDao {
    @Insert
    suspend fun insert(nonFatalStats: NonFatalStats)

    @Update
    suspend fun updateAll(nonFatalStats: List<NonFatalStats>)

    /**
     * Ascending rowId puts a session's oldest entries first.
     */
    @Query("SELECT rowId FROM NonFatalStats WHERE sessionId = :sessionId ORDER BY rowId ASC")
    suspend fun getNonFatalRowIdsForSessionId(sessionId: Long): List<Int>

    @Query("DELETE FROM NonFatalStats WHERE rowId in (:rowIds)")
    suspend fun deleteOlderNonFatal(rowIds : List<Int>)

    /**
     * Each distinct (deviceRowId, userRowId, firstAttemptTimestamp) triple appears once, as one
     * ExceptionGroups entry.
     */
    @Query("SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp")
    suspend fun getNonFatalGroups(): List<ExceptionGroups>

    /**
     * Returns one row of the group whose rowId is above fromRowId, or null when none is left.
     */
    @Query("SELECT * FROM NonFatalStats WHERE deviceRowId = :deviceRowId AND userRowId = :userRowId AND firstAttemptTimestamp =:firstAttemptTimestamp AND rowId > :fromRowId LIMIT 1")
    suspend fun getNonFatal(deviceRowId: Int,userRowId: Int,fromRowId: Int,firstAttemptTimestamp :Long): NonFatalStats?


    @Query("UPDATE NonFatalStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId in (:ids)")
    suspend fun updateSyncFailedCounter(ids: List<Int>)

    @Query("DELETE FROM NonFatalStats WHERE rowId IN (:ids)")
    suspend fun deleteNonFatals(ids: List<Int>)

    /**
     * The comparison is strict: with threshold 3, a row at counter 3 stays and one at 4 goes.
     */
    @Query("DELETE FROM NonFatalStats WHERE syncFailedCounter > :threshold")
    suspend fun deleteNonFatalsWithSyncFailedThresold(threshold: Int)

    /**
     * Rows with sessionStartTime 0 are never removed by this age cut.
     */
    @Query("DELETE FROM NonFatalStats WHERE sessionStartTime < :timeInMillisBefore AND sessionStartTime != 0")
    suspend fun deleteOlderNonFatals(timeInMillisBefore : Long)

    @Query("SELECT * FROM NonFatalStats WHERE rowId IN (:rowIds)")
    fun getNonFatals(rowIds: ArrayList<Int>): List<NonFatalStats>?

    @Query("UPDATE NonFatalStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =:lastAttemptTime  WHERE rowId IN (:rowIds)")
    fun resetAttempt(rowIds: List<Int>, lastAttemptTime: Long)

    /**
     * The limit of 5 is fixed in the query, unlike the caller-supplied sync-failure threshold.
     */
    @Query("DELETE FROM NonFatalStats WHERE retryCount >= 5")
    suspend fun deleteAttemptsExceed()

    @Query("UPDATE NonFatalStats SET lastAttemptTimestamp = :lastAttemptTime WHERE rowId IN (:rowIds)")
    suspend fun updatePreviousSyncTime(rowIds: List<Int>, lastAttemptTime: Long)

    /**
     * Counts rows across all sessions and groups.
     */
    @Query("SELECT COUNT(*) FROM NonFatalStats")
    suspend fun count(): Int
}
