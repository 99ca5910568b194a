// Stand-in for androidx.lifecycle (lifecycle-common/runtime): Lifecycle, its owner and a registry that
// ComponentActivity drives.
package androidx.lifecycle

abstract class Lifecycle {
    enum class State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;
        fun isAtLeast(state: State) = this >= state
    }

    enum class Event(val targetState: State) {
        ON_CREATE(State.CREATED), ON_START(State.STARTED), ON_RESUME(State.RESUMED),
        ON_PAUSE(State.STARTED), ON_STOP(State.CREATED), ON_DESTROY(State.DESTROYED)
    }

    abstract val currentState: State
    abstract fun addObserver(observer: LifecycleEventObserver)
    abstract fun removeObserver(observer: LifecycleEventObserver)
}

fun interface LifecycleEventObserver {
    fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event)
}

interface LifecycleOwner {
    val lifecycle: Lifecycle
}

/** Main-thread registry; an observer added late is told the current state through the events leading to it. */
class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = mutableListOf<LifecycleEventObserver>()
    override var currentState = State.INITIALIZED
        private set

    override fun addObserver(observer: LifecycleEventObserver) {
        // A repeat add is listed twice and gets each event twice, while androidx ignores it.
        observers.add(observer)
        if (currentState == State.DESTROYED) return
        for (event in listOf(Event.ON_CREATE, Event.ON_START, Event.ON_RESUME)) {
            if (!currentState.isAtLeast(event.targetState) || observer !in observers) break
            observer.onStateChanged(owner, event)
        }
    }

    override fun removeObserver(observer: LifecycleEventObserver) {
        observers.remove(observer)
    }

    /**
     * Sends only [event], while androidx also sends the events in between, e.g. ON_PAUSE before
     * ON_STOP when RESUMED.
     */
    fun handleLifecycleEvent(event: Lifecycle.Event) {
        currentState = event.targetState
        observers.toList().forEach { if (it in observers) it.onStateChanged(owner, event) }
        if (currentState == State.DESTROYED) observers.clear()
    }
}
