/*
 * Room data-access interface for feedback rows, read singly by rowId or, through getAll, at most
 * ten at a time in no set order.
 */
package com.zoho.apptics.core.feedback

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FeedbackDao {
    /**
     * Returns the rowId Room generates for the new row.
     */
    @Insert
    fun insert(feedbackEntity: FeedbackEntity):Long
    /**
     * Yields null when no row has that rowId.
     */
    @Query("SELECT * FROM FEEDBACKENTITY WHERE rowId = :rowId")
    fun getFeedback(rowId:Int):FeedbackEntity?
    @Query("SELECT * FROM FEEDBACKENTITY LIMIT 10")
    fun getAll():MutableList<FeedbackEntity>
    @Delete
    fun delete(feedbackEntity: FeedbackEntity)
    @Update
    fun update(feedbackEntity: FeedbackEntity)
    /**
     * Deletes a single feedback row by id; its attachments are left to AttachmentDao.
     */
    @Query("DELETE FROM FEEDBACKENTITY where rowId = :rowId")
    fun deleteFeedback(rowId: Int)

}
