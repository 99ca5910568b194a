// Stand-in for androidx.appcompat.widget (Toolbar, SwitchCompat, AppCompatCheckBox) over framework widgets.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Switch

/** A bar that holds its child views (stacked as in a FrameLayout) and a title set by the action bar. */
open class Toolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Only stored here, never drawn, unlike the androidx Toolbar, which shows its title.
     */
    var title: CharSequence? = null
}

open class SwitchCompat @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.switchStyle
) : Switch(context, attrs, defStyleAttr)

open class AppCompatCheckBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkboxStyle
) : CheckBox(context, attrs, defStyleAttr)
