// Stand-in for androidx.constraintlayout.widget (ConstraintLayout, Group). ConstraintLayout lays its
// children out as a FrameLayout does; constraints are not solved.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class ConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** A view added after a Group (inflation order) still takes the Group's visibility. */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        for (i in 0 until childCount) (getChildAt(i) as? Group)?.applyVisibility()
    }
}

/**
 * Gives its visibility to the sibling views it names: `app:constraint_referenced_ids` (or, failing
 * that, `android:tag`) holds a comma-separated list of id names, e.g. "share_crash_title,share_crash_desc"
 * ("id/x" and "android:id/x" forms resolve too).
 */
open class Group @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val referencedNames: List<String>

    init {
        val names = attrs?.let { a ->
            (0 until a.attributeCount).firstOrNull { a.getAttributeName(it) == "constraint_referenced_ids" }?.let { a.getAttributeValue(it) }
        } ?: tag?.toString()
        referencedNames = names.orEmpty().split(',').map { it.trim().removePrefix("@").removePrefix("+").substringAfter('/') }
            .filter { it.isNotEmpty() }
        applyVisibility()
    }

    /**
     * As ConstraintHelper does: an id name is matched against the resource entry names of the
     * parent's children, so it resolves whatever package defined the layout (a library layout
     * inflated in a host app whose package name differs).
     */
    private fun referencedViews(parent: ViewGroup): List<View> = (0 until parent.childCount).map { parent.getChildAt(it) }.filter { child ->
        child !== this && child.id != View.NO_ID &&
            runCatching { child.resources.getResourceEntryName(child.id) }.getOrNull() in referencedNames
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        applyVisibility()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyVisibility()
    }

    internal fun applyVisibility() {
        val parent = parent as? ViewGroup ?: return
        if (referencedNames.isEmpty()) return
        referencedViews(parent).forEach { it.visibility = visibility }
    }
}
