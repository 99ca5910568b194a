/*
 * Runs the host end to end under Robolectric: the @Config application starts first, then the
 * activity is built. The test then waits until the server has a device record and at least one
 * "getupdates" request. Finally it prints the devices, tokens, consents and request log the server
 * recorded.
 */
package com.example.host

import com.zoho.apptics.TestBackend
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The example run: starts the backend stand-in, starts the host app (which calls Apptics.init),
 * opens its activity and prints what the server registered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleRun {

    companion object {
        /**
         * Reads TestBackend.server once before the test method runs, so it is in place before
         * run() starts.
         */
        @JvmStatic @BeforeClass fun startBackend() {
            TestBackend.server
        }
    }

    @Test
    fun run() {
        // Robolectric's setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val server = TestBackend.server
        TestBackend.awaitOnMain { server.devices().isNotEmpty() && server.received("getupdates").isNotEmpty() }
        server.devices().values.forEach { device ->
            println("Device registered: deviceId=${device.deviceId} anonymousId=${device.anonymousId} tracking state=${device.trackingStatus}")
        }
        // A token's device id may be null; then only its kind is printed.
        server.tokens().forEach { println("Token issued (${it.kind})" + (it.deviceId?.let { id -> " for device $id" } ?: "")) }
        server.consents().forEach { println("Consent: device ${it.deviceId} state ${it.status}") }
        println("Requests: " + server.requests())
    }
}
