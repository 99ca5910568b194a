/*
 * Declares the Room database that holds ten entity tables: device info, JWT info, user info,
 * engagement, non-fatal, crash and ANR stats, feedback, attachments and push-notification stats.
 * Room generates the concrete subclass and every DAO implementation. Callers take DAOs from one
 * database instance, either through the abstract getters or through the shorter extension
 * properties at the end. Field types that Room cannot store directly pass through Converters.
 */
package com.zoho.apptics.core

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.zoho.apptics.core.device.AppticsDeviceInfo
import com.zoho.apptics.core.device.DeviceDao
import com.zoho.apptics.core.engage.EngagementDao
import com.zoho.apptics.core.engage.EngagementStats
import com.zoho.apptics.core.exceptions.ANRDao
import com.zoho.apptics.core.exceptions.ANRStats
import com.zoho.apptics.core.exceptions.CrashDao
import com.zoho.apptics.core.exceptions.CrashStats
import com.zoho.apptics.core.exceptions.NonFatalDao
import com.zoho.apptics.core.exceptions.NonFatalStats
import com.zoho.apptics.core.feedback.AttachmentDao
import com.zoho.apptics.core.feedback.AttachmentEntity
import com.zoho.apptics.core.feedback.FeedbackDao
import com.zoho.apptics.core.feedback.FeedbackEntity
import com.zoho.apptics.core.jwt.AppticsJwtInfo
import com.zoho.apptics.core.jwt.JwtDao
import com.zoho.apptics.core.user.AppticsUserInfo
import com.zoho.apptics.core.user.UserDao
import com.zoho.apptics.pns.PNStats
import com.zoho.apptics.pns.PNStatsDao

/**
 * Any change to an entity's columns needs a higher version number. With exportSchema false, no
 * schema file is written for later migrations to be checked against.
 */
@Database(
    entities = [
        AppticsDeviceInfo::class, AppticsJwtInfo::class,
        AppticsUserInfo::class, EngagementStats::class,
        NonFatalStats::class, CrashStats::class,
        FeedbackEntity::class, AttachmentEntity::class,
        ANRStats::class, PNStats::class
    ],
    version = 11,
    exportSchema = false
)
/**
 * Room applies Converters to every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
internal abstract class AppticsDB : RoomDatabase() {
    /**
     * Each getter returns the DAO bound to this database, and its queries may use only tables in
     * the entity list above.
     */
    abstract fun getDeviceDao(): DeviceDao
    abstract fun getUserDao(): UserDao
    abstract fun getJwtDao(): JwtDao
    abstract fun getEngagementDao(): EngagementDao
    abstract fun getNonFatalDao(): NonFatalDao
    abstract fun getCrashDao(): CrashDao
    abstract fun getFeedbackDao(): FeedbackDao
    abstract fun getAttachmentDao(): AttachmentDao
    abstract fun getANRDao(): ANRDao
    abstract fun getPNStatsDao(): PNStatsDao
}

// The other names under which callers reach the same DAOs.
internal val AppticsDB.deviceDao get() = getDeviceDao()
internal val AppticsDB.userDao get() = getUserDao()
internal val AppticsDB.jwtDao get() = getJwtDao()
internal val AppticsDB.nonFatalDao get() = getNonFatalDao()
internal val AppticsDB.crashDao get() = getCrashDao()
internal val AppticsDB.pnStatsDao get() = getPNStatsDao()
internal val AppticsDB.anrDao get() = getANRDao()
/**
 * FeedbackDao and AttachmentDao have no alias here, so they are reached only through their
 * getters.
 */
internal val AppticsDB.engagementDao get() = getEngagementDao()
