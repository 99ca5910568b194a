package com.zoho.apptics.core

import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.zoho.apptics.TestBackend
import com.zoho.apptics.core.di.AppticsCoreGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sync work started by WorkManager in a process where the app never called Apptics.init. */
@RunWith(RobolectricTestRunner::class)
class StatsSyncWorkerColdStartTest {

    /**
     * There is no host application here, so no init runs; the backend starts when the class loads.
     */
    companion object {
        init {
            TestBackend.server
        }
    }

    @Test
    fun workerSetsUpTheGraphAndSyncsWithTheDefaultDataCentre() {
        val application = RuntimeEnvironment.getApplication()
        // No init has run, so the worker has to build the graph itself.
        assertFalse(AppticsCoreGraph.isInitialized)
        val workManager = WorkManager.getInstance(application)
        workManager.enqueueUniqueWork("AppticsStatsSync", ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<StatsSyncWorker>().build())
        // Runs the work at once, without waiting for any scheduling delay.
        val run = workManager.runScheduledWork("AppticsStatsSync")!!

        val result = runBlocking { run.await() }
        assertSame(application, AppticsCoreGraph.appContext)
        // With no data centre chosen, the test backend's URL is the default.
        assertEquals(TestBackend.server.baseUrl(), application.getBaseUrl())
        // The worker ran to its end (an exception would fail it): no device row exists in this
        // fresh install yet, so nothing can be sent and it asks for a retry.
        assertEquals(ListenableWorker.Result.retry(), result)
    }
}
