/*
 * Room queries that store push-notification stats, fetch them in batches, count failed syncs and
 * prune rows by failure count or age.
 */
package com.zoho.apptics.pns

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface PNStatsDao {
    @Insert
    suspend fun insert(pnStat: PNStats)

    /**
     * Returns at most 20 rows above rowId, newest first: with rows 1 to 50 and rowId 10, it gives
     * rows 50 down to 31.
     */
    @Query("SELECT * FROM PNStats WHERE rowId > :rowId ORDER BY rowId DESC LIMIT 20")
    suspend fun fetchStats(rowId: Int): List<PNStats>

    @Query("DELETE FROM PNStats WHERE rowId IN (:rows)")
    suspend fun deleteStats(rows: List<Int>)

    @Query("UPDATE PNStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (:rows)")
    suspend fun updateSyncFailedCounter(rows: List<Int>)

    @Query("DELETE FROM PNStats WHERE syncFailedCounter >= :threshold")
    suspend fun deleteWithSyncFailedThreshold(threshold: Int)

    @Query("DELETE FROM PNStats WHERE timeStamp < :timeInMillisBefore")
    suspend fun deleteOlderData(timeInMillisBefore: Long)
}
