package com.zoho.apptics

import android.os.Looper
import com.example.host.MainActivity
import com.zoho.apptics.core.AppticsResourceProcessor
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.engage.AppticsEngagement
import com.zoho.apptics.core.engage.AppticsEngagementType
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/**
 * The backend stand-in for the tests of one JVM (surefire forks one per test class): started by a
 * @BeforeClass, before the host application starts, and pointed at through the host's settings.
 */
object TestBackend {

    /**
     * The first read of server starts it and sets apptics.baseUrl and apptics.rsaKey. The host app
     * must not start before this.
     */
    val server: BackendServer = start(AppticsResourceProcessor.DEFAULT_DC, "")

    /** The backend of the host's second data centre, started when a test first needs it. */
    val eu: BackendServer by lazy { start(AppticsResourceProcessor.SECOND_DC, ".eu") }

    /**
     * suffix picks the property names: "" gives apptics.baseUrl, ".eu" gives apptics.baseUrl.eu
     * and apptics.rsaKey.eu.
     */
    private fun start(dc: String, suffix: String) = AppticsResourceProcessor(dc).let { config ->
        BackendServer(config.appticsZak, config.appticsMapId, config.appticsApid, config.appticsPortalId, config.appticsProjectId)
    }.also {
        System.setProperty("apptics.baseUrl$suffix", it.start())
        System.setProperty("apptics.rsaKey$suffix", it.publicKey())
    }

    /** Hands the engagement manager one event, as a feature module does, and lets it take it in. */
    fun processEvent(name: String) {
        AppticsCoreGraph.appticsEngagementManager.processEngagement(object : AppticsEngagement {
            override fun asJSON() = JSONObject().put("eventname", name).put("starttime", System.currentTimeMillis())
            override fun size() = 40
            override fun type() = AppticsEngagementType.EVENT
        })
        // A short pause lets the asynchronous handling of the event finish before the caller
        // checks for it.
        Thread.sleep(200)
    }

    /** The user opens the app's screen once the SDK has set up its device row; the SDK then fetches its updates. */
    fun openApp() {
        // -1 means no device row yet, so the screen opens only after the device is set up.
        assertTrue(awaitOnMain(30_000) { AppticsCoreGraph.appticsDeviceManager.currentDeviceRowId != -1 })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // On failure the message lists every request the server saw.
        assertTrue(server.requests().toString(), awaitOnMain(30_000) { server.received("getupdates").isNotEmpty() })
    }

    /** Runs the main looper until [condition] holds or [timeoutMs] passes. */
    fun awaitOnMain(timeoutMs: Long = 60_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper so far. Without this, main-thread work
            // never runs under the test.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        // A final check, so a condition met just as time runs out still counts.
        return condition()
    }
}
