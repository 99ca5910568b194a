// Stand-in for androidx.core.content (SharedPreferences.edit KTX).
package androidx.core.content

import android.content.SharedPreferences

/** Runs [action] on an editor, then commits synchronously if [commit], else applies. */
inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    if (commit) editor.commit() else editor.apply()
}
