// Stand-in for androidx.core.view (ViewCompat, WindowCompat, WindowInsetsCompat, WindowInsetsControllerCompat,
// OnApplyWindowInsetsListener, updatePadding) over the API 30+ framework calls.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.core.graphics.Insets

class WindowInsetsCompat private constructor(private val insets: WindowInsets) {
    fun getInsets(typeMask: Int): Insets = Insets.toCompatInsets(insets.getInsets(typeMask))
    fun toWindowInsets(): WindowInsets = insets

    object Type {
        @JvmStatic fun statusBars() = WindowInsets.Type.statusBars()
        @JvmStatic fun navigationBars() = WindowInsets.Type.navigationBars()
    }

    companion object {
        @JvmStatic fun toWindowInsetsCompat(insets: WindowInsets) = WindowInsetsCompat(insets)
    }
}

fun interface OnApplyWindowInsetsListener {
    fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat
}

object ViewCompat {
    @JvmStatic
    fun setOnApplyWindowInsetsListener(v: View, listener: OnApplyWindowInsetsListener?) {
        v.setOnApplyWindowInsetsListener(listener?.let { l ->
            View.OnApplyWindowInsetsListener { view, insets ->
                l.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets()
            }
        })
    }
}

class WindowInsetsControllerCompat(private val window: Window, private val view: View) {
    /**
     * Falls back to the view's controller when the window has none, while androidx on API 30+
     * takes only the window's.
     */
    private val controller: WindowInsetsController? get() = window.insetsController ?: view.windowInsetsController

    var isAppearanceLightStatusBars: Boolean
        get() = controller?.let { it.systemBarsAppearance and LIGHT_STATUS != 0 } ?: false
        set(light) {
            controller?.setSystemBarsAppearance(if (light) LIGHT_STATUS else 0, LIGHT_STATUS)
        }

    private companion object {
        const val LIGHT_STATUS = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
    }
}

object WindowCompat {
    @JvmStatic fun getInsetsController(window: Window, view: View) = WindowInsetsControllerCompat(window, view)
}

inline fun View.updatePadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) {
    setPadding(left, top, right, bottom)
}
