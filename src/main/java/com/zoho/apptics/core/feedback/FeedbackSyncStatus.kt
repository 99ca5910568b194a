package com.zoho.apptics.core.feedback

/**
 * Result of sending one stored feedback or attachment. feedbackId is the id the server gave the
 * feedback, null where no id applies.
 */
sealed class FeedbackSyncStatus(val feedbackId: Long?)

/**
 * The feedback and all its attachments reached the server and were removed from the database.
 */
class FeedbackSyncSuccess(feedbackId: Long) : FeedbackSyncStatus(feedbackId)

/**
 * The feedback itself could not be sent; it stays stored until it fails three times.
 */
class FeedbackSyncFailure(val feedbackRowId: Int) : FeedbackSyncStatus(null)
