/*
 * Describes an outgoing network request. The Builder collects a relative path, headers, query
 * parameters and either a string body or a multipart file part. build() then turns these into an
 * AppticsRequest whose URL is the base URL followed by the path and an encoded query string.
 */
package com.zoho.apptics.core.network

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.getBaseUrl
import java.io.File
import java.net.URL
import java.net.URLEncoder

class AppticsRequest(
    val url: URL,
    val headers: HashMap<String, String>? = null,
    val body: String? = null,
    val multipart: AppticsMultiPartFormData? = null
) {
    data class AppticsMultiPartFormData(
        val name: String,
        val fileName: String,
        val contentType: String,
        val file: File
    )

    data class Builder(
        var url: String,
        var headers: HashMap<String, String>? = null,
        var queryParams: HashMap<String, String>? = null,
        var body: String? = null,
        var multipart: AppticsMultiPartFormData? = null,
        var baseUrl: String? = null,
    ) {
        fun url(url: String) = apply { this.url = url }
        fun headers(headers: HashMap<String, String>) = apply { this.headers = headers }
        fun queryParams(queryParams: HashMap<String, String>) =
            apply { this.queryParams = queryParams }

        fun body(requestBody: String) = apply { this.body = requestBody }
        fun multipart(multipart: AppticsMultiPartFormData) = apply { this.multipart = multipart }
        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun build(): AppticsRequest {
            // Pairs are appended in the HashMap's iteration order, not insertion order; values are
            // form-encoded, keys are added unchanged. E.g. url "/v1/x" with {"a" to "1 2"} becomes
            // "/v1/x?a=1+2".
            queryParams?.let { params ->
                this.url += "?"
                params.entries.forEachIndexed { index, stringStringEntry ->
                    this.url += stringStringEntry.key + "=" + URLEncoder.encode(stringStringEntry.value)
                    // The separator is placed only between pairs, so there is no trailing '&'; an
                    // empty map leaves a bare trailing '?'.
                    if (index != params.size - 1) {
                        this.url += "&"
                    }
                }
            }
            // An explicitly set baseUrl takes precedence over the one from the app context; if the
            // joined string is not a valid URL, the URL constructor throws MalformedURLException.
            return AppticsRequest(
                url = URL((baseUrl ?: AppticsCoreGraph.appContext.getBaseUrl()) + this.url),
                headers = this.headers,
                body = this.body,
                multipart = this.multipart
            )
        }
    }
}
