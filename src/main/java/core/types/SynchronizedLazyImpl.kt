/*
 * Lazy value using double-checked locking. The first read of value runs the initializer inside a
 * block synchronized on the chosen lock and caches the result in a volatile field, so later reads
 * skip locking. Serialization writes an InitializedLazy holding the value, which forces
 * initialization first.
 */
package core.types

import java.io.Serializable

/**
 * Lazy value whose initializer runs under [lock], or under the instance itself when no lock is given.
 */
internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UninitializedValue
    /**
     * Falling back to this means callers that pass no lock share the instance's own monitor.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            val current = _value
            if (current !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return current as T
            }

            // Checking again under the lock stops a thread that waited on it from running the
            // initializer a second time.
            return synchronized(lock) {
                val locked = _value
                if (locked !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (locked as T)
                } else {
                    val newValue = initializer!!()
                    _value = newValue
                    // Cleared only after _value is set, so no reader can see a missing initializer
                    // while the value is still unset.
                    initializer = null
                    newValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private fun writeReplace(): Any = InitializedLazy(value)
}
