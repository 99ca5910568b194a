package com.example.host

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * The host's one screen; resuming it starts an SDK session.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must be called first; Android throws if an activity skips it.
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Apptics example host" })
    }
}
