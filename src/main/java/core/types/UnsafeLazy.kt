package core.types

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Lazy value published through compare-and-set; concurrent callers may each run the initializer,
 * but only the first stored result is kept.
 */
internal class UnsafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile private var initializer: (() -> T)? = initializer
    companion object {
        /**
         * The string must name the property q; renaming q breaks this updater when the class
         * initializes.
         */
        private val VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            UnsafeLazy::class.java,
            Any::class.java,
            "q"
        )
    }

    // Accessed by name through VALUE_UPDATER
    @field:Volatile
    private var q: Any? = UninitializedValue

    // Final field assigned in the constructor so the instance is safely published
    private val publicationGuard: Any = UninitializedValue

    override val value: T
        get() {
            val current = q
            if (current !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return current as T
            }

            // A null initializer means another thread has already published, so q already holds
            // the value.
            val initializerFunction = initializer
            if (initializerFunction != null) {
                val newValue = initializerFunction()
                // Only the first thread to replace UninitializedValue publishes its result; the
                // others discard their value and return the winner's.
                if (VALUE_UPDATER.compareAndSet(this, UninitializedValue, newValue)) {
                    // Only the winning thread clears the initializer, which releases whatever it
                    // captured.
                    initializer = null
                    return newValue
                }
            }
            @Suppress("UNCHECKED_CAST")
            return q as T
        }

    override fun isInitialized(): Boolean = q !== UninitializedValue

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization stores the computed value, which forces initialization first.
     */
    private fun writeReplace(): Any = InitializedLazy(value)
}
