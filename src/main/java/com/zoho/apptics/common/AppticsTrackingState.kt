/*
 * Pairs each tracking choice with its stored integer code.
 */
package com.zoho.apptics.common

public enum class AppticsTrackingState(public val value: Int) {
    USAGE_AND_CRASH_TRACKING_WITH_PII(1),
    USAGE_AND_CRASH_TRACKING_WITHOUT_PII(4),
    ONLY_USAGE_TRACKING_WITH_PII(2),
    ONLY_USAGE_TRACKING_WITHOUT_PII(5),
    ONLY_CRASH_TRACKING_WITH_PII(3),
    ONLY_CRASH_TRACKING_WITHOUT_PII(6),
    NO_TRACKING(-1),
    /**
     * Shares -1 with NO_TRACKING, so a lookup by value finds NO_TRACKING first.
     */
    UNKNOWN(-1)
}
