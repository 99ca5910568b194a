/*
 * Holds three screen-recording settings and round-trips them through a JSON string: toJsonString
 * writes the three constructor fields and fromJson rebuilds an instance from them.
 */
package com.zoho.apptics.core.quartz

import org.json.JSONObject

internal data class ZAQData(
    val workspaceName: String, 
    val deptName: String, 
    val transformUrl: String) {
    //Custom param
    var singleAppRecordingState = true

    fun toJsonString(): String {
        val json = JSONObject().apply {
            put("workspaceName", workspaceName)
            put("deptName", deptName)
            put("transformUrl", transformUrl)
        }
        return json.toString()
    }

    internal companion object {
        fun fromJson(jsonString: String): ZAQData? {
            // A malformed string or a missing key makes JSONObject or getString throw, which turns
            // into a null result instead of an exception.
            return kotlin.runCatching {
                JSONObject(jsonString).run {
                    ZAQData(
                        workspaceName = getString("workspaceName"),
                        deptName = getString("deptName"),
                        transformUrl = getString("transformUrl")
                    )
                }
            }.getOrNull()
        }
    }
}
