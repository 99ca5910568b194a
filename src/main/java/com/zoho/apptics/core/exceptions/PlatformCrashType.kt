/*
 * Lists non-JVM crash sources, each with its framework name string.
 */
package com.zoho.apptics.core.exceptions

enum class PlatformCrashType(val frameworkName:String) {
    NATIVE_CRASH("native_crash"),
    JS_CRASH("js_crash"),
    FLUTTER_CRASH("flutter_crash")
}
