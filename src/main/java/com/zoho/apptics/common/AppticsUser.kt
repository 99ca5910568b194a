/*
 * Wraps user registration, removal and lookup behind one object. Each setter and remover starts a
 * new IO coroutine that calls an aliased top-level function and returns at once. Each getter
 * blocks its caller with runBlocking until the user manager or an aliased loader answers. Because
 * writes are not awaited, a getter called right after a setter may still see the previous user.
 * The nested builder fills one mutable map and copies it into an AppticsUserProperty, which the
 * setUser overloads take.
 */
package com.zoho.apptics.common

import androidx.annotation.WorkerThread
import com.zoho.apptics.core.DCType
import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.user.AppticsUserManagerImpl
import com.zoho.apptics.common.setUser as storeUser
import com.zoho.apptics.common.addUserWithOrgId as storeUserWithOrgId
import com.zoho.apptics.common.setUserWithDc as storeUserWithDc
import com.zoho.apptics.common.setUserWithDcAndProperty as storeUserWithDcAndProperty
import com.zoho.apptics.common.setUserWithOrgIdAndDc as storeUserWithOrgIdAndDc
import com.zoho.apptics.common.removeUser as deleteUser
import com.zoho.apptics.common.removeCurrentUser as deleteCurrentUser
import com.zoho.apptics.common.currentUserWithOrgId as loadCurrentUserWithOrgId
import com.zoho.apptics.common.currentUserOrgTrackingStatus as loadCurrentUserOrgTrackingStatus
import com.zoho.apptics.common.isUserPresent as loadIsUserPresent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object AppticsUser {

    /**
     * Holds the user's keyed values; with no arguments the map is empty, so an instance built
     * without properties carries nothing.
     */
    data class AppticsUserProperty(
        val properties: Map<String, Any> = emptyMap()
    )

    /**
     * Use this API to set your user with properties.
     * @param userId Set User Id
     * @param userProperty User property which will set the user properties.
     */
    fun setUser(userId: String, userProperty: AppticsUserProperty? = null) {
        /**
         * A fresh scope is made per call and no Job is kept, so callers cannot cancel or wait for
         * the write, and two quick calls may finish in either order.
         */
        CoroutineScope(Dispatchers.IO).launch {
            storeUser(userId, userProperty)
        }
    }

    fun setUserWithOrgId(userId: String, orgId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            storeUserWithOrgId(userId, orgId)
        }
    }

    fun setUser(
        userId: String,
        dc: DCType
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The aliased function takes the data centre first and the user id second, the reverse
            // of this overload's parameter order.
            storeUserWithDc(dc, userId)
        }
    }

    fun setUser(
        userId: String,
        dc: DCType,
        userProperty: AppticsUserProperty?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The property may be null here and is passed through unchanged.
            storeUserWithDcAndProperty(dc, userId, userProperty)
        }
    }

    fun setUserWithOrgId(
        userId: String,
        orgId: String,
        dc: DCType
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            storeUserWithOrgIdAndDc(dc, userId, orgId)
        }
    }

    /**
     * A null orgId is passed through as is to the aliased remover.
     */
    fun removeUser(userId: String, orgId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            deleteUser(userId, orgId)
        }
    }

    fun removeCurrentUser() {
        CoroutineScope(Dispatchers.IO).launch {
            deleteCurrentUser()
        }
    }

    /**
     * Use this API to get the current user information when you want to know existing user info
     */
    fun getCurrentUserInfo() = runBlocking {
        // runBlocking holds the calling thread until the stored current user is read; null means
        // no user is set, and the result is then null.
        val userInfo = AppticsCoreGraph.appticsUserManager.getCurrentUser()
        if (userInfo != null){
            // An empty stored orgId becomes null, so orgId "" gives null while "42" stays "42";
            // the properties are rebuilt from the stored record.
            AppticsUserData(userInfo.userId,userInfo.orgId.ifEmpty { null }, AppticsUserManagerImpl.getPropertiesFromUserInfo(userInfo))
        } else null

    }

    @WorkerThread
    fun getCurrentUser(): String? {
        // Blocks until the lookup ends and gives only the id, or null when no current user exists,
        // which is why this is marked for worker threads.
        return runBlocking {
            AppticsCoreGraph.appticsUserManager.getCurrentUser()?.userId
        }
    }

    @WorkerThread
    fun getCurrentUserWithOrgId() = runBlocking {
        // Blocks the caller for the duration of the aliased loader call.
        loadCurrentUserWithOrgId()
    }

    @WorkerThread
    fun getCurrentUserOrgTrackingStatus() = runBlocking {
        loadCurrentUserOrgTrackingStatus()
    }

    @WorkerThread
    fun isUserPresent(userId: String, orgId: String?) = runBlocking {
        // orgId may be null and is handed to the loader without change.
        loadIsUserPresent(userId, orgId)
    }

    /**
     * Builder class for constructing [AppticsUserProperty] instances with a fluent API.
     * All properties are optional and can be chained in any order.
     */
    class AppticsUserPropertyBuilder {
        /**
         * Every setter writes one key here, so calling the same setter twice keeps only the last
         * value, and a dynamic adder with a fixed key name, such as addStringProperty("city",
         * "X"), replaces what setCity stored.
         */
        private val properties = mutableMapOf<String, Any>()

        // String properties
        fun setFirstName(firstName: String): AppticsUserPropertyBuilder {
            properties["first_name"] = firstName
            return this
        }

        fun setLastName(lastName: String): AppticsUserPropertyBuilder {
            properties["last_name"] = lastName
            return this
        }

        fun setCompanyName(companyName: String): AppticsUserPropertyBuilder {
            properties["company_name"] = companyName
            return this
        }

        fun setContactNumber(contactNumber: String): AppticsUserPropertyBuilder {
            properties["contact_number"] = contactNumber
            return this
        }

        fun setEmailAddress(emailAddress: String): AppticsUserPropertyBuilder {
            properties["email_address"] = emailAddress
            return this
        }

        fun setCountry(country: String): AppticsUserPropertyBuilder {
            properties["country"] = country
            return this
        }

        fun setRegion(region: String): AppticsUserPropertyBuilder {
            properties["region"] = region
            return this
        }

        fun setCity(city: String): AppticsUserPropertyBuilder {
            properties["city"] = city
            return this
        }

        fun setGeoLocation(geoLocation: String): AppticsUserPropertyBuilder {
            properties["geo_location"] = geoLocation
            return this
        }

        fun setGender(gender: String): AppticsUserPropertyBuilder {
            properties["gender"] = gender
            return this
        }

        fun setPlanType(planType: String): AppticsUserPropertyBuilder {
            properties["plan_type"] = planType
            return this
        }

        fun setTimezone(timezone: String): AppticsUserPropertyBuilder {
            properties["timezone"] = timezone
            return this
        }

        fun setLanguage(language: String): AppticsUserPropertyBuilder {
            properties["language"] = language
            return this
        }

        // Long properties
        fun setEngagementScore(engagementScore: Long): AppticsUserPropertyBuilder {
            // The Long is boxed into the Any-typed map; no range or unit check is made.
            properties["engagement_score"] = engagementScore
            return this
        }

        fun setDateOfBirth(dateOfBirth: Long): AppticsUserPropertyBuilder {
            // Stored as the raw Long given, with no conversion applied.
            properties["date_of_birth"] = dateOfBirth
            return this
        }

        // Dynamic property method
        fun addStringProperty(key: String, value: String): AppticsUserPropertyBuilder {
            // Any key string is accepted, including an empty one or one that is already present,
            // which is then overwritten.
            properties[key] = value
            return this
        }

        fun addNumberProperty(key: String, value: Number): AppticsUserPropertyBuilder {
            // Any Number subtype, for example Int 3 or Double 2.5, is stored as given without
            // being converted to a common type.
            properties[key] = value
            return this
        }

        fun addBooleanProperty(key: String, value: Boolean): AppticsUserPropertyBuilder {
            // Booleans go into the same map as strings and numbers, so a later call with the same
            // key replaces the value whatever its type.
            properties[key] = value
            return this
        }

        // Build method - creates AppticsUserProperty object
        fun build(): AppticsUserProperty {
            // A copy of the builder's map, so later setter calls on this builder leave property
            // objects already built from it unchanged.
            return AppticsUserProperty(properties = properties.toMap())
        }
    }
}
