// Stand-in for androidx.core.graphics.Insets.
package androidx.core.graphics

/**
 * Compares by identity here, while androidx Insets counts two values as equal when all four sides
 * match.
 */
class Insets private constructor(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int) {
    companion object {
        @JvmStatic fun of(left: Int, top: Int, right: Int, bottom: Int) = Insets(left, top, right, bottom)
        @JvmStatic fun toCompatInsets(insets: android.graphics.Insets) = of(insets.left, insets.top, insets.right, insets.bottom)
    }
}
