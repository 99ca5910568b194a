/*
 * Contract for engagement items: a nullable JSON form, an integer size and a type.
 */
package com.zoho.apptics.core.engage

import org.json.JSONObject

public interface AppticsEngagement {
    public fun asJSON(): JSONObject?
    public fun size(): Int
    public fun type(): AppticsEngagementType
}
