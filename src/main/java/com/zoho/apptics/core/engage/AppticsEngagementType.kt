/*
 * Names the engagement categories, pairing each with the lowercase string kept in its value field.
 */
package com.zoho.apptics.core.engage

public enum class AppticsEngagementType(public val value: String) {
    SESSION("sessions"),
    EVENT("events"), API("apis"), SCREEN("screens"),
    APP_UPDATES_POPUP("popup"),
    RATE_US("rateus"),
    CROSS_PROMO("crosspromo"),
    RC("remoteconfig"),
}
