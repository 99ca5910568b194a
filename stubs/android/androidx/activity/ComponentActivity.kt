// Stand-in for androidx.activity (ComponentActivity, enableEdgeToEdge).
package androidx.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** An Activity that drives its [lifecycle] from the framework callbacks and keeps a [viewModelStore] across configuration changes. */
open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    override val viewModelStore: ViewModelStore by lazy {
        lastNonConfigurationInstance as? ViewModelStore ?: ViewModelStore()
    }

    override fun onRetainNonConfigurationInstance(): Any? = viewModelStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }
}

/** Lets the window draw behind the status and navigation bars, which are made transparent. */
@Suppress("DEPRECATION")
fun ComponentActivity.enableEdgeToEdge() {
    // Unlike androidx enableEdgeToEdge, this stub takes no system bar styles and never sets light
    // or dark bar icons; it only stops fitting system windows and makes both bars transparent.
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
