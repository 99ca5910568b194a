/*
 * Push-notification states, each carrying a fixed integer status code.
 */
package com.zoho.apptics.pns

enum class PNStatus(val status: Int) {
    RECEIVED(4),
    OPENED(5),
    CONVERSION(6),
}
