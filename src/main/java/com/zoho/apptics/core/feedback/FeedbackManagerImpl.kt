/*
 * Stores user feedback with its image, log and diagnostics file uris in the local database, and
 * later uploads it to the Apptics server. addFeedback writes one feedback row plus one attachment
 * row per file, and syncFeedbacks reads them back, sends each feedback, stores the server id, then
 * uploads its attachments one by one. Both hold feedbackMutex, so a sync never runs while a
 * feedback is half stored. Each failed send raises a per-row failure counter, and rows are removed
 * once they succeed or reach the failure threshold.
 */
package com.zoho.apptics.core.feedback

import android.content.Context
import android.net.Uri

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsRequest
import com.zoho.apptics.core.network.AppticsResponse
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.AppticsUserManager

import java.io.File
import java.net.URLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class FeedbackManagerImpl(
    private val context: Context,
    private val appticsDB: AppticsDBWrapper,
    private val appticsDeviceManager: AppticsDeviceManager,
    private val appticsDeviceTrackingState: AppticsDeviceTrackingState,
    private val appticsUserManager: AppticsUserManager,
    private val appticsAuthProtocol: AppticsAuthProtocol
) : IZAFeedbackManager {

    /**
     * Held while storing and while sending, so a sync never sees a feedback without its
     * attachments.
     */
    private val feedbackMutex = Mutex()

    /**
     * Failed sends at which a feedback is dropped, the same count at which AttachmentDao drops
     * attachments.
     */
    private val syncFailedThreshold = 3

    /**
     * Resolves the device and user row ids first, outside the lock, then inserts the feedback and
     * its attachments; whatever safeDbCall yields is the result, so a null from it reaches the
     * caller as null.
     */
    override suspend fun addFeedback(
        feedInfoJson: String,
        guestMam: String?,
        imageFileUris: List<String>,
        logFileUri: String?,
        diagnosticsFileUri: String?
    ): Int? = withContext(Dispatchers.IO) {
        // A cached id of -1 means no device row is known yet, so the device is looked up; with no
        // device nothing is stored and null is returned.
        val deviceRowId = appticsDeviceManager.currentDeviceRowId.takeIf { it != -1 }
            ?: appticsDeviceManager.getCurrentDeviceInfo()?.rowId ?: return@withContext null
        // Anonymous tracking must not link the feedback to a user.
        val userRowId = if (appticsDeviceTrackingState.isAnonymousEnabled) -1 else {
            // As with the device, -1 stands for no user, and it is also what gets stored when no
            // current user is found.
            appticsUserManager.currentUserRowId.get().takeIf { it != -1 }
                ?: appticsUserManager.getCurrentUser()?.rowId ?: -1
        }
        feedbackMutex.withLock {
            safeDbCall(appticsDB) {
                val feedbackRowId = getFeedbackDao().insert(FeedbackEntity(deviceRowId, userRowId).apply {
                    this.feedInfoJson = feedInfoJson
                    // A null guestMam is stored as an empty string, and sendFeedback turns an
                    // empty value back into null before sending.
                    this.guestMam = guestMam ?: ""
                }).toInt()
                // Every attachment row carries the new feedback row id, and syncFeedbacks later
                // reads them back through it; for example, two images and a log file with no
                // diagnostics give three rows.
                val attachments = imageFileUris.map { uri ->
                    AttachmentEntity(feedbackRowId).apply { fileUri = uri; isImageFile = true }
                } + listOfNotNull(
                    logFileUri?.let { AttachmentEntity(feedbackRowId).apply { fileUri = it; isLogFile = true } },
                    diagnosticsFileUri?.let { AttachmentEntity(feedbackRowId).apply { fileUri = it; isDiagnosticsFile = true } }
                )
                getAttachmentDao().insertAll(attachments)
                feedbackRowId
            }
        }
    }

    /**
     * Offline, the list comes back empty and no failure counter is touched, so being offline never
     * counts toward dropping a feedback.
     */
    override suspend fun syncFeedbacks(): List<FeedbackSyncStatus> = withContext(Dispatchers.IO) {
        val statuses = mutableListOf<FeedbackSyncStatus>()
        if (!context.isConnected()) return@withContext statuses
        feedbackMutex.withLock {
            val feedbacks = safeDbCall(appticsDB) { getFeedbackDao().getAll() } ?: return@withLock
            feedbacks.forEach { feedback ->
                // A feedback already holding its server id was sent before; only its attachments
                // are left.
                if (feedback.feedbackId == -1L) {
                    val response = sendFeedback(feedback)
                    // A successful response without a "feedid" field is treated as a failed send,
                    // because attachments cannot be uploaded without the server id.
                    val feedbackId = if (response.isSuccess) response.dataJson.optLong("feedid", -1L) else -1L
                    if (feedbackId == -1L) {
                        DebugLogger.debug("AppticsFeedback - Feedback ${feedback.rowId} could not be sent.")
                        // The counter is raised in memory and then saved; on the third failure
                        // (counter 3 reaches the threshold of 3), the attachments are deleted
                        // before their feedback so no attachment rows are left pointing at a
                        // removed feedback.
                        feedback.syncFailedCounter++
                        safeDbCall(appticsDB) {
                            if (feedback.syncFailedCounter >= syncFailedThreshold) {
                                getAttachmentDao().deleteAttachments(feedback.rowId)
                                getFeedbackDao().delete(feedback)
                            } else {
                                getFeedbackDao().update(feedback)
                            }
                        }
                        statuses.add(FeedbackSyncFailure(feedback.rowId))
                        return@forEach
                    }
                    // The server id is saved before any attachment is sent, so if an attachment
                    // fails, the next sync goes straight to the attachments and does not send the
                    // feedback again.
                    feedback.feedbackId = feedbackId
                    safeDbCall(appticsDB) { getFeedbackDao().update(feedback) }
                }
                // If the attachments cannot be read, the feedback stays stored as it is and is
                // tried again on the next sync.
                val attachments = safeDbCall(appticsDB) { getAttachmentDao().getAttachments(feedback.rowId) } ?: return@forEach
                attachments.forEach { attachment ->
                    if (sendAttachment(feedback, attachment).isSuccess) {
                        // Sent attachments are deleted at once, so whatever remains for this
                        // feedback afterwards is only what failed.
                        safeDbCall(appticsDB) { getAttachmentDao().delete(attachment) }
                    } else {
                        attachment.syncFailedCounter++
                        safeDbCall(appticsDB) { getAttachmentDao().update(attachment) }
                        statuses.add(AttachmentSyncFailure(attachment.fileUri))
                    }
                }
                // Attachments that failed too often are given up, so the feedback can be cleared.
                val remaining = safeDbCall(appticsDB) {
                    getAttachmentDao().deleteAttachmentsWithFailureThreshold(feedback.rowId)
                    getAttachmentDao().getAttachments(feedback.rowId)
                }
                // A null result from the database keeps the feedback, and so does any attachment
                // still under the threshold, so it is retried on a later sync.
                if (remaining?.isEmpty() == true) {
                    safeDbCall(appticsDB) { getFeedbackDao().deleteFeedback(feedback.rowId) }
                    statuses.add(FeedbackSyncSuccess(feedback.feedbackId))
                }
            }
        }
        statuses
    }

    /**
     * Sends under the device and user row ids saved with the feedback, not the current ones, and
     * any exception becomes an api-failure response that syncFeedbacks counts as a failed send.
     */
    private suspend fun sendFeedback(feedback: FeedbackEntity): AppticsResponse = runCatching {
        appticsAuthProtocol.makeNetworkRequestWithAuth(feedback.deviceRowId, feedback.userRowId) { network, token, deviceInfo, userInfo ->
            val request = AppticsHttpService.addFeedback(
                authToken = "Bearer $token",
                mapid = deviceInfo.appticsMapId,
                apid = deviceInfo.appticsApid,
                guestMam = feedback.guestMam.takeIf { it.isNotEmpty() },
                // Without a user the feedback goes out under the anonymous id.
                deviceId = if (userInfo == null) null else deviceInfo.deviceId,
                anonDeviceId = if (userInfo == null) deviceInfo.anonymousId else null,
                orgId = userInfo?.appticsOrgId?.takeIf { it.isNotBlank() },
                userId = userInfo?.appticsUserId,
                feedInfo = feedback.feedInfoJson,
                portalId = getZsoId(deviceInfo.dc),
                projectID = getProjectId(deviceInfo.dc),
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                targetDc = customBaseUrl(deviceInfo)
            )
            // The response of this call becomes the result of makeNetworkRequestWithAuth and so of
            // sendFeedback.
            network.callWith(request = request)
        }
    }.getOrElse {
        DebugLogger.error("AppticsFeedback - Error while sending feedback", it)
        AppticsResponse.apiFailureResponse()
    }

    private suspend fun sendAttachment(feedback: FeedbackEntity, attachment: AttachmentEntity): AppticsResponse = runCatching {
        val file = File(Uri.parse(attachment.fileUri).path ?: attachment.fileUri)
        // The content type is guessed from the file name's extension, for example "shot.png" gives
        // "image/png"; a name with no known type is sent as "application/octet-stream".
        val formData = AppticsRequest.AppticsMultiPartFormData(
            name = "attachment",
            fileName = file.name,
            contentType = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream",
            file = file
        )
        // The user info is not used here, because the attachment is tied to the feedback only
        // through the server feed id stored earlier.
        appticsAuthProtocol.makeNetworkRequestWithAuth(feedback.deviceRowId, feedback.userRowId) { network, token, deviceInfo, _: AppticsUserInfo? ->
            val request = AppticsHttpService.addAttachment(
                authToken = "Bearer $token",
                mapid = deviceInfo.appticsMapId,
                apid = deviceInfo.appticsApid,
                feedId = feedback.feedbackId,
                portalId = getZsoId(deviceInfo.dc),
                projectID = getProjectId(deviceInfo.dc),
                attachment = formData,
                frameworkId = deviceInfo.appticsFrameworkId,
                appVersionId = deviceInfo.appticsAppVersionId,
                targetDc = customBaseUrl(deviceInfo)
            )
            network.callWith(request = request)
        }
    }.getOrElse {
        // An unreadable file or a network exception reaches syncFeedbacks as an api-failure
        // response, not as an exception, so the loop goes on to the next attachment.
        DebugLogger.error("AppticsFeedback - Error while sending attachment", it)
        AppticsResponse.apiFailureResponse()
    }

    /**
     * The device's data centre is passed only when it differs from the configured base url.
     */
    private fun customBaseUrl(deviceInfo: AppticsDeviceInfo): String? =
        deviceInfo.dc.takeIf { it.isNotEmpty() && it != context.getBaseUrl() }
}
