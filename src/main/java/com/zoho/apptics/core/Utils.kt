/*
 * Shared top-level helpers that gather device and network facts, store preferences with optional
 * encryption, and resolve per-data-center configuration. One active AppticsDataProcessor is held
 * in a volatile field; writes to it happen under processorLock. It is loaded lazily by reflection
 * on first use, or set from the registry by initDefaultDCFromRegistry or swapDataProcessorForDC.
 * The configuration getters take an optional targetDc base URL and fall back to the active
 * processor. The JWT, HMAC and RSA helpers read their keys through those getters, so a processor
 * must be resolvable before any of them is called.
 */
package com.zoho.apptics.core

import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.DisplayMetrics

import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.device.DeviceOrientations
import com.zoho.apptics.core.device.DeviceType

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys

import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.math.pow

/**
 * Guards every write to appticsDataProcessor; readers skip the lock because each write swaps the
 * whole reference in one assignment.
 */
private val processorLock = Any()

@Volatile
private var appticsDataProcessor: AppticsDataProcessor? = null

/**
 * Runs block against the database instance and turns the two caught exception types into a null
 * result, so callers must read null as "no database access" rather than a stored value; any other
 * exception propagates.
 */
internal suspend fun <T> safeDbCall(appticsDB: AppticsDBWrapper, block: suspend AppticsDB.() -> T): T? = try {
    block(appticsDB.getInstance())
} catch (e: SQLiteCantOpenDatabaseException) {
    null
} catch (e: IllegalStateException) {
    null
}

@JvmName("safeDbCallOn")
internal suspend fun <T> AppticsDBWrapper.safeDbCall(block: suspend AppticsDB.() -> T): T? = safeDbCall(this, block)

/**
 * With local encryption on, returns the encrypted file named fileName-enc after moving any
 * plaintext values from fileName into it; otherwise returns the plaintext file itself.
 */
fun Context.getSharedPref(fileName: String): SharedPreferences {

    if (AppticsModule.localDataEncryption) {
        // Creates the AES-256-GCM master key on the first call and returns the same alias on later
        // calls.
        val masterKeyAlias: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        return EncryptedSharedPreferences.create(
            "$fileName-enc",
            masterKeyAlias,
            this,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ).also { newPref ->
            getSharedPreferences(fileName, Context.MODE_PRIVATE).also { oldPref ->
                copyTo(oldPref, newPref)
                // Clearing the plaintext file after the copy means the migration runs on every
                // call but only moves data the first time; later calls copy an empty map.
                oldPref.edit { clear() }
            }
        }
    }

    return getSharedPreferences(fileName, Context.MODE_PRIVATE)
}

/**
 * Each entry is written through its own edit block, so every put is applied separately rather than
 * as one batch.
 */
private fun copyTo(src: SharedPreferences, dest: SharedPreferences) {

    src.all.forEach { (key, value) ->
        when (value) {
            is String -> dest.edit { putString(key, value) }
            is Int -> dest.edit { putInt(key, value) }
            is Boolean -> dest.edit { putBoolean(key, value) }
            is Long -> dest.edit { putLong(key, value) }
            null -> dest.edit { putString(key, null) }
            else -> {}
        }
    }
}

/**
 * Null when no "randomId" has been stored in this file.
 */
fun SharedPreferences.getRandomUUID() = this.getString("randomId", null)

fun getCurrentTime(): Long {
    return System.currentTimeMillis()
}

fun Context.isDebugViewEnabled(): Boolean {
    // Debug view needs both a debuggable app and the system property "debug.apptics.app" set to
    // this package name.
    val debuggable = packageManager.getApplicationInfo(packageName, 2).flags.and(ApplicationInfo.FLAG_DEBUGGABLE) != 0
    // Non-debuggable builds return here without touching reflection.
    if (!debuggable) return false

    // SystemProperties is reached by reflection; any failure is logged and treated as debug view
    // off.
    return try {
        val c = Class.forName("android.os.SystemProperties")
        val get = c.getDeclaredMethod("get", String::class.java)
        val debuggablePackage = get.invoke(c, "debug.apptics.app") as String
        debuggablePackage == packageName
    } catch (ignore: Exception) {
        DebugLogger.error("Utils-isDebugViewEnabled", ignore)
        false
    }
}

//Get Device Battery Level
fun Context.getBatteryLevel(): Int {
    // Registering a null receiver only returns the current sticky battery broadcast, so nothing
    // stays registered and no unregister is needed.
    val filter: IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    val batteryStatus: Intent? =
        this.registerReceiver(null, filter)
    // Returns 0 when no sticky battery intent is available.
    batteryStatus?.let { b ->

        val batteryLevel = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val batteryScale = b.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // Integer percentage, e.g. level 37 with scale 50 gives 3700 / 50 = 74.
        return batteryLevel * 100 / batteryScale
    } ?: return 0
}

fun Context.getDeviceLocale(): String {
    val locales = ConfigurationCompat.getLocales(resources.configuration)
    // Falls back to "en" when the configuration has no locales; otherwise the first,
    // most-preferred locale's toString, such as "en_US".
    return if (locales.isEmpty) {
        "en"
    } else {
        locales[0].toString()
    }
}

fun getDeviceModel(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // Avoids repeating the maker: manufacturer "Acme" with model "Acme X1" gives "Acme X1", and
    // with model "X1" also gives "Acme X1"; the prefix check is case-sensitive.
    return if (model.startsWith(manufacturer)) {
        model
    } else {
        "$manufacturer $model"
    }
}

fun Context.isConnected(): Boolean {
    try {
        val networkInfo =
            (this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Any exception, such as a SecurityException for a missing network-state permission, is
        // reported as not connected.
        return networkInfo != null && networkInfo.isConnected
    } catch (ignorable: Exception) {
        return false
    }
}

//Check Device Connected Network
fun Context.getNetworkStatus(): Int {

    // Returns -1 when there is no active network or it is not connected; every other path,
    // including Wi-Fi and a caught exception, ends in 0.
    try {
        val conManager = this
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cm = conManager.activeNetworkInfo

        if (cm == null || !cm.isConnected)
            return -1

        if (cm.type == ConnectivityManager.TYPE_WIFI) {
            return 0
        }
    } catch (_: Exception) {
    }

    return 0
}

//Check Device Connected Network Edge Status
fun Context.getEdgeStatus(): String {
    // Stays "Unknown" unless the active network is a connected mobile one with a listed subtype;
    // Wi-Fi, no network and any exception all return "Unknown".
    var status = "Unknown"
    try {
        val conManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        conManager.activeNetworkInfo?.let { conn ->
            if (conn.isConnected && conn.type == ConnectivityManager.TYPE_MOBILE) {

                status = when (conn.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GPRS -> "2G"

                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"

                    TelephonyManager.NETWORK_TYPE_NR -> "5G"

                    // IWLAN, the cellular-over-WLAN subtype, is grouped with LTE and reported as
                    // "4G".
                    TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
                    else -> "Unknown"
                }
            }
        }
    } catch (_: Exception) {
    }

    return status
}

//Get device Country Name
fun Context.getCountryName(): String {
    // Turns the network ISO country code into a country name in the default locale, e.g. "fr"
    // gives "France" in English; an empty code gives an empty name and any throwable gives "".
    return try {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCodeValue = tm.networkCountryIso

        val l = Locale("", countryCodeValue)

        l.displayName
    } catch (_: Throwable) {
        ""
    }
}

/**
 * Either of the two ARC system features marks Android running inside the Chrome OS runtime.
 */
private fun PackageManager.isChromeRuntime(): Boolean {
    return hasSystemFeature("org.chromium.arc") || hasSystemFeature("org.chromium.arc.device_management")
}

/**
 * Checks run in fixed priority: Chromebook runtime, then the hinge-angle sensor (API 30+), then TV
 * UI mode, then screen size. An unfolded foldable with a large screen therefore still reports
 * FOLDABLE.
 */
fun Context.getDeviceType(): DeviceType {
    val packageManager = packageManager

    if (packageManager.isChromeRuntime()) {
        return DeviceType.CHROMEBOOK
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
        packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
    ) {
        return DeviceType.FOLDABLE
    }

    val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
        return DeviceType.TV
    }

    // Only the size bits of screenLayout are compared; large and xlarge both give TAB, while
    // small, normal or undefined give PHONE.
    val xLargeTablet = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
    val largeTablet = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE

    return if (!xLargeTablet && !largeTablet) {
        DeviceType.PHONE
    } else {
        DeviceType.TAB
    }
}

/**
 * Empty string when the operator name is null; otherwise trimmed of surrounding whitespace.
 */
fun Context.getServiceProvider() = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName?.trim()?:""

/**
 * API level as text, e.g. "34", not the release name.
 */
fun getOsVersion() = android.os.Build.VERSION.SDK_INT.toString()

fun Context.getAppVersionCode(): String = packageManager.getPackageInfo(packageName, 0).versionCode.toString()
/**
 * "-" when the package declares no versionName.
 */
fun Context.getAppVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName?:"-"

/**
 * Every value other than portrait, including an undefined orientation, maps to LANDSCAPE.
 */
fun Context.getOrientation() = when (resources.configuration.orientation) {
    Configuration.ORIENTATION_PORTRAIT -> DeviceOrientations.PORTRAIT
    else -> DeviceOrientations.LANDSCAPE
}

/**
 * Default zone ID, such as "Europe/Paris".
 */
fun Context.getTimeZone(): String {
    return TimeZone.getDefault().id
}

fun Context.getTotalRAM(): String {
    val actManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memInfo = ActivityManager.MemoryInfo()
    actManager.getMemoryInfo(memInfo)
    // totalMem is in bytes; formatMem turns it into a unit string.
    return formatMem(memInfo.totalMem.toDouble())
}

fun getTotalROM(): String {
    // Total size of the data partition, not its free space.
    val path = Environment.getDataDirectory()
    val stat =  StatFs(path.path)
    return formatMem(stat.totalBytes.toDouble())
}

fun Context.getDisplayMetrics(): DisplayMetrics {
    return resources.displayMetrics
}

/**
 * Double-checked lazy load: the unlocked null check keeps later calls lock-free, and the second
 * check inside the lock stops two threads from both loading. If the class is absent, an
 * IllegalStateException wrapping the ClassNotFoundException is thrown and the field stays null, so
 * the next call tries again.
 */
private fun requireDataProcessor(): AppticsDataProcessor {
    if (appticsDataProcessor == null) {
        synchronized(processorLock) {
            if (appticsDataProcessor == null) {
                val processor = try {
                    Class.forName("com.zoho.apptics.core.AppticsResourceProcessor")
                        .newInstance() as AppticsDataProcessor
                } catch (e: ClassNotFoundException) {
                    throw IllegalStateException(
                        "No AppticsResourceProcessor found. Ensure at least one " +
                            "apptics-config.json or {dc}-apptics-config.json is configured, " +
                            "and that Apptics.init() has been called before accessing SDK features.",
                        e
                    )
                }
                appticsDataProcessor = processor
            }
        }
    }
    // The !! holds because the block above either leaves the field set or throws.
    return appticsDataProcessor!!
}

/**
 * Null when no registry exists, which sends every DC helper below to its false, null or no-op
 * result.
 */
private fun getRegistry(): AppticsDataProcessorRegistry? = registry

/**
 * Swaps the active data processor to the one registered for [dcName].
 */
fun swapDataProcessorForDC(dcName: String): Boolean {
    // Returns false and leaves the active processor unchanged when there is no registry or dcName
    // is unknown; after a swap, getters called without targetDc read the new processor.
    val reg = getRegistry() ?: return false
    val processor = reg.getProcessor(dcName) ?: return false
    synchronized(processorLock) { appticsDataProcessor = processor }
    return true
}

/**
 * Returns true if a processor is registered for [dcName].
 */
fun hasDCProcessor(dcName: String): Boolean {
    // Looks up by DC name, unlike getProcessorForDc, which matches a base URL.
    val reg = getRegistry() ?: return false
    return reg.getProcessor(dcName) != null
}

/**
 * Compares the argument with each processor's base URL, not its DC name; the first match in the
 * map's iteration order wins, and no match gives null.
 */
private fun getProcessorForDc(dcUrl: String): AppticsDataProcessor? =
    getRegistry()?.allProcessors?.values?.firstOrNull { it.appticsBaseUrl == dcUrl }

/**
 * Returns the registry's default DC name.
 */
fun getDefaultDCName(): String? = getRegistry()?.defaultDC

/**
 * Returns true if the user has explicitly configured a data center (or there is only one DC).
 * For multi-DC setups, returns true only if "dc_name" exists in these preferences.
 */
fun SharedPreferences.isUserDCConfigured(): Boolean {
    // A stored "dc_name" counts even if no processor exists for it; without one the answer is
    // isSingleDCMode, which is false when there is no registry.
    if (getString("dc_name", null) != null) return true
    return isSingleDCMode()
}

/**
 * Returns true if there is at most one DC.
 */
fun isSingleDCMode(): Boolean {
    // A registry with zero processors also counts as single-DC mode.
    val reg = getRegistry() ?: return false
    return reg.allProcessors.size <= 1
}

/**
 * Initializes the data processor to the registry's default DC.
 */
fun initDefaultDCFromRegistry() {
    // Does nothing when there is no registry or the default DC has no processor, so any current
    // processor stays active.
    val reg = getRegistry() ?: return
    val defaultDC = reg.defaultDC
    val processor = reg.getProcessor(defaultDC) ?: return
    synchronized(processorLock) { appticsDataProcessor = processor }
}

fun Context.getAnonymityType(targetDc: String? = null): Int {
    // Same lookup in every getter below: when targetDc is given, the processor whose base URL
    // equals it supplies the value; if none matches, the active processor does, as with no
    // targetDc. For example, getBaseUrl("u") with no processor at "u" returns the active
    // processor's URL.
    targetDc?.let { return getProcessorForDc(it)?.appticsAnonymityType?.toInt() ?: requireDataProcessor().appticsAnonymityType.toInt() }
    return requireDataProcessor().appticsAnonymityType.toInt()
}

fun Context.getDefaultTrackingState(targetDc: String? = null): Int {
    targetDc?.let { return getProcessorForDc(it)?.appticsDefaultState?.toInt() ?: requireDataProcessor().appticsDefaultState.toInt() }
    return requireDataProcessor().appticsDefaultState.toInt()
}

fun Context.getShowLogState(targetDc: String? = null): Boolean {
    targetDc?.let { return getProcessorForDc(it)?.appticsShowLogs?.toBoolean() ?: requireDataProcessor().appticsShowLogs.toBoolean() }
    return requireDataProcessor().appticsShowLogs.toBoolean()
}

fun getShowLog(targetDc: String? = null): Boolean {
    targetDc?.let { return getProcessorForDc(it)?.appticsShowLogs?.toBoolean() ?: requireDataProcessor().appticsShowLogs.toBoolean() }
    return requireDataProcessor().appticsShowLogs.toBoolean()
}

fun Context.getBaseUrl(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsBaseUrl ?: requireDataProcessor().appticsBaseUrl }
    return requireDataProcessor().appticsBaseUrl
}

fun Context.getApiToken(targetDc: String? = null): String {
    // This token is also the HMAC key for both JWT helpers below.
    targetDc?.let { return getProcessorForDc(it)?.appticsZak ?: requireDataProcessor().appticsZak }
    return requireDataProcessor().appticsZak
}

fun Context.getAppReleaseVersionId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsAppReleaseVersionId ?: requireDataProcessor().appticsAppReleaseVersionId }
    return requireDataProcessor().appticsAppReleaseVersionId
}

fun Context.getAaId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsAaid ?: requireDataProcessor().appticsAaid }
    return requireDataProcessor().appticsAaid
}

fun Context.getApId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsApid ?: requireDataProcessor().appticsApid }
    return requireDataProcessor().appticsApid
}

fun Context.getPid(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsPlatformId ?: requireDataProcessor().appticsPlatformId }
    return requireDataProcessor().appticsPlatformId
}

fun Context.getMapId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsMapId ?: requireDataProcessor().appticsMapId }
    return requireDataProcessor().appticsMapId
}

/**
 * Base64 of an X.509-encoded RSA public key, parsed by rsaDecrypt and rsaEncrypt.
 */
fun Context.getRsa(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsRsaKey ?: requireDataProcessor().appticsRsaKey }
    return requireDataProcessor().appticsRsaKey
}

fun Context.getFrameworkId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsFrameworkId ?: requireDataProcessor().appticsFrameworkId }
    return requireDataProcessor().appticsFrameworkId
}

fun Context.getAppVersionId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsAppVersionId ?: requireDataProcessor().appticsAppVersionId }
    return requireDataProcessor().appticsAppVersionId
}

fun getZsoId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsPortalId ?: requireDataProcessor().appticsPortalId }
    return requireDataProcessor().appticsPortalId
}

fun getProjectId(targetDc: String? = null): String {
    targetDc?.let { return getProcessorForDc(it)?.appticsProjectId ?: requireDataProcessor().appticsProjectId }
    return requireDataProcessor().appticsProjectId
}

fun Context.getJwtEncodedPayloadString(payLoad: String, targetDc: String? = null): String {
    // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so the token must be at least 32
    // bytes; the payload travels as the subject claim with a fixed issuer.
    val key = Keys.hmacShaKeyFor(getApiToken(targetDc).toByteArray())
    return Jwts.builder().setSubject(payLoad).setIssuer("apptics")
        .signWith(key, SignatureAlgorithm.HS256).compact()
}

/**
 * Builds an HS256 JWS by hand whose payload segment is the gzip bytes of payLoad rather than JSON
 * claims. Header and payload are base64url-encoded, "header.payload" is signed with
 * signHMACSHA256, and the signature is appended as the third segment.
 */
fun Context.gzippedString(payLoad: String, targetDc: String? = null): String {
    // Step 1 : Creating Byte Array output stream
    ByteArrayOutputStream().use { byteArrayOutputStream ->
        GZIPOutputStream(byteArrayOutputStream).use { gzipOutputStream ->
            gzipOutputStream.write(payLoad.toByteArray())
            // finish writes the gzip trailer; the inner use block also closes the stream before
            // the buffer is read, so the payload is a complete gzip stream.
            gzipOutputStream.finish()
        }
        val headerJson = "{\"typ\":\"JWT\",\"alg\":\"HS256\"}"
        val header = encode(headerJson.toByteArray())
        val encodedPayload = encode(byteArrayOutputStream.toByteArray())
        val toSignPayload = "$header.$encodedPayload"
        val signature: String = encode(signHMACSHA256(toSignPayload, targetDc))
        return "$header.$encodedPayload.$signature"
    }
}

fun Context.signHMACSHA256(payLoad: String, targetDc: String? = null): ByteArray {

    val mac = Mac.getInstance("HmacSHA256")
    // SecretKeySpec imposes no minimum key length, unlike Keys.hmacShaKeyFor in
    // getJwtEncodedPayloadString.
    mac.init(SecretKeySpec(getApiToken(targetDc).toByteArray(), "HmacSHA256"))
    return mac.doFinal(payLoad.toByteArray())
}

/**
 * URL-safe alphabet with no '=' padding and no line breaks, the form JWS segments use.
 */
private fun encode(input: ByteArray): String {
    return Base64.encodeToString(input, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

/**
 * Returns the decrypted text, or null after logging when key parsing, Base64 decoding or
 * decryption fails.
 */
fun Context.rsaDecrypt(encryptedText: String, targetDc: String? = null): String? {
    try {
        // A public key can only undo what the server's private key encrypted with PKCS#1 padding;
        // OAEP refuses a public key for decryption.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        val keyFactory = KeyFactory.getInstance("RSA")
        val pubKey = keyFactory.generatePublic(
            X509EncodedKeySpec(
                Base64.decode(
                    getRsa(targetDc),
                    Base64.DEFAULT
                )
            )
        )
        cipher.init(Cipher.DECRYPT_MODE, pubKey)
        // On API 26 exactly, the input is decoded with the standard alphabet; on every other level
        // it is decoded as URL-safe, so the sender's encoding must match the device level.
        val base64DecodedText = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) Base64.decode(
            encryptedText.toByteArray(),
            Base64.DEFAULT
        ) else Base64.decode(
            encryptedText.toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
        val decryptedBytes = cipher.doFinal(base64DecodedText!!)
        // Builds the string with the platform default charset, which is UTF-8 on Android.
        return String(decryptedBytes)
    } catch (ignore: Exception) {
        DebugLogger.error("Utils-rsaDecrypt", ignore)
    }
    return null
}

/**
 * Unlike rsaDecrypt, failures throw to the caller. OAEP padding limits the plaintext size; with
 * the default SHA-1 and a 2048-bit key, the limit is 256 - 2*20 - 2 = 214 bytes.
 */
fun Context.rsaEncrypt(plainText: String, targetDc: String? = null): String {
    val plainBytes = plainText.toByteArray()
    val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
    val keyFactory = KeyFactory.getInstance("RSA")
    val pubKey = keyFactory.generatePublic(
        X509EncodedKeySpec(
            Base64.decode(
                getRsa(targetDc),
                Base64.DEFAULT
            )
        )
    )
    cipher.init(Cipher.ENCRYPT_MODE, pubKey)
    val encryptedBytes = cipher.doFinal(plainBytes)
    // URL-safe output that keeps '=' padding, unlike encode.
    return Base64.encodeToString(encryptedBytes, Base64.URL_SAFE or Base64.NO_WRAP)
}

private fun Context.getAppticsResource(key: String): String {
    return getString(resources.getIdentifier(key, "string", packageName))
}

/**
 * Picks the largest 1024-based unit in which the value is at least 1 and prints at most two
 * decimals. For example, 1536 gives kb 1.5 and "1.5 KB", while 3221225472 gives gb 3.0 and "3 GB"
 * because the pattern drops trailing zeros.
 */
private fun formatMem(memValue: Double): String {

    // Locale.US fixes '.' as the decimal separator whatever the device locale.
    val twoDecimalForm = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    val kb = memValue.div(1024.0)
    val mb = memValue.div(1024.0.pow(2))
    val gb = memValue.div(1024.0.pow(3))
    val tb = memValue.div(1024.0.pow(4))
    return if (tb >= 1) {
        "${twoDecimalForm.format(tb)} TB"
    } else if (gb >= 1) {
        "${twoDecimalForm.format(gb)} GB"
    } else if (mb >= 1) {
        "${twoDecimalForm.format(mb)} MB"
    } else if (kb >= 1) {
        "${twoDecimalForm.format(kb)} KB"
    } else {
        "${twoDecimalForm.format(memValue)} B"
    }
}


/**
 * Only the night bits of uiMode are compared, so both "undefined" and "no" give false.
 */
fun Activity.isDarkModeEnabled() = this.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
