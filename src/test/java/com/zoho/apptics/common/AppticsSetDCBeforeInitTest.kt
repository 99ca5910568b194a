/*
 * Calls Apptics.setDC in a Robolectric app with no @Config application, so Apptics.init never ran.
 * It then checks that the listener gets exactly one failure callback, delivered on the main
 * thread, and that the core graph stays uninitialized.
 */
package com.zoho.apptics.common

import android.os.Looper
import com.example.host.HostDC
import com.zoho.apptics.core.DCChangeListener
import com.zoho.apptics.core.di.AppticsCoreGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Apptics.setDC in an app that never called Apptics.init. */
@RunWith(RobolectricTestRunner::class)
class AppticsSetDCBeforeInitTest {

    @Test
    fun setDCBeforeInitFailsAndChangesNothing() {
        val results = mutableListOf<String>()
        Apptics.setDC(HostDC.EU, object : DCChangeListener {
            override fun onDCChanged(dcName: String) { results += "changed $dcName" }
            override fun onDCChangeFailed(dcName: String, reason: String) {
                results += "failed $dcName main=${Looper.myLooper() == Looper.getMainLooper()}"
            }
        })
        // Idling the main looper lets any callback posted there run before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("failed eu main=true"), results)
        assertFalse(AppticsCoreGraph.isInitialized)
    }
}
