package com.zoho.apptics.core

import com.zoho.apptics.DebugLogger

//AppticsResourceProcessorRegistry may be absent, so it is loaded by name and null is used when that fails
internal val registry: AppticsDataProcessorRegistry? by lazy {
    // Any failure, including a missing class or wrong type, yields null; lazy means this is
    // attempted once.
    try {
        Class.forName("com.zoho.apptics.core.AppticsResourceProcessorRegistry").newInstance() as AppticsDataProcessorRegistry
    } catch (e: Exception) {
        DebugLogger.error("Utils", e)
        null
    }
}
