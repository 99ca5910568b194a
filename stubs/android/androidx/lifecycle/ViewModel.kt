// Stand-in for androidx.lifecycle ViewModel, ViewModelStore(Owner) and ViewModelProvider.
package androidx.lifecycle

abstract class ViewModel {
    /** Called when the owning store is cleared (the activity is finishing for good). */
    protected open fun onCleared() {}

    internal fun clear() = onCleared()
}

class ViewModelStore {
    private val map = HashMap<String, ViewModel>()
    internal operator fun get(key: String) = map[key]
    internal operator fun set(key: String, model: ViewModel) { map.put(key, model)?.clear() }
    fun clear() {
        map.values.forEach { it.clear() }
        map.clear()
    }
}

interface ViewModelStoreOwner {
    val viewModelStore: ViewModelStore
}

class ViewModelProvider(private val store: ViewModelStore, private val factory: Factory) {
    constructor(owner: ViewModelStoreOwner, factory: Factory) : this(owner.viewModelStore, factory)

    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T
    }

    /** Returns the model cached in the store for this class, creating it through the factory on first use. */
    operator fun <T : ViewModel> get(modelClass: Class<T>): T {
        // Local or anonymous classes get a key ending in "null" here, while the library throws
        // IllegalArgumentException for them.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.canonicalName
        store[key]?.let { if (modelClass.isInstance(it)) return modelClass.cast(it)!! }
        return factory.create(modelClass).also { store[key] = it }
    }
}
