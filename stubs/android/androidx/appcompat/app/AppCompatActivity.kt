// Stand-in for androidx.appcompat.app (AppCompatActivity, ActionBar): a FragmentActivity whose action bar is a Toolbar.
package androidx.appcompat.app

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity

abstract class ActionBar {
    abstract fun setDisplayShowTitleEnabled(showTitle: Boolean)
}

open class AppCompatActivity : FragmentActivity() {
    /** The action bar set through [setSupportActionBar], or null. */
    var supportActionBar: ActionBar? = null
        private set

    fun setSupportActionBar(toolbar: Toolbar?) {
        supportActionBar = toolbar?.let { ToolbarActionBar(it) }
    }

    private inner class ToolbarActionBar(private val toolbar: Toolbar) : ActionBar() {
        init {
            toolbar.title = title
        }

        override fun setDisplayShowTitleEnabled(showTitle: Boolean) {
            toolbar.title = if (showTitle) title else null
        }
    }
}
