// Stand-in for androidx.fragment (Fragment, FragmentManager with lifecycle callbacks, FragmentActivity).
// No fragment transactions exist here; tests fire the callbacks through dispatchFragmentResumed/Paused.
package androidx.fragment.app

import androidx.activity.ComponentActivity

open class Fragment

class FragmentManager {
    abstract class FragmentLifecycleCallbacks {
        open fun onFragmentResumed(fm: FragmentManager, f: Fragment) {}
        open fun onFragmentPaused(fm: FragmentManager, f: Fragment) {}
    }

    private val callbacks = mutableListOf<Pair<FragmentLifecycleCallbacks, Boolean>>()

    /** [recursive] is kept for fidelity; there are no child fragment managers here. */
    fun registerFragmentLifecycleCallbacks(cb: FragmentLifecycleCallbacks, recursive: Boolean) {
        callbacks.add(cb to recursive)
    }

    /** Tells every registered callback that [f] was resumed (what a fragment transaction would do). */
    fun dispatchFragmentResumed(f: Fragment) = callbacks.toList().forEach { it.first.onFragmentResumed(this, f) }

    /** Tells every registered callback that [f] was paused. */
    fun dispatchFragmentPaused(f: Fragment) = callbacks.toList().forEach { it.first.onFragmentPaused(this, f) }
}

open class FragmentActivity : ComponentActivity() {
    val supportFragmentManager: FragmentManager = FragmentManager()
}
