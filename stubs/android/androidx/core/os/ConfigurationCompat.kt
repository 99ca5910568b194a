// Stand-in for androidx.core.os (ConfigurationCompat, LocaleListCompat).
package androidx.core.os

import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

class LocaleListCompat private constructor(private val list: LocaleList) {
    val isEmpty: Boolean get() = list.isEmpty
    operator fun get(index: Int): Locale? = list.get(index)

    companion object {
        @JvmStatic fun wrap(list: LocaleList) = LocaleListCompat(list)
    }
}

object ConfigurationCompat {
    /**
     * Always reads configuration.locales (API 24+), while androidx uses configuration.locale below
     * API 24.
     */
    @JvmStatic fun getLocales(configuration: Configuration): LocaleListCompat = LocaleListCompat.wrap(configuration.locales)
}
