/*
 * Installs itself as the process-wide default handler for uncaught exceptions, runs every
 * registered crash callback, then passes the error to the handler it was given or kills the
 * process. A crash that arrives while another is still being handled returns at once, without
 * running the callbacks or the hand-off again.
 */
package com.zoho.apptics.core.exceptions

import android.os.Process
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AppticsUncaughtExceptionHandler(private val systemExceptionHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private val crashCallbacks = ArrayList<AppticsCrashCallback>()


    private val mutex = Mutex()

    fun addCrashListener(listener: AppticsCrashCallback) {
        crashCallbacks.add(listener)
    }

    fun removeCrashListener(listener: AppticsCrashCallback) {
        crashCallbacks.remove(listener)
    }

    override fun uncaughtException(thread: Thread, error: Throwable) {
        runBlocking {
            if (mutex.isLocked) {
                return@runBlocking
            }
            mutex.withLock {
                // A callback that throws does not stop the others or the hand-off below.
                crashCallbacks.forEach { runCatching { it.onAppCrash(thread, error) } }
                // The type check keeps the hand-off from calling back into an instance of this
                // class.
                if (systemExceptionHandler != null && systemExceptionHandler !is AppticsUncaughtExceptionHandler)
                    systemExceptionHandler.uncaughtException(thread, error)
                else
                    Process.killProcess(Process.myPid())
            }
        }
    }
}
