package com.example.host

import android.app.Application
import com.zoho.apptics.common.Apptics

/**
 * The host app: starts the SDK when the process starts.
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so the SDK is initialised
        // before MainActivity resumes.
        Apptics.init(this)
    }
}
