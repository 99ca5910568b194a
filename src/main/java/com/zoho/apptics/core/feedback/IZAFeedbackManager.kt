package com.zoho.apptics.core.feedback

/**
 * Stores feedback given in the app with its files, and sends it when asked.
 */
interface IZAFeedbackManager {
    /**
     * Stores the feedback for the current device (and user, unless tracking is anonymous) with its
     * image, log and diagnostics files. Returns the stored row id, or null when no device exists.
     */
    suspend fun addFeedback(
        feedInfoJson: String,
        guestMam: String?,
        imageFileUris: List<String>,
        logFileUri: String?,
        diagnosticsFileUri: String?
    ): Int?

    /**
     * Sends the stored feedbacks, each before its attachments, and answers one status per problem
     * or per feedback fully sent.
     */
    suspend fun syncFeedbacks(): List<FeedbackSyncStatus>
}
