/*
 * Builds one AppticsRequest per SDK endpoint without sending anything: device registration,
 * bearer-token fetch, consent and update checks, push registration, and engagement, exception,
 * log, feedback and attachment uploads. Every function follows one path: start an
 * AppticsRequest.Builder with a relative path, give it a new header map and query map, attach a
 * string body or a multipart part where the endpoint takes one, switch the base URL when a target
 * data center is given, then call build(). The object keeps no state of its own. The only shared
 * value read is Apptics.debugDeviceName, and only the engagement and exception builders read it,
 * when debug view is on.
 */
package com.zoho.apptics.core.network

import com.zoho.apptics.common.Apptics
import java.net.URLEncoder

/**
 * Prepares request data for @see AppticsRequest
 * Adds the headers and query params which are required to call API
 */
object AppticsHttpService {

    /**
     * Builds the bearer-token request. It is identified only by the mapid, apid and uuid headers
     * and has no Authorization header, unlike most builders here, which take an authToken.
     * portalId and projectID form the path, so portal "p1" and project "x9" give
     * "/sdk/v1/p1/x9/app/bearertoken". requestBody is passed on unchanged.
     */
    fun getBearerToken(
        mapid: String,
        apid: String,
        uuid: String,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/app/bearertoken")
            .queryParams(
                hashMapOf(
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId),
                )
            )
            .headers(
                hashMapOf(
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("uuid", uuid)
                )
            )
            .body(requestBody)
            .also {
                // also returns the same builder, so the chain goes on to build() whether or not
                // baseUrl is applied. A null targetDc leaves whatever base URL the builder already
                // holds. The same pattern closes every builder below.
                if (targetDc != null) {
                    it.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the device add call. isAnonRequired is sent as its Boolean text, so the default gives
     * isanonrequired=true, and deviceStatus is sent verbatim. Unlike the bearer-token call, it
     * carries authToken in the Authorization header next to mapid, apid and uuid.
     */
    fun registerOrUpdateDevice(
        authToken: String,
        mapid: String,
        apid: String,
        uuid: String,
        isAnonRequired: Boolean = true,
        deviceStatus: String,
        deviceId: String? = null,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/device/add")
            .queryParams(
                hashMapOf(
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId),
                    Pair("isanonrequired", isAnonRequired.toString()),
                    Pair("devicestatus", deviceStatus)
                ).also {
                    // deviceid is put only for a non-null deviceId. A call without one sends four
                    // query parameters, and a call with one sends five. hashMapOf keys are unique,
                    // so this assignment never adds a second deviceid.
                    if (deviceId != null) {
                        it["deviceid"] = deviceId
                    }
                }
            )
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("uuid", uuid)
                )
            )
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the anonymous-device update. The anonymous id travels as the anondeviceid query
     * parameter, and unlike registerOrUpdateDevice no uuid header is sent. Every query value here
     * is required, so the map always holds exactly three entries.
     */
    fun updateAnonymousDevice(
        authToken: String,
        mapid: String,
        apid: String,
        anonDeviceId: String,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/anondevice/update")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid)
                )
            )
            .queryParams(
                hashMapOf(
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId),
                    Pair("anondeviceid", anonDeviceId)
                )
            )
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the push-statistics upload to the channel/add path. The Content-Encoding header comes
     * from encoding and defaults to "application/gzip". requestBody is attached unchanged here, so
     * its content has to match what that header declares.
     */
    fun sendPushNotificationStats(
        encoding: String = "application/gzip",
        authToken: String,
        mapId: String,
        apId: String,
        requestBody: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/channel/add")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapId),
                    Pair("apid", apId),
                    Pair("Content-Encoding", encoding)
                )
            )
            .queryParams(
                hashMapOf<String, String>().also {
                    // Either device id, both or neither may be sent, and each is added only when
                    // non-null. With deviceId "d1" and a null anonDeviceId, the query holds
                    // deviceid, appversionid and frameworkid.
                    if (deviceId != null) {
                        it["deviceid"] = deviceId
                    }
                    if (anonDeviceId != null) {
                        it["anondeviceid"] = anonDeviceId
                    }
                    // The two required values are set after the optional ones. Because every key
                    // differs, the insertion order does not change what the map ends up holding.
                    it["appversionid"] = appVersionId
                    it["frameworkid"] = frameworkId
                }
            )
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the push registration call with status fixed to "register". notificationId is carried
     * as a header rather than in the query, and no body is attached, so the request carries only
     * headers and query parameters.
     */
    @Suppress("UNUSED")
    fun registerForNotification(
        authToken: String,
        mapId: String,
        apId: String,
        notificationId: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/pushnotification/device")
            .queryParams(
                hashMapOf(
                    Pair("status", "register"),
                    Pair("frameworkid", frameworkId),
                    Pair("appversionid", appVersionId)
                ).also {
                    // Same rule for optional ids as in sendPushNotificationStats: a null id leaves
                    // its key out of the map rather than sending an empty value.
                    if (deviceId != null) {
                        it["deviceid"] = deviceId
                    }
                    if (anonDeviceId != null) {
                        it["anondeviceid"] = anonDeviceId
                    }
                }
            )
            .headers(
                hashMapOf(
                    Pair("mapid", mapId),
                    Pair("apid", apId),
                    Pair("notificationid", notificationId),
                    Pair("Authorization", authToken)
                )
            )
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the push unregistration call. Unlike registerForNotification, it takes no authToken,
     * portalId, projectID, frameworkId or appVersionId. The path is fixed with no portal or
     * project segment, and the headers hold only mapid, apid and notificationid.
     */
    @Suppress("UNUSED")
    fun unRegisterForNotification(
        mapId: String,
        apId: String,
        notificationId: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        targetDc: String? = null,
    ): AppticsRequest {
        // The explicit type parameters let the optional deviceid and anondeviceid entries be added
        // later. The starting map holds only status=unregister.
        return AppticsRequest.Builder("/sdk/api/apptics/v1/pushnotification/device")
            .queryParams(
                hashMapOf<String, String>(
                    Pair("status", "unregister")
                ).also {
                    if (deviceId != null) {
                        it["deviceid"] = deviceId
                    }
                    if (anonDeviceId != null) {
                        it["anondeviceid"] = anonDeviceId
                    }
                }
            )
            .headers(
                hashMapOf(
                    Pair("mapid", mapId),
                    Pair("apid", apId),
                    Pair("notificationid", notificationId),
                )
            )
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the user registration status call on a fixed path with no portal or project segment.
     * deviceId is required here, so deviceid is always sent. The mam value travels as a header
     * next to Authorization, mapid and apid.
     */
    @Suppress("UNUSED")
    fun registerUser(
        authToken: String,
        mapid: String,
        apid: String,
        mam: String,
        deviceId: String,
        userId: String? = null,
        requestBody: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/api/apptics/v1/user/registerstatus")
            .queryParams(
                hashMapOf(
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId),
                    Pair("deviceid", deviceId)
                ).also {
                    // userid is added only when userId is non-null. With null, the query carries
                    // exactly three parameters.
                    if (userId != null) {
                        it["userid"] = userId
                    }
                }
            )
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("mam", mam)
                )
            )
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the user registration call under the portal and project path. Its query and body
     * handling match registerUser. It differs in two ways: it has no mam header, and its path is
     * "/user/register" built from portalId and projectID.
     */
    fun registerUserWithOrgId(
        authToken: String,
        mapid: String,
        apid: String,
        deviceId: String,
        userId: String? = null,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/user/register")
            .queryParams(
                hashMapOf(
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId),
                    Pair("deviceid", deviceId),
                ).also {
                    if (userId != null) {
                        it["userid"] = userId
                    }
                }
            )
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                )
            )
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the consent-status update for a known device. All four query values are required and
     * no body is attached, so deviceStatus reaches the server only through the devicestatus query
     * parameter.
     */
    fun updateDeviceStatus(
        authToken: String,
        mapid: String,
        apid: String,
        deviceId: String,
        deviceStatus: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/device/updateconsent")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid)
                )
            )
            .queryParams(
                hashMapOf(
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId),
                    Pair("deviceid", deviceId),
                    Pair("devicestatus", deviceStatus)
                )
            )
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()

    }

    /**
     * Builds the update-check request. orgId is optional, and when present it is sent under the
     * query key customergroupid. The upload builders below use the same key for orgId.
     */
    fun getUpdates(
        authToken: String,
        mapid: String,
        apid: String,
        deviceId: String,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        orgId: String? = null,
        targetDc: String? = null,
    ): AppticsRequest {

        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/getupdates")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid)
                )
            )
            .queryParams(
                hashMapOf(
                    Pair("deviceid", deviceId),
                    Pair("appversionid", appVersionId),
                    Pair("frameworkid", frameworkId)
                ).also {
                    if (orgId != null) {
                        it["customergroupid"] = orgId
                    }
                }
            )
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()

    }

    /**
     * Builds the engagement upload. isDebugViewEnabled both picks the debug path and decides
     * whether a devicename parameter may be sent, so one flag switches two parts of the request.
     * Both paths use the v1_1 segment, which is what separates this builder from
     * sendLegacyApiEngagements.
     */
    fun sendEngagements(
        isDebugViewEnabled: Boolean = false,
        authToken: String,
        mapid: String,
        apid: String,
        encoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        orgId: String? = null,
        userId: String? = null,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        retryCount: Int? = null,
        firstAttemptTimestamp: Long? = null,
        lastAttemptTimestamp: Long? = null,
        targetDc: String? = null,
    ): AppticsRequest {
        // With portalId "p1", projectID "x9" and debug on, the path is
        // "/sdk/v1_1/p1/x9/debug/engagement/add". With debug off, the "debug/" segment is dropped.
        val relativeUrl =
            if (isDebugViewEnabled) {
                "/sdk/v1_1/$portalId/$projectID/debug/engagement/add"
            } else {
                "/sdk/v1_1/$portalId/$projectID/engagement/add"
            }
        return AppticsRequest.Builder(relativeUrl)
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("Content-Encoding", encoding)
                )
            )
            .queryParams(hashMapOf<String, String>().also {
                // The identity values are optional and independent of each other. Any mix of
                // deviceid, anondeviceid, customergroupid and userid may be sent, and a null
                // leaves its key out.
                if (deviceId != null) {
                    it["deviceid"] = deviceId
                }
                if (anonDeviceId != null) {
                    it["anondeviceid"] = anonDeviceId
                }
                if (orgId != null) {
                    it["customergroupid"] = orgId
                }
                it["appversionid"] = appVersionId
                it["frameworkid"] = frameworkId

                if (userId != null) {
                    it["userid"] = userId
                }
                // Retry data is turned into decimal text. With retryCount 2, firstAttemptTimestamp
                // 1000 and lastAttemptTimestamp 5000, the query gains attempt=2,
                // firstattempttime=1000 and lst=5000. A call with all three null adds none of
                // these keys.
                if (retryCount != null) {
                    it["attempt"] = retryCount.toString()
                }
                if (firstAttemptTimestamp != null) {
                    it["firstattempttime"] = firstAttemptTimestamp.toString()
                }
                if (lastAttemptTimestamp != null) {
                    it["lst"] = lastAttemptTimestamp.toString()
                }

                // Apptics.debugDeviceName is read when the request is built, so a name set after
                // build() does not appear in this request. Copying it into a local means the null
                // check and the assignment use the same value.
                if (isDebugViewEnabled) {
                    val debugDeviceName = Apptics.debugDeviceName
                    if (debugDeviceName != null) {
                        it["devicename"] = debugDeviceName
                    }
                }
            })
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the engagement upload against the v1 path. Its headers, query parameters, retry data
     * and debug device name handling match sendEngagements, so a change to one should be weighed
     * against the other.
     */
    @Suppress("UNUSED")
    fun sendLegacyApiEngagements(
        isDebugViewEnabled: Boolean = false,
        authToken: String,
        mapid: String,
        apid: String,
        encoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        orgId: String? = null,
        userId: String? = null,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        retryCount: Int? = null,
        firstAttemptTimestamp: Long? = null,
        lastAttemptTimestamp: Long? = null,
        targetDc: String? = null,
    ): AppticsRequest {
        // For portalId "p1", projectID "x9" and debug off, the path is
        // "/sdk/v1/p1/x9/engagement/add".
        val relativeUrl = if (isDebugViewEnabled) {
            "/sdk/v1/$portalId/$projectID/debug/engagement/add"
        } else {
            "/sdk/v1/$portalId/$projectID/engagement/add"
        }
        return AppticsRequest.Builder(relativeUrl)
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("Content-Encoding", encoding)
                )
            )
            .queryParams(hashMapOf<String, String>().also {
                if (deviceId != null) {
                    it["deviceid"] = deviceId
                }
                if (anonDeviceId != null) {
                    it["anondeviceid"] = anonDeviceId
                }
                if (orgId != null) {
                    it["customergroupid"] = orgId
                }
                it["appversionid"] = appVersionId
                it["frameworkid"] = frameworkId

                if (userId != null) {
                    it["userid"] = userId
                }
                if (retryCount != null) {
                    it["attempt"] = retryCount.toString()
                }
                if (firstAttemptTimestamp != null) {
                    it["firstattempttime"] = firstAttemptTimestamp.toString()
                }
                if (lastAttemptTimestamp != null) {
                    it["lst"] = lastAttemptTimestamp.toString()
                }

                // As in sendEngagements, devicename appears only when debug view is on and
                // Apptics.debugDeviceName is non-null at build time.
                if (isDebugViewEnabled) {
                    val debugDeviceName = Apptics.debugDeviceName
                    if (debugDeviceName != null) {
                        it["devicename"] = debugDeviceName
                    }
                }
            })
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the exception upload under the /hsdk prefix rather than /sdk. exceptionType becomes
     * the last path segment, and identifier is the only query value placed in the map from the
     * start. The remaining identity keys and the retry data follow the same rules as
     * sendEngagements.
     */
    fun sendExceptions(
        isDebugViewEnabled: Boolean = false,
        exceptionType: String,
        authToken: String,
        mapid: String,
        apid: String,
        encoding: String = "application/gzip",
        identifier: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        orgId: String? = null,
        userId: String? = null,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        retryCount: Int? = null,
        firstAttemptTimestamp: Long? = null,
        lastAttemptTimestamp: Long? = null,
        targetDc: String? = null,
    ): AppticsRequest {
        // With portalId "p1", projectID "x9", exceptionType "crash" and debug off, the path is
        // "/hsdk/v1/p1/x9/exception/crash". exceptionType is inserted by the string template
        // exactly as given.
        val relativeUrl =
            if (isDebugViewEnabled) {
                "/hsdk/v1/$portalId/$projectID/debug/exception/$exceptionType"
            } else {
                "/hsdk/v1/$portalId/$projectID/exception/$exceptionType"
            }
        return AppticsRequest.Builder(relativeUrl)
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("Content-Encoding", encoding)
                )
            )
            .queryParams(hashMapOf(Pair("identifier", identifier)).also {
                // The map already holds identifier, so the optional identity keys are added to it.
                // A null id leaves its key out as elsewhere.
                if (deviceId != null) {
                    it["deviceid"] = deviceId
                }
                if (anonDeviceId != null) {
                    it["anondeviceid"] = anonDeviceId
                }
                if (orgId != null) {
                    it["customergroupid"] = orgId
                }
                if (userId != null) {
                    it["userid"] = userId
                }
                it["appversionid"] = appVersionId
                it["frameworkid"] = frameworkId

                // As in the engagement builders, attempt, firstattempttime and lst are added only
                // for non-null retry values.
                if (retryCount != null) {
                    it["attempt"] = retryCount.toString()
                }
                if (firstAttemptTimestamp != null) {
                    it["firstattempttime"] = firstAttemptTimestamp.toString()
                }
                if (lastAttemptTimestamp != null) {
                    it["lst"] = lastAttemptTimestamp.toString()
                }

                if (isDebugViewEnabled) {
                    val debugDeviceName = Apptics.debugDeviceName
                    if (debugDeviceName != null) {
                        it["devicename"] = debugDeviceName
                    }
                }
            })
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the JavaScript exception upload on a fixed path, with no portal, project,
     * appversionid or frameworkid values. isFatal is sent as its Boolean text, so a fatal error
     * gives isfatal=true. identifier is always present, and the four identity keys are optional as
     * elsewhere.
     */
    fun sendJsExceptions(
        authToken: String,
        mapid: String,
        apid: String,
        encoding: String = "application/gzip",
        isFatal: Boolean,
        identifier: String,
        deviceId: String? = null,
        anonDeviceId: String? = null,
        orgId: String? = null,
        userId: String? = null,
        requestBody: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/api/apptics/v1/reactnative/add")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("Content-Encoding", encoding)
                )
            )
            .queryParams(hashMapOf(
                Pair("isfatal", isFatal.toString()),
                Pair("identifier", identifier)
            ).also {
                if (deviceId != null) {
                    it["deviceid"] = deviceId
                }
                if (anonDeviceId != null) {
                    it["anondeviceid"] = anonDeviceId
                }
                if (orgId != null) {
                    it["customergroupid"] = orgId
                }
                if (userId != null) {
                    it["userid"] = userId
                }
            })
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the batched log upload and picks the debug or normal log path by isDebugViewEnabled.
     * Unlike sendEngagements, the debug flag changes only the path: no devicename parameter and no
     * retry data are added.
     */
    fun sendBatchedLogs(
        isDebugViewEnabled: Boolean = false,
        authToken: String,
        mapid: String,
        apid: String,
        encoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        orgId: String? = null,
        userId: String? = null,
        requestBody: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        // For portalId "p1", projectID "x9" and debug on, the path is
        // "/sdk/v1/p1/x9/debug/log/add".
        val relativeUrl =
            if (isDebugViewEnabled) {
                "/sdk/v1/$portalId/$projectID/debug/log/add"
            } else {
                "/sdk/v1/$portalId/$projectID/log/add"
            }
        return AppticsRequest.Builder(relativeUrl)
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                    Pair("Content-Encoding", encoding)
                )
            )
            .queryParams(hashMapOf<String, String>(
                Pair("appversionid", appVersionId),
                Pair("frameworkid", frameworkId),
            ).also {
                if (deviceId != null) {
                    it["deviceid"] = deviceId
                }
                if (anonDeviceId != null) {
                    it["anondeviceid"] = anonDeviceId
                }
                if (orgId != null) {
                    it["customergroupid"] = orgId
                }
                if (userId != null) {
                    it["userid"] = userId
                }
            })
            .body(requestBody)
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the feedback submission. It attaches no body: the feedback content is sent as the
     * feedinfo query parameter, and the optional guestmam header is added only when guestMam is
     * non-null.
     */
    fun addFeedback(
        authToken: String,
        mapid: String,
        apid: String,
        guestMam: String? = null,
        encoding: String = "application/gzip",
        deviceId: String? = null,
        anonDeviceId: String? = null,
        orgId: String? = null,
        userId: String? = null,
        feedInfo: String,
        portalId: String,
        projectID: String,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        // feedInfo is percent-encoded before it goes into the query map. The one-argument
        // URLEncoder.encode used here applies the platform default charset and turns spaces into
        // '+'.
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/feedback/add")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                ).also {
                    if (guestMam != null) {
                        it["guestmam"] = guestMam
                    }
                    // Content-Encoding is set on every call after the optional guestmam header,
                    // with "application/gzip" when the caller passes nothing.
                    it["Content-Encoding"] = encoding
                }
            )
            .queryParams(hashMapOf<String, String>(
                Pair("appversionid", appVersionId),
                Pair("frameworkid", frameworkId),
                Pair("feedinfo", URLEncoder.encode(feedInfo)),
            ).also {
                if (deviceId != null) {
                    it["deviceid"] = deviceId
                }
                if (anonDeviceId != null) {
                    it["anondeviceid"] = anonDeviceId
                }
                if (orgId != null) {
                    it["customergroupid"] = orgId
                }
                if (userId != null) {
                    it["userid"] = userId
                }
            })
            .also { builder ->
                if (targetDc != null) {
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }

    /**
     * Builds the attachment upload for a feedback entry. feedId is a Long sent as decimal text, so
     * 42 becomes feedid=42. The file is passed to multipart() instead of body(), and all three
     * query values are required.
     */
    fun addAttachment(
        authToken: String,
        mapid: String,
        apid: String,
        feedId: Long,
        portalId: String,
        projectID: String,
        attachment: AppticsRequest.AppticsMultiPartFormData,
        frameworkId: String,
        appVersionId: String,
        targetDc: String? = null,
    ): AppticsRequest {
        return AppticsRequest.Builder("/sdk/v1/$portalId/$projectID/feedback/addattachment")
            .headers(
                hashMapOf(
                    Pair("Authorization", authToken),
                    Pair("mapid", mapid),
                    Pair("apid", apid),
                )
            )
            .queryParams(hashMapOf(
                Pair("appversionid", appVersionId),
                Pair("frameworkid", frameworkId),
                Pair("feedid", feedId.toString())
            ))
            .multipart(attachment)
            .also { builder ->
                if (targetDc != null) {
                    // As in every builder here, the data center override is the last step before
                    // build(). It comes after the path, headers, query and multipart part are set.
                    builder.baseUrl(targetDc)
                }
            }
            .build()
    }
}
