/*
 * Keeps track of the app's current user in a local database and registers that user, with their
 * properties, on the server. addUser and removeUser find or create the stored row and update
 * currentUserRowId. addUser then calls syncUserWithRetry, which runs one sync at a time behind a
 * mutex and retries once with a forced token refresh when the session token has expired. syncUser
 * skips the network when nothing has changed, needs a synced device first, and sends a JWT-encoded
 * body. It then writes the returned ids, tracking flag and lastSyncedTime back to the row.
 * Properties are stored as a JSON string with "data", "datatype", "updatedTime" and
 * "lastSyncedTime"; comparing the two times decides whether properties are sent again.
 */
package com.zoho.apptics.core.user

import android.content.Context
import androidx.room.withTransaction
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.AppticsUser
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.getAppVersionId
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.getJwtEncodedPayloadString
import com.zoho.apptics.core.getProjectId
import com.zoho.apptics.core.getZsoId
import com.zoho.apptics.core.isConnected
import com.zoho.apptics.core.safeDbCall
import com.zoho.apptics.core.userDao
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.network.AppticsHttpService
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsResponse
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * AppticsUserManagerImpl is backbone for AppticsUser related related data
 * management. It will manage the current session user by creating or
 * loading appticsUser. It also save the user to dB or load user from db and
 * return it based on userId
 */

internal class AppticsUserManagerImpl(
    val context: Context,
    private val appticsNetwork: AppticsNetwork,
    private val appticsDB: AppticsDBWrapper,
    private val appticsJwtManager: AppticsJwtManager,
    private val appticsDeviceManager: AppticsDeviceManager
) : AppticsUserManager {


    /**
     * Mutex to serialize concurrent user sync calls
     */
    private val userMutex = Mutex()


    /**
     * Row id of the current user, or -1 when there is none. init, addUser and removeUser write it,
     * and it is read before any change to tell onUserChangeListener which row was current.
     */
    override var currentUserRowId: AtomicInteger = AtomicInteger(-1)


    /**
     * Called with no argument after a sync that asked for notification, and with true when the
     * current user is removed.
     */
    private var listener: AppticsUserChangeListener? = null

    override fun setUserChangeListener(listener: AppticsUserChangeListener) {
        this.listener = listener
    }

    /**
     * Called with the row id that is still current, before addUser or removeUser changes anything.
     */
    private var onUserChangeListener: AppticsUserChangeListener? = null


    override fun setOnUserChangeListener(listener: AppticsUserChangeListener) {
        onUserChangeListener = listener
    }


    /**
     * Loads the current user's row id from DB on the IO dispatcher.
     */

    override fun init() {
        // Runs without being awaited, so currentUserRowId keeps its earlier value until the query
        // returns; with no current user it becomes -1.
        CoroutineScope(Dispatchers.IO).launch {
            currentUserRowId.set(getCurrentUser()?.rowId ?: -1)
        }
    }


    override suspend fun getCurrentUser(): AppticsUserInfo? {
        return withContext(Dispatchers.IO) {
            safeDbCall(appticsDB) { userDao.getCurrentUser() }
        }
    }

    override suspend fun removeUser(userId: String, orgId: String?) {
        withContext(Dispatchers.IO) {
            // If no stored user matches, the method returns before any listener is called.
            val userInfo = safeDbCall(appticsDB) { getUserForRemoval(userId, orgId, context) } ?: return@withContext
            // This fires for any matched user, even one that is not the current user.
            onUserChangeListener?.onUserChange(currentUserRowId.get())

            // Only removing the current user changes the stored row: it is flagged as not current
            // and updated, and currentUserRowId is reset to -1.
            if (userInfo.isCurrent) {
                userInfo.isCurrent = false
                currentUserRowId.set(-1)
                safeDbCall(appticsDB) { userDao.update(userInfo) }
                listener?.onUserChange(true)
            }
        }
    }

    /**
     * Gives the datatype tag stored next to each property value. Any other value type throws, and
     * updateProperties does not catch it, so the exception reaches the caller of addUser.
     */
    private fun inferDataType(value: Any): String {
        return when (value) {
            is String -> "String"
            is Number -> "Number"
            is Boolean -> "Boolean"
            else -> throw IllegalStateException("Unsupported data type: ${value::class.java.simpleName}")
        }
    }
    /**
     * Setting fromOldSDK makes syncUser contact the server even when nothing else changed; a
     * successful sync clears it again.
     */
    override suspend fun markUserIdAsObtainedFromOldSDK(appticsUserId: String) {
        withContext(Dispatchers.IO) {
            safeDbCall(appticsDB) { userDao.getUserWithAppticsId(appticsUserId) }?.let { userInfo ->
                userInfo.fromOldSDK = true
                safeDbCall(appticsDB) { userDao.update(userInfo) }
            }
        }
    }

    /**
     * Merges new properties into the stored JSON string and returns the new string. For example,
     * stored data {"city":"A"} plus new {city:"A", plan_type:"pro"} keeps city, adds plan_type
     * with type "String" and refreshes updatedTime. If every value is equal, updatedTime is left
     * alone, so syncUser will not send the properties again. Keys are only added or overwritten
     * here, never removed.
     */
    private fun updateProperties(
        userInfo: AppticsUserInfo?,
        newProperties: AppticsUser.AppticsUserProperty
    ): String {
        // A null user or a user with no properties starts from an empty object.
        val currentProps = userInfo?.userProperties?.let { JSONObject(it) } ?: JSONObject()
        val currentData = currentProps.optJSONObject("data") ?: JSONObject()
        val currentDataType = currentProps.optJSONObject("datatype") ?: JSONObject()
        var hasChanges = false

        newProperties.properties.forEach { (key, value) ->
            if (currentData.has(key)) {
                if (currentData.get(key) != value) {
                    currentData.put(key, value)
                    currentDataType.put(key, inferDataType(value))
                    hasChanges = true
                }
            } else {
                currentData.put(key, value)
                currentDataType.put(key, inferDataType(value))
                hasChanges = true
            }
        }

        // When "data" or "datatype" was missing, optJSONObject returned a new, detached object, so
        // both are put back to make sure they are part of the result.
        currentProps.remove("data")
        currentProps.remove("datatype")
        currentProps.put("data", currentData)
        currentProps.put("datatype", currentDataType)
        if (hasChanges) {
            currentProps.remove("updatedTime")
            currentProps.put("updatedTime", getCurrentTime())
        }

        return currentProps.toString()
    }


    override suspend fun addUser(userId: String, orgId: String?, userProps: AppticsUser.AppticsUserProperty?) {
        // A null orgId means no organisation, but an empty or blank one is rejected.
        if (userId.isBlank() || (orgId != null && orgId.isBlank())) {
            DebugLogger.debug("AppticsUser: Invalid user id or org id.")
            return
        }

        withContext(Dispatchers.IO) {
            val dc = context.getBaseUrl()
            // The lookup uses the user id, the org id and the base url taken from the context.
            val userInfo = safeDbCall(appticsDB) { getUserInfoForAddUser(userId, orgId, dc) }

            // This fires before the branch below, even when the same user is already current.
            onUserChangeListener?.onUserChange(currentUserRowId.get())
            // No stored match: a new row is inserted as current, its row id becomes
            // currentUserRowId, and the sync notifies listener.
            if (userInfo == null) {
                AppticsUserInfo(userId, context.getAppVersionId(), true).apply {
                    this.orgId = orgId ?: ""
                    this.dc = dc
                    userProps?.let { props ->
                        this.userProperties = updateProperties(null, props)
                    }
                }.let { user ->
                    safeDbCall(appticsDB) { addUserRowId(user) }?.let { newRowId ->
                        currentUserRowId.set(newRowId.toInt())
                        syncUserWithRetry(newRowId.toInt(), true)
                    }
                }
            } else {
                when {
                    // The user is already current, so only the properties are merged and saved,
                    // and the sync does not notify listener.
                    userInfo.isCurrent -> {
                        userProps?.let { props ->
                            userInfo.userProperties = updateProperties(userInfo, props)
                        }
                        safeDbCall(appticsDB) { userDao.update(userInfo) }
                        syncUserWithRetry(userInfo.rowId, false)
                    }

                    else -> {
                        // Making a stored user current again notifies. The previous current row is
                        // cleared in the same transaction.
                        userInfo.isCurrent = true
                        userProps?.let { props ->
                            userInfo.userProperties = updateProperties(userInfo, props)
                        }
                        safeDbCall(appticsDB) { updateUserAsCurrent(userInfo) }
                        currentUserRowId.set(userInfo.rowId)
                        syncUserWithRetry(userInfo.rowId, true)
                    }
                }
            }
        }
    }


    override suspend fun getUserWithId(id: String, orgId: String?): AppticsUserInfo? {
        return safeDbCall(appticsDB) { getUserWithId(id, orgId, context) }
    }


    override suspend fun getUserWithAppticsId(appticsId: String): AppticsUserInfo? {
        return safeDbCall(appticsDB) { userDao.getUserWithAppticsId(appticsId) }
    }


    override suspend fun getUserWithRowId(rowId: Int): AppticsUserInfo? {
        return safeDbCall(appticsDB) { userDao.getUserWithRowId(rowId) }
    }

    /**
     * The mutex allows only one sync at a time in this manager, so overlapping addUser calls send
     * their requests one after another. Only one retry is made. listener is notified whether or
     * not the sync succeeded.
     */
    override suspend fun syncUserWithRetry(userRowId: Int, notifyUserChange: Boolean): AppticsResponse {
        return withContext(Dispatchers.IO) {
            userMutex.withLock {
                var response = syncUser(userRowId)
                if (response.statusCode == AppticsResponse.StatusCodes.SESSION_TOKEN_EXPIRED) {
                    response = syncUser(userRowId, true)
                }

                if (notifyUserChange) {
                    listener?.onUserChange()
                }
                return@withLock response
            }
        }
    }


    private fun isValidEmail(email: String): Boolean {
        val emailRegex = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"
        return Pattern.matches(emailRegex, email)
    }


    // Message codes: 102 too many properties, 103 invalid key or value, 104 payload too large.
    private fun validateAndBuildUserProperties(userProps: JSONObject): JSONObject {
        // Builds the properties object sent to the server. Keys after the 45th go under code 102.
        // Keys longer than 50 characters, strings longer than 255, a date of birth that is not a
        // Long, and an email that fails the pattern go under code 103. Only keys that pass are
        // copied into the result. With 50 keys, keys 46 to 50 are listed under 102.
        val data = userProps.optJSONObject("data") ?: JSONObject()
        val datatype = userProps.optJSONObject("datatype") ?: JSONObject()
        val invalidKey = JSONArray()
        val keyLimitExceeded = JSONArray()
        val fallbackJSON = JSONObject().apply {
            put("data", JSONObject())
            put("datatype", JSONObject())
        }
        val warningsJSON: JSONObject
        val errors104JSON = JSONObject().apply {
            val messageJSON = JSONArray().put(JSONObject().put("code", 104))
            put("message", messageJSON)
        }
        var cnt = 0
        for (key in data.keys()) {
            // Every key is counted, including rejected ones, so rejected keys still take up slots
            // in the limit of 45.
            cnt++;
            if (cnt > 45) {
                keyLimitExceeded.put(key)
                continue
            }
            if (key.length > 50) {
                invalidKey.put(key)
                continue
            }
            if (data[key] is String && data.getString(key).length > 255) {
                invalidKey.put(key)
                continue
            } else if (key == DATE_OF_BIRTH_PROP && data[key] !is Long) {
                invalidKey.put(key)
                continue
            } else if (key == EMAIL_PROP) {
                // getString turns a value that is not a string into its string form before it is
                // checked.
                val email = data.getString(key)
                if (!isValidEmail(email)) {
                    invalidKey.put(key)
                    continue
                }

            }
            // The datatype tag is copied together with its value.
            fallbackJSON.getJSONObject("data").put(key, data[key])
            fallbackJSON.getJSONObject("datatype").put(key, datatype[key])
        }

        // The "message" array is added only when at least one key was rejected.
        if (invalidKey.length() > 0 || keyLimitExceeded.length() > 0) {
            fallbackJSON.put("message", JSONArray())
            if (invalidKey.length() > 0) {
                val codeJSON = JSONObject().apply {
                    put(
                        "code", 103
                    )
                }
                codeJSON.put("keys", invalidKey)
                fallbackJSON.getJSONArray("message").put(codeJSON)
            }

            if (keyLimitExceeded.length() > 0) {
                val codeJSON = JSONObject().apply {
                    put(
                        "code", 102
                    )
                }
                codeJSON.put("keys", keyLimitExceeded)
                fallbackJSON.getJSONArray("message").put(codeJSON)
            }
            warningsJSON = fallbackJSON

        } else {
            warningsJSON = fallbackJSON
        }

        // If the serialized result is over 18000 characters, no data is sent at all, only a code
        // 104 message.
        return if (warningsJSON.toString().length > 18000) {
            errors104JSON
        } else {
            warningsJSON
        }
    }

    /**
     * Registers one stored row on the server and writes the response back into that row. Every
     * early return leaves the row unchanged.
     */
    private suspend fun syncUser(userRowId: Int, forceJwtRefresh: Boolean = false): AppticsResponse {
        return withContext(Dispatchers.IO) {
            val userInfo = getUserWithRowId(userRowId)
                ?: return@withContext AppticsResponse.apiFailureResponse()

            val userPropsJSON = userInfo.userProperties?.let {
                try {
                    JSONObject(it)
                } catch (e: Exception) {
                    DebugLogger.error("AppticsUser: Error parsing user properties JSON", e)
                    null
                }
            }

            // Missing times count as 0, so a user with no properties never counts as having
            // unsynced changes.
            val lastSyncedTime = userPropsJSON?.optLong("lastSyncedTime") ?: 0L
            val updatedTime = userPropsJSON?.optLong("updatedTime") ?: 0L
            // No request is needed when the user already has a server id, no property changed
            // since the last sync (for example updatedTime 1000 and lastSyncedTime 1200), any org
            // id has been resolved, and the row is not marked fromOldSDK.
            if (userInfo.appticsUserId.isNotEmpty() &&
                updatedTime <= lastSyncedTime &&
                (userInfo.orgId.isBlank() || userInfo.appticsOrgId.isNotBlank()) && !userInfo.fromOldSDK
            ) {
                return@withContext AppticsResponse.dummySuccessResponse()
            }
            if (!context.isConnected()) {
                return@withContext AppticsResponse.apiFailureResponse()
            }
            // The device is synced first because the request below uses the stored device ids and
            // data center.
            var deviceResponse = appticsDeviceManager.syncDeviceWithRetry()
            if (!deviceResponse.isSuccess) {
                return@withContext deviceResponse
            }
            // With no device info or an empty device id, success is reported even though nothing
            // was sent.
            val deviceInfo = appticsDeviceManager.getCurrentDeviceInfo() ?: return@withContext AppticsResponse.dummySuccessResponse()
            if(deviceInfo.deviceId.isEmpty()) {
                return@withContext AppticsResponse.dummySuccessResponse()
            }
            val deviceId = deviceInfo.deviceId

            // forceJwtRefresh is true only on the retry from syncUserWithRetry; if no token can be
            // obtained, a failure is returned.
            var userPrivilegedToken: String = appticsJwtManager.getBearerToken(deviceId, forceJwtRefresh, false, deviceInfo.dc)
                ?: return@withContext AppticsResponse.apiFailureResponse()
            // Keeps the token used for this request, because userPrivilegedToken may be replaced
            // by one from the response.
            val bearerToken = userPrivilegedToken
            val requestBodyJson = JSONObject().apply {
                put("status", 1)
                // The app version id stored on the row is preferred; the current app's id is used
                // only when it is blank.
                if (userInfo.appVersionId.isNotBlank()) {
                    put("appversionid", userInfo.appVersionId)
                } else {
                    put("appversionid", context.getAppVersionId())
                }
            }

            if (userInfo.orgId.isNotBlank()) {
                requestBodyJson.put("customergroupid", userInfo.orgId)
            }

            requestBodyJson.put("mam", userInfo.userId)

            // Properties go into the request only when they changed after the last sync.
            if (updatedTime > lastSyncedTime && userPropsJSON != null) {
                requestBodyJson.put("userproperties", validateAndBuildUserProperties(userPropsJSON))
            }

            // Any exception while encoding the payload or making the call gives null, which is
            // turned into a failure response below.
            val response = runCatching {
                val jwtPayload = context.getJwtEncodedPayloadString(requestBodyJson.toString(), deviceInfo.dc)
                AppticsHttpService.registerUserWithOrgId(
                    "Bearer $bearerToken",
                    deviceInfo.appticsMapId,
                    deviceInfo.appticsApid,
                    deviceId,
                    null,
                    jwtPayload,
                    getZsoId(deviceInfo.dc),
                    getProjectId(deviceInfo.dc),
                    deviceInfo.appticsFrameworkId,
                    deviceInfo.appticsAppVersionId,
                    null
                ).let {
                    appticsNetwork.callWith(false, it)
                }
            }.getOrNull()



            if (response == null || !response.isSuccess) {
                return@withContext response ?: AppticsResponse.apiFailureResponse()
            }

            // The row is read again after the request, so the write below does not bring back an
            // older copy.
            val updatedUserInfo = getUserWithRowId(userRowId)
                ?: return@withContext AppticsResponse.apiFailureResponse()

            updatedUserInfo.appticsUserId = response.dataJson.getString("userid")
            updatedUserInfo.fromOldSDK = false
            // The server may send a new token; if it does not, the token used for the request is
            // the one stored below.
            if (response.dataJson.has("token")) {
                userPrivilegedToken = response.dataJson.getString("token")
            }

            if (response.dataJson.has("customergroupid")) {
                updatedUserInfo.appticsOrgId = response.dataJson.getString("customergroupid")
            }
            if (response.dataJson.has("customergrouptracking")) {
                updatedUserInfo.isCustomerTracked = response.dataJson.getBoolean("customergrouptracking")
            }
            // Setting lastSyncedTime to now puts it at or past updatedTime, so the next sync skips
            // properties until they change again.
            updatedUserInfo.userProperties = updatedUserInfo.userProperties?.let {
                runCatching { JSONObject(it) }.getOrNull()?.apply {
                    remove("lastSyncedTime")
                    put("lastSyncedTime", getCurrentTime())
                }?.toString()
            }

            // Links the device to the server user id and token before the row is saved.
            appticsJwtManager.updateUserPrivilege(
                deviceId,
                updatedUserInfo.appticsUserId,
                userPrivilegedToken
            )

            safeDbCall(appticsDB) { userDao.update(updatedUserInfo) }
            return@withContext response
        }
    }

    override suspend fun addOrgTrackingStatus(
        isEnabled: Boolean,
        appticsUserInfo: AppticsUserInfo?
    ) {
        appticsUserInfo ?: return
        // Users without an org id have nothing stored.
        if (appticsUserInfo.orgId.isNotEmpty()) {
            // The copy passed in was read before the updates request; the row is read again in one
            // transaction so that a user switch made meanwhile is not undone by writing it back.
            safeDbCall(appticsDB) {
                withTransaction {
                    userDao.getUserWithRowId(appticsUserInfo.rowId)?.let { storedUserInfo ->
                        storedUserInfo.isCustomerTracked = isEnabled
                        userDao.update(storedUserInfo)
                    }
                }
            }
        }
    }

    override suspend fun getOrgTrackingStatus(): Boolean {
        // Returns true when there is no current user.
        return getCurrentUser()?.isCustomerTracked ?: true
    }

    /**
     * These are the property key names. In this class, only DATE_OF_BIRTH_PROP and EMAIL_PROP get
     * special checks during validation.
     */
    companion object {
        const val FIRST_NAME_PROP = "first_name"
        const val LAST_NAME_PROP = "last_name"
        const val COMPANY_NAME_PROP = "company_name"
        const val CONTACT_NUMBER_PROP = "contact_number"
        const val COUNTRY_PROP = "country"
        const val REGION_PROP = "region"
        const val CITY_PROP = "city"
        const val GEO_LOCATION_PROP = "geo_location"
        const val GENDER_PROP = "gender"
        const val PLAN_TYPE_PROP = "plan_type"
        const val TIMEZONE_PROP = "timezone"
        const val LANGUAGE_PROP = "language"
        const val ENGAGEMENT_SCORE_PROP = "engagement_score"
        const val DATE_OF_BIRTH_PROP = "date_of_birth"
        const val EMAIL_PROP = "email_address"

        /**
         * Rebuilds the property map from the stored "data" object. It returns null when there is
         * no properties string or the string cannot be parsed, and an empty map when "data" is
         * missing.
         */
        fun getPropertiesFromUserInfo(userInfo: AppticsUserInfo): AppticsUser.AppticsUserProperty? {
            val userPropsJSON = userInfo.userProperties?.let {
                try {
                    JSONObject(it)
                } catch (e: Exception) {
                    DebugLogger.error("AppticsUser: Error parsing user properties JSON", e)
                    null
                }
            } ?: return null

            val properties = userPropsJSON.optJSONObject("data") ?: JSONObject()
            return AppticsUser.AppticsUserProperty(
                properties.keys().asSequence().associateWith { properties[it] }
            )
        }
    }
}
