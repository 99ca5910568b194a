/*
 * Sync status recording a failed attachment's file URI, passing null upward.
 */
package com.zoho.apptics.core.feedback

class AttachmentSyncFailure(val fileUri:String):FeedbackSyncStatus(null)
