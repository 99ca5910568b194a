/*
 * Pairs each of five device kinds with a fixed string value.
 */
package com.zoho.apptics.core.device

enum class DeviceType(val value: String) {
    PHONE("phone"),
    TAB("tablet"),
    TV("Android TV"),
    CHROMEBOOK("Chromebook"),
    FOLDABLE("Foldables")
}
