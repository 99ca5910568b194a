/*
 * Room data-access interface for attachment rows, which are grouped by the feedbackRowId of the
 * feedback they belong to.
 */
package com.zoho.apptics.core.feedback

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AttachmentDao{
    @Insert
    fun insert(attachmentEntity: AttachmentEntity)
    @Insert
    fun insertAll(entities:List<AttachmentEntity>)
    @Update
    fun update(attachmentEntity: AttachmentEntity)
    @Delete
    fun delete(attachmentEntity: AttachmentEntity)
    /**
     * Returns an empty list when the feedback has no attachments.
     */
    @Query("select * from AttachmentEntity where feedbackRowId = :feedbackRowid")
    fun getAttachments(feedbackRowid:Int):List<AttachmentEntity>
    /**
     * Removes only this feedback's attachments that have failed sync three or more times; a
     * counter of 2 survives, 3 is deleted.
     */
    @Query("delete from AttachmentEntity where feedbackRowId = :feedbackRowid AND syncFailedCounter >= 3")
    fun deleteAttachmentsWithFailureThreshold(feedbackRowid:Int)
    /**
     * Deletes every attachment of one feedback, whatever its failure count.
     */
    @Query("DELETE FROM AttachmentEntity where feedbackRowId =:feedbackRowId")
    fun deleteAttachments(feedbackRowId: Int)
}
