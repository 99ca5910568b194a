/*
 * Writes debug, error and info messages to Android's log under one shared tag, but only while
 * AppticsModule.showLogState is true; otherwise each call does nothing.
 */
package com.zoho.apptics

import android.util.Log
import com.zoho.apptics.core.AppticsModule

object DebugLogger {

    private const val TAG = "Apptics Debug"

    fun debug(message : String?, throwable : Throwable? = null) {
        // The flag is read on every call, so changing it affects later messages.
        if(AppticsModule.showLogState) {
            Log.d(TAG, message, throwable)
        }
    }

    fun error(message: String, throwable: Throwable? = null) {
        if(AppticsModule.showLogState) {
            Log.e(TAG, message, throwable)
        }
    }

    fun info(message: String){
        if(AppticsModule.showLogState) {
            Log.i(TAG, message)
        }
    }

}
