/*
 * Supplies a database password: a random 256-bit AES key, Base64-encoded without line breaks. The
 * key is created the first time key is read and is kept in the given SharedPreferences under
 * "key", so later reads return the same value.
 */
package com.zoho.apptics.core

import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class DBKey(private val preferences: SharedPreferences) {

    private fun generateDBPassword(): String {
        // On API 26 and above the platform's strong SecureRandom is used; older versions use the
        // default one.
        val secureRandom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SecureRandom.getInstanceStrong()
        } else {
            SecureRandom()
        }
        val keyGenerator: KeyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256, secureRandom)
        val secretKey: SecretKey = keyGenerator.generateKey()
        // The 32 key bytes encode to a 44-character string.
        return Base64.encodeToString(secretKey.encoded, Base64.NO_WRAP)
    }

    // Generated once, then persisted in preferences
    val key
        get() = preferences.getString("key",null) ?: run {
            generateDBPassword().also {
                // apply() writes to disk asynchronously, but later reads in the same process
                // already see the value in memory.
                preferences.edit().putString("key",it).apply()
            }
        }
}
