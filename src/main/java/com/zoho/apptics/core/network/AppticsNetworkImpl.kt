/*
 * Sends one request as an HTTP POST on the IO dispatcher and turns the reply into an
 * AppticsResponse. The request may carry a text body, a single-file multipart body, or both, and
 * its URL, headers, body and the response are logged on the way. A successful exchange or an HTTP
 * error both return the response text. An SSL handshake failure, unknown host, timeout or refused
 * connection gives unknownHostResponse, and any other exception gives apiFailureResponse.
 */
package com.zoho.apptics.core.network

import android.content.Context
import com.zoho.apptics.DebugLogger
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppticsNetworkImpl(private val context: Context) : AppticsNetwork {

    override suspend fun callWith(
        withAggressiveTimeout: Boolean,
        appticsRequest: AppticsRequest
    ): AppticsResponse {
        // Moving to Dispatchers.IO keeps the blocking socket work off the caller's thread.
        return withContext(Dispatchers.IO) {
            // Declared outside the try so that catch and finally can disconnect it; it stays null
            // if openConnection throws.
            var urlConnection: HttpURLConnection? = null

            try {
                DebugLogger.debug(appticsRequest.url.toString())
                DebugLogger.debug("------ HEADERS ------")
                appticsRequest.headers?.forEach {
                    DebugLogger.debug(it.key + " - " + it.value)
                }
                appticsRequest.body?.let {
                    DebugLogger.debug("------ BODY ------")
                    DebugLogger.debug(it)
                }

                appticsRequest.multipart?.let {
                    DebugLogger.debug(it.name + " - " + it.contentType)
                }

                urlConnection = appticsRequest.url.openConnection() as HttpURLConnection
                urlConnection.run {
                    requestMethod = "POST"
                    // Timeouts are in milliseconds: 500 each in aggressive mode, 10000 otherwise,
                    // and exceeding one throws SocketTimeoutException.
                    if (withAggressiveTimeout) {
                        readTimeout = 500
                        connectTimeout = 500
                    } else {
                        readTimeout = 10000
                        connectTimeout = 10000
                    }
                    // Headers are set before any output stream is opened, since HttpURLConnection
                    // rejects request properties once it is connected.
                    appticsRequest.headers?.forEach { headers ->
                        setRequestProperty(headers.key, headers.value)
                    }
                    // doOutput must be true before outputStream is requested, and use closes the
                    // writer once the body is written.
                    appticsRequest.body?.let { body ->
                        doOutput = true
                        outputStream.bufferedWriter().use {
                            it.write(body)
                        }
                    }
                    // The part is written as a boundary line, a disposition header, a blank line,
                    // the file bytes, then the closing boundary.
                    appticsRequest.multipart?.let { multipartEntity ->
                        val boundary = "******"
                        doOutput = true
                        setRequestProperty(
                            "Content-Type",
                            "multipart/form-data; boundary=$boundary"
                        )
                        outputStream.use { stream ->
                            stream.write("--$boundary".toByteArray())
                            stream.write("\r\n".toByteArray())
                            stream.write(
                                "Content-Disposition: form-data; name=\"${multipartEntity.name}\";filename=\"${multipartEntity.fileName}\"\r\n".toByteArray()
                            )
                            stream.write("\r\n".toByteArray())
                            // readBytes loads the whole file into memory before writing it.
                            stream.write(multipartEntity.file.readBytes())
                            stream.write("\r\n".toByteArray())
                            stream.write("--$boundary--\r\n".toByteArray())
                        }
                    }
                    connect()
                    val responseCode = responseCode
                    // Codes below 400, such as 200 or 204, are read from inputStream, while 400
                    // and above, such as 404, go to errorStream.
                    val responseString = if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        inputStream.readBytes().toString(Charsets.UTF_8)
                    } else {
                        // Error responses are read from errorStream rather than inputStream, so
                        // the server's error body is returned in the response and the call does
                        // not throw; an error without a body gives null.
                        errorStream?.readBytes()?.toString(Charsets.UTF_8)
                    }

                    DebugLogger.debug("response code - $responseCode")
                    DebugLogger.debug(responseString)
                    // Returning from the lambda still runs the finally block, so the connection is
                    // disconnected after a success too.
                    return@withContext AppticsResponse(responseString)
                }

            } catch (e: Exception) {
                DebugLogger.error("AppticsNetwork", e)
                if (e is SSLHandshakeException || e is UnknownHostException || e is SocketTimeoutException || e is ConnectException) {
                    urlConnection?.disconnect()
                    return@withContext AppticsResponse.unknownHostResponse()
                }
                DebugLogger.debug(null, e)
            } finally {
                urlConnection?.disconnect()
            }

            // Reached only when an exception outside the four network types was caught, because
            // every other path has already returned.
            return@withContext AppticsResponse.apiFailureResponse()
        }
    }
}
