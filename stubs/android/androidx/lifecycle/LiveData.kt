// Stand-in for androidx.lifecycle LiveData / MutableLiveData / Observer.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

fun interface Observer<T> {
    fun onChanged(value: T)
}

/** Holds a value; observers bound to an owner get it while the owner is at least STARTED. */
abstract class LiveData<T> {
    private var data: Any? = NOT_SET
    private var version = -1
    private val observers = LinkedHashMap<Observer<in T>, BoundObserver>()

    open var value: T?
        @Suppress("UNCHECKED_CAST")
        get() = if (data === NOT_SET) null else data as T
        protected set(newValue) {
            check(Looper.myLooper() == Looper.getMainLooper()) { "Cannot invoke setValue on a background thread" }
            data = newValue
            version++
            observers.values.toList().forEach { it.considerNotify() }
        }

    /** Sets the value later on the main thread; safe from any thread. */
    protected open fun postValue(value: T) {
        // Each call posts its own task, so every value is set in turn, while androidx keeps only
        // the latest pending value.
        Handler(Looper.getMainLooper()).post { this.value = value }
    }

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A repeat observer is ignored even with another owner, while androidx throws
        // IllegalArgumentException for a different owner.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return
        val bound = BoundObserver(owner, observer)
        observers[observer] = bound
        owner.lifecycle.addObserver(bound)
    }

    fun removeObserver(observer: Observer<in T>) {
        observers.remove(observer)?.let { it.owner.lifecycle.removeObserver(it) }
    }

    private inner class BoundObserver(val owner: LifecycleOwner, val observer: Observer<in T>) : LifecycleEventObserver {
        var lastVersion = -1
        val active get() = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) removeObserver(observer) else considerNotify()
        }

        @Suppress("UNCHECKED_CAST")
        fun considerNotify() {
            if (!active || lastVersion >= version || data === NOT_SET) return
            lastVersion = version
            observer.onChanged(data as T)
        }
    }

    private companion object {
        val NOT_SET = Any()
    }
}

open class MutableLiveData<T> : LiveData<T>() {
    override var value: T?
        get() = super.value
        public set(newValue) { super.value = newValue }

    public override fun postValue(value: T) = super.postValue(value)
}
