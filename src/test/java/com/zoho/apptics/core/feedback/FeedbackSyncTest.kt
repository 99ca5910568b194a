/*
 * Checks that a feedback and its attachments are stored, sent in two stages and then deleted. The
 * feedback goes first; the server's feed id is kept and each attachment is then uploaded against
 * it. If an attachment upload fails, the feedback row stays with its feed id set, the attachment's
 * failure counter rises, and the next sync uploads only that attachment. The helpers read the
 * feedback and attachment tables on the IO dispatcher.
 */
package com.zoho.apptics.core.feedback

import android.net.Uri
import com.example.host.ExampleApplication
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 8: a feedback with attachments is stored, sent (feedback, then each attachment) and removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class FeedbackSyncTest {

    companion object {
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    private val server get() = TestBackend.server
    private val feedback get() = AppticsCoreGraph.appticsFeedbackManager

    /**
     * Writes a small file into the cache directory and returns its file URI string. The content,
     * for example "content of shot2.png", lets the test compare uploaded bytes.
     */
    private fun file(name: String) =
        File(AppticsCoreGraph.appContext.cacheDir, name).apply { writeText("content of $name") }.let { Uri.fromFile(it).toString() }

    private fun storedFeedbacks() = runBlocking {
        withContext(Dispatchers.IO) { AppticsCoreGraph.appticsDB.getInstance().getFeedbackDao().getAll() }
    }

    private fun storedAttachments(feedbackRowId: Int) = runBlocking {
        withContext(Dispatchers.IO) { AppticsCoreGraph.appticsDB.getInstance().getAttachmentDao().getAttachments(feedbackRowId) }
    }

    @Test
    fun feedbackWithTwoAttachmentsIsSentAndRemoved() = runBlocking {
        TestBackend.openApp()
        // Returns the stored row id, or null; the two files are passed as the attachment list.
        val rowId = feedback.addFeedback("""{"comment":"great app"}""", "guest@example.com", listOf(file("shot1.png"), file("shot2.png")), null, null)!!
        assertEquals(2, storedAttachments(rowId).size)

        val statuses = feedback.syncFeedbacks()
        // Finds the single feedback the server received with this comment. The "feedid" the server
        // assigned is read from that request.
        val sent = server.feedback().single { (it.body()["feedinfo"] as Map<*, *>)["comment"] == "great app" }
        val feedId = sent.body()["feedid"] as Long
        assertEquals(listOf(feedId), statuses.filterIsInstance<FeedbackSyncSuccess>().map { it.feedbackId })
        assertEquals("guest@example.com", sent.body()["guestmam"])
        val files = server.attachments().filter { it.feedId() == feedId }
        // Attachments are expected to arrive in the order they were given.
        assertEquals(listOf("shot1.png", "shot2.png"), files.map { it.fileName() })
        assertEquals("content of shot2.png", String(files[1].bytes()))
        // Both the feedback row and its attachment rows are gone after a full success.
        assertTrue(storedFeedbacks().none { it.rowId == rowId })
        assertTrue(storedAttachments(rowId).isEmpty())
    }

    @Test
    fun failedAttachmentIsReportedAndRetriedAlone() = runBlocking {
        TestBackend.openApp()
        val uri = file("log.txt")
        val rowId = feedback.addFeedback("""{"comment":"crashes"}""", null, emptyList(), uri, null)!!
        // Only the next attachment upload fails, so the feedback request itself succeeds.
        server.failNext("feedback/addattachment", "INVALID_REQUEST")

        val statuses = feedback.syncFeedbacks()
        // The failure is reported per attachment, with the same URI string that was passed in.
        assertEquals(listOf(uri), statuses.filterIsInstance<AttachmentSyncFailure>().map { it.fileUri })
        val kept = storedFeedbacks().single { it.rowId == rowId }
        // A positive feedbackId shows the feedback was sent and its server id stored, so the retry
        // does not send it again.
        assertTrue(kept.feedbackId > 0)
        assertEquals(1, storedAttachments(rowId).single().syncFailedCounter)

        val before = server.feedback().size
        assertTrue(feedback.syncFeedbacks().any { it is FeedbackSyncSuccess && it.feedbackId == kept.feedbackId })
        // An unchanged feedback count proves the retry uploaded only the attachment.
        assertEquals(before, server.feedback().size)
        assertEquals(1, server.attachments().count { it.feedId() == kept.feedbackId })
        assertTrue(storedFeedbacks().none { it.rowId == rowId })
    }
}
