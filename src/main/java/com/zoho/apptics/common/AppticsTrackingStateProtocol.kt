/*
 * Requires implementers to expose a tracking state as an integer code.
 */
package com.zoho.apptics.common

public interface AppticsTrackingStateProtocol {
    public val state: Int
}
