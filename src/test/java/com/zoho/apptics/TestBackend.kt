package com.zoho.apptics

import android.os.Looper
import com.zoho.apptics.core.AppticsResourceProcessor
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/**
 * The backend stand-in for the tests of one JVM (surefire forks one per test class): started by a
 * @BeforeClass, before the host application starts, and pointed at through the host's settings.
 */
object TestBackend {

    val server: BackendServer = AppticsResourceProcessor().let { config ->
        BackendServer(config.appticsZak, config.appticsMapId, config.appticsApid, config.appticsPortalId, config.appticsProjectId)
    }.also {
        System.setProperty("apptics.baseUrl", it.start())
        System.setProperty("apptics.rsaKey", it.publicKey())
    }

    /** Runs the main looper until [condition] holds or [timeoutMs] passes. */
    fun awaitOnMain(timeoutMs: Long = 60_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }
}
